package br.com.solnevik.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Erro de validação do servidor: o campo da requisição e a mensagem.
 */
public class ValidationErrors implements Serializable {

    private static final long serialVersionUID = 4810244781227312871L;

    /**
     * There are no setters, so the values only come from deserialization.
     */
    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
