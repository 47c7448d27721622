/*
 * Holds a ride code together with its name in three language variants. copy returns a shallow
 * clone, which is a fully independent copy here because every field is an immutable String.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import java.io.Serializable;

public class RegistroCorridaObj implements Serializable, Cloneable {

    private static final long serialVersionUID = -5084546022225789524L;

    public RegistroCorridaObj() {
    }


    private String registro;
    private String nome;
    private String nome_en;
    private String nome_es;

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNome_en() {
        return nome_en;
    }

    public void setNome_en(String nome_en) {
        this.nome_en = nome_en;
    }

    public String getNome_es() {
        return nome_es;
    }

    public void setNome_es(String nome_es) {
        this.nome_es = nome_es;
    }


    /**
     * The class implements Cloneable, so Object.clone succeeds and returns a field-by-field copy.
     * The catch prints the stack trace and returns null, so callers that cannot rule out a failure
     * must handle null.
     */
    public RegistroCorridaObj copy() {
        try {
            return (RegistroCorridaObj) this.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
