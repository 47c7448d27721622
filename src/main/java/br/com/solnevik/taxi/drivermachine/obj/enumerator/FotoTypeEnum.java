/*
 * Pairs each photo kind with the numeric string code that getData returns for it.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

public enum FotoTypeEnum {
	FOTO_ROSTO("1"), FOTO_AUTONOMIA("2");

	private String fotoType;

	private FotoTypeEnum(String fotoType) {
		this.fotoType = fotoType;
	}

	public String getData() {
		return fotoType;
	}
}
