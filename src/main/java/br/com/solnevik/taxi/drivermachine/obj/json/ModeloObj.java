/*
 * Adds nothing to DefaultObj apart from its own serialVersionUID and a no-argument constructor.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

public class ModeloObj extends DefaultObj {

    private static final long serialVersionUID = -2527700773801244150L;

    public ModeloObj() {

    }


}
