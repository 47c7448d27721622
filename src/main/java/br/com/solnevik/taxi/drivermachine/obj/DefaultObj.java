/*
 * Serializable holder for a server reply: a success flag, general error strings and per-field
 * validation errors, plus a lookup for one field's message. Callers set these through the setters,
 * and getError reads only the validation errors.
 */
package br.com.solnevik.taxi.drivermachine.obj;

import br.com.solnevik.taxi.drivermachine.obj.json.ValidationErrors;

import java.io.Serializable;

/**
 * Objeto com erros do servidor
 */
public class DefaultObj implements Serializable {

    private static final long serialVersionUID = 3951621082754628110L;
    private boolean success;
    private String[] errors;
    private ValidationErrors[] validationErrors;

    public boolean isSuccess(){
        return success;
    }

    public void setSuccess(boolean success ) { this.success = success; }

    public String[] getErros(){
        return errors;
    }

    public void setErros(String[] errors){
        this.errors = errors;
    }

    public ValidationErrors[] getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(ValidationErrors[] validationErrors) {
        this.validationErrors = validationErrors;
    }

    /**
     * Scans validationErrors in order and returns the message of the first entry whose field
     * matches ignoring case, so "Email" finds an entry for "email". It returns null when the array
     * is null or empty, when field is null, or when no entry matches.
     */
    public String getError(String field){
        if(validationErrors==null || validationErrors.length==0 || field==null){
            return null;
        }
        for(int i=0;i<validationErrors.length;i++){
            if(field.equalsIgnoreCase(validationErrors[i].getField())){
                return validationErrors[i].getMessage();
            }
        }
        return null;
    }
}
