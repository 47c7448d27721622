/*
 * Maps relationship marks (blocked, unmarked, favourite) to one-letter codes and classifies tags
 * by their first letter.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

import br.com.solnevik.taxi.drivermachine.util.Util;

public enum TipoRelacionamentoEnum {
    BLOQUEADO("B"), 
    REMOVER_MARCACAO("N"),
    FAVORITO("F");
    
    private String tpRel;
    
    private TipoRelacionamentoEnum (String tpRel) {
        this.tpRel = tpRel;
    }
    
    public String getData() {
        return tpRel;
    }

    /**
     * Upper-cases only the first character, so "f" or "Fav" count as favourite, and empty input
     * per Util.ehVazio is false. isBloqueado works the same way against "B".
     */
    public static boolean isFavorito(String tag) {
        if (Util.ehVazio(tag)) {
            return false;
        }

        return FAVORITO.getData().equals(tag.substring(0, 1).toUpperCase());
    }

    public static boolean isBloqueado(String tag) {
        if (Util.ehVazio(tag)) {
            return false;
        }

        return BLOQUEADO.getData().equals(tag.substring(0, 1).toUpperCase());
    }
    
}
