/*
 * Lists the main button states and resolves each one to a string resource id and a drawable
 * resource id. Some of these choices depend on whether Util reports the app as moto-taxi or
 * executive car. Both lookups switch on the numeric status rather than on the constant, so the
 * numbers passed to the constructor must stay unique and must match the cases.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.util.Util;

public enum StatusMainButtonEnum {
	CHAMAR(1), 
	CANCELAR(2),
	CONCLUIR(3),
	ENTRAR(4), 
	INFO(5), 
	MAPA(6), 
	CONFIRMAR(7),
	CORRIDA(8);
	
	private int status;
	
	private StatusMainButtonEnum (int status) {
		this.status = status;
	}
	
	/**
	 * Only ENTRAR varies by vehicle: moto wins over executive when both flags are true, and the
	 * taxi label is the default. Returns 0 if the status has no case.
	 */
	public int getText(Context ctx) {
		boolean moto = Util.isMotoTaxi(ctx);
		boolean executivo = Util.isTaxiExecutivo(ctx);
		switch(this.status) {
		case 1:
		    return R.string.mainbuttonChamar;
		case 2:
		    return R.string.mainbuttonCancelar;
		case 3:
		    return R.string.mainbuttonConcluir;
        case 4:
            if (moto) {
                return R.string.mainbuttonEntrarMoto;
            } else if (executivo) {
                return R.string.mainbuttonEntrarCarro;
            } else {
                return R.string.mainbuttonEntrarTaxi;
            }
		case 5:
		    return R.string.mainbuttonInfo;
		case 6:
		    return R.string.mainbuttonEstatisticas;
        case 7:
        	return R.string.mainbuttonConfirmar;
        case 8:
        	return R.string.mainbuttonCorrida;
		}
		return 0;
	}
	
	/**
	 * CHAMAR and CORRIDA share the same vehicle-dependent icon, with moto checked before
	 * executive. An unmatched status returns 0, which is not a valid resource id.
	 */
	public int getDrawable(Context ctx) {
		boolean moto = Util.isMotoTaxi(ctx);
		boolean executivo = Util.isTaxiExecutivo(ctx);
		switch(this.status) {
		case 1:
			if (moto) {
				return R.drawable.tabbarmotochamarxml;
			} else if (executivo) {
				return R.drawable.tabbarcarrochamarxml;
			} else {
				return R.drawable.tabbarchamarxml;
            }
		case 2:
		    return R.drawable.tabbarcancelarxml;
		case 3:
		    return R.drawable.tabbarconcluirxml;
		case 4:
		    return R.drawable.tabbarentrarxml;
		case 5:
		    return R.drawable.tabbarinfoxml;
		case 6:
		    return R.drawable.tabbarcalccinzaxml;
        case 7:
        	return R.drawable.tabbarconfirmarxml;
        case 8:
        	if (moto) {
				return R.drawable.tabbarmotochamarxml;
			} else if (executivo) {
				return R.drawable.tabbarcarrochamarxml;
			} else {
				return R.drawable.tabbarchamarxml;
            }
		}
		return 0;
	}
	
}
