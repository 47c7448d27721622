package br.com.solnevik.taxi.drivermachine.util;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.json.UFObj;
import br.com.solnevik.taxi.drivermachine.servico.UFService;

/**
 * Lista de estados (UFs), lida uma vez do arquivo do app.
 */
public class EnderecoUtil {
    private static UFObj listaUFs = null;

    public static void setListaUFs(Context ctx) {
        // The list stays null until the reply arrives; a null reply leaves it null.
        new UFService(ctx, (message, obj) -> listaUFs = (UFObj) obj).enviar(null);
    }

    public static UFObj getListaUFs() {
        return listaUFs;
    }
}
