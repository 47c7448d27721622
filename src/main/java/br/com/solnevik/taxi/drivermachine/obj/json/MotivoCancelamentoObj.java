/*
 * Holds the cancellation reasons returned in a reply. Each reason carries its text in three
 * language variants. getMotivoCorreto passes all three variants to Util.getMessageFromIdioma, and
 * toString returns that result. copy produces a separate reason with the same four fields.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

public class MotivoCancelamentoObj extends DefaultObj implements Cloneable {

    private static final long serialVersionUID = -304537849172472438L;

    private MotivoCancelamentoJson[] response;

    public MotivoCancelamentoJson[] getResponse() {
        return response;
    }

    public void setResponse(MotivoCancelamentoJson[] response) {
        this.response = response;
    }

    /**
     * Non-static inner class that does not implement Cloneable, unlike its enclosing class.
     */
    public class MotivoCancelamentoJson {
        private String id;
        private String motivo;
        private String motivo_en;
        private String motivo_es;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMotivo() {
            return motivo;
        }

        public void setMotivo(String motivo) {
            this.motivo = motivo;
        }

        /**
         * Returns the text chosen for the current language, so code that shows a reason through
         * toString shows that text.
         */
        @Override
        public String toString() {
            return this.getMotivoCorreto();
        }

        public String getMotivo_en() {
            return motivo_en;
        }

        public void setMotivo_en(String motivo_en) {
            this.motivo_en = motivo_en;
        }

        public String getMotivo_es() {
            return motivo_es;
        }

        public void setMotivo_es(String motivo_es) {
            this.motivo_es = motivo_es;
        }

        /**
         * All three variants are passed as they are, including null ones. The choice among them is
         * made by Util.getMessageFromIdioma.
         */
        public String getMotivoCorreto() {
            return Util.getMessageFromIdioma(
                    this.motivo, this.motivo_en, this.motivo_es);
        }

        /**
         * The copy is always built by the catch branch. This class does not implement Cloneable,
         * so Object.clone throws CloneNotSupportedException, and the catch copies the four strings
         * one by one.
         */
        public MotivoCancelamentoJson copy() {
            try {
                return (MotivoCancelamentoJson) this.clone();
            } catch (CloneNotSupportedException e) {
                // Inside an inner class, this new uses the current object's enclosing
                // MotivoCancelamentoObj, so the copy shares the same outer instance.
                MotivoCancelamentoJson retorno = new MotivoCancelamentoObj.MotivoCancelamentoJson();
                retorno.id = this.id;
                retorno.motivo = this.motivo;
                retorno.motivo_en = this.motivo_en;
                retorno.motivo_es = this.motivo_es;
                return retorno;
            }
        }
    }

}
