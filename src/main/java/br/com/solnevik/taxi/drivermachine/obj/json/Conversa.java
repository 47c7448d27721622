/*
 * Describes one chat conversation by id, display name and a flag that tells a group conversation
 * from another kind. It is a plain Serializable bean with no logic, and all three fields are kept
 * by Java serialization.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Conversa do chat: com a central (grupo) ou com o passageiro.
 */
public class Conversa implements Serializable {

    private static final long serialVersionUID = 2599788154827657680L;

    private String id;
    private String nome;
    private boolean grupo;

    public Conversa() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public boolean isGrupo() {
        return grupo;
    }

    public void setGrupo(boolean grupo) {
        this.grupo = grupo;
    }
}
