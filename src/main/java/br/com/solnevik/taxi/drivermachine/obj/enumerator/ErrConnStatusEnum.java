package br.com.solnevik.taxi.drivermachine.obj.enumerator;

/**
 * This enum class manages all possible statuses.
 */
public enum ErrConnStatusEnum {
    /**
     * Each constant carries a numeric connection error type, read back through getErrConnType.
     */
    SAME_STATUS(1), DIFF_STATUS(2);

    private Integer tpErr;

    /**
     * Default constructor with a parameter that specifies which status type.
     *
     * @param tpErr The connection error type.
     */
    private ErrConnStatusEnum(Integer tpErr) {
        this.tpErr = tpErr;
    }

    /**
     * Get the connection error type.
     *
     * @return The connection error type.
     */
    public Integer getErrConnType() {
        return tpErr;
    }
}
