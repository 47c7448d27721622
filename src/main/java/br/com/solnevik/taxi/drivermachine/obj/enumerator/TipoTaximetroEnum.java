/*
 * Maps taxi meter kinds, physical or virtual, to one-letter codes and resolves a code back to its
 * kind.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

public enum TipoTaximetroEnum {
    
    FISICO("F"),
    VIRTUAL("V");
    
    private String name;
    
    private TipoTaximetroEnum (String name) {
        this.name = name;
    }
    
    public String getData() {
        return this.name;
    }
    
    /**
     * Matches ignoring case, so "v" gives VIRTUAL; null or an unknown code returns null.
     */
    public static TipoTaximetroEnum fromString(String texto) {
        if (texto != null) {
          for (TipoTaximetroEnum tipo : TipoTaximetroEnum.values()) {
            if (texto.equalsIgnoreCase(tipo.name)) {
              return tipo;
            }
          }
        }
        return null;
    }
}
