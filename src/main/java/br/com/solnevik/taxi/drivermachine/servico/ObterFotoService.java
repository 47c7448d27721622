/*
 * Fetches a photo by its id for a user, with progress shown under the obterFoto string resource.
 * The request sends user_id and id from the ObterFotoObj given to enviar. The reply can arrive as
 * a JSON string or as raw image bytes, and prepareToReceive merges either into the stored object.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ObterFotoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.servico.core.ImageCoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterFotoService extends ImageCoreCommJ {

    private static final String URL = "foto";
    private static final String USER_ID = "user_id";
    private static final String FOTO_ID = "id";
    
    private ObterFotoObj objeto;
    
    public ObterFotoService(Context c, ICallback callback) {
    	super(c, callback, URL);
    	setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
    	return ctx.getResources().getString(R.string.obterFoto);
    }
    
    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String,Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        // The photo ID goes out under the key "id".
        addParam(map, FOTO_ID, objeto.getId());
        return map;
    }

    /**
     * A String reply replaces objeto only when it contains "success"; otherwise the request object
     * is returned unchanged. A byte[] reply is attached to the current objeto, which may be the
     * request object or an earlier parsed reply. A null reply or any other type yields null.
     */
    @Override
    protected Serializable prepareToReceive(Object result) {
    	if (result == null) {
    		return null;
    	}
    	if (result instanceof String) {
    		if (((String) result).contains("success")) {
    			objeto = new Gson().fromJson((String)result, ObterFotoObj.class);
    		}
    	} else if (result instanceof byte[]) {
    		objeto.setImageBytes( (byte[])result );
    	} else {
    		return null;
    	}
		return objeto;
    }
    
    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj. It must run before sending,
        // because prepareToSend reads objeto.
        objeto = (ObterFotoObj)obj;
        return super.enviar();
    }
    
}
