/*
 * Holds a reply that groups queues into three FilaJson arrays, pontos, areas and filas, inside one
 * FilasObj. Copies are made through a chain of clone methods. ListaFilasObj.clone copies the state
 * inherited from DefaultObj, then clones the FilasObj. FilasObj.clone gives each of its arrays a
 * new array object. FilaJson.clone copies one queue's three strings.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaFilasObj extends DefaultObj implements Cloneable {

    private static final long serialVersionUID = 5057974710488917162L;

    @Override
    public ListaFilasObj clone() throws CloneNotSupportedException {
        // super.clone copies each field as it is, so the next lines swap in copies made by each
        // value's own clone. Without them, the copy and the original would share the errors,
        // validation errors and response.
        ListaFilasObj cloneObj = (ListaFilasObj) super.clone();
        cloneObj.setErros(this.getErros() != null ? this.getErros().clone() : null);
        cloneObj.setSuccess(this.isSuccess());
        cloneObj.setValidationErrors(this.getValidationErrors() != null ? this.getValidationErrors().clone() : null);
        cloneObj.setResponse(this.getResponse() != null ? this.getResponse().clone() : null);
        return cloneObj;
    }

    private FilasObj response;

    public FilasObj getResponse() {
        return response;
    }

    public void setResponse(FilasObj response) {
        this.response = response;
    }

    /**
     * Non-static inner class. super.clone also copies the hidden reference to the enclosing
     * object, so a cloned FilasObj still points at the ListaFilasObj the original belonged to.
     */
    public class FilasObj implements Serializable, Cloneable {

        private static final long serialVersionUID = -4325373685508893050L;

        @Override
        public FilasObj clone() throws CloneNotSupportedException {

            FilasObj cloneObj = (FilasObj) super.clone();
            // Cloning an array copies only its element references. The new arrays hold the same
            // FilaJson objects, so replacing an element in the copy leaves the original alone, but
            // calling a setter on a shared element changes both. A null array stays null.
            cloneObj.setAreas(this.areas != null ? this.areas.clone() : null);
            cloneObj.setPontos(this.pontos != null ? this.pontos.clone() : null);
            cloneObj.setFilas(this.filas != null ? this.filas.clone() : null);

            return cloneObj;
        }

        private FilaJson[] pontos;

        public FilaJson[] getPontos() {
            return pontos;
        }

        public void setPontos(FilaJson[] pontos) {
            this.pontos = pontos;
        }

        private FilaJson[] areas;

        public FilaJson[] getAreas() {
            return areas;
        }

        public void setAreas(FilaJson[] areas) {
            this.areas = areas;
        }

        private FilaJson[] filas;

        public FilaJson[] getFilas() {
            return filas;
        }

        public void setFilas(FilaJson[] filas) {
            this.filas = filas;
        }

    }

    public class FilaJson implements Serializable, Cloneable {
        private static final long serialVersionUID = 531808716752710639L;

        @Override
        public FilaJson clone() throws CloneNotSupportedException {
            // The three setters reassign the same String references that super.clone already
            // copied. Strings are immutable, so the copy and the original cannot change each other
            // through these fields.
            FilaJson cloneObj = (FilaJson) super.clone();
            cloneObj.setId(this.id);
            cloneObj.setTaxistas(this.taxistas);
            cloneObj.setNome(this.nome);

            return cloneObj;
        }

        private String id;
        /**
         * The taxistas field is a single string, not a list.
         */
        private String taxistas;
        private String nome;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTaxistas() {
            return taxistas;
        }

        public void setTaxistas(String taxistas) {
            this.taxistas = taxistas;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

    }

}
