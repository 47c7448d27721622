/*
 * Abstract base for screens that keeps location polling, a GPS check, distance display and
 * floating overlay widgets in step with the activity lifecycle. On resume it schedules a GPS check
 * and a widget refresh on the inherited handler, and shows any pending chat push message from the
 * intent or shared preferences. On pause it stops location polling and either starts the
 * outside-app floating icon or stops both widgets. getGeoLocalizacao re-posts itself every 2 s
 * while the saved position is invalid and every 10 s otherwise. Distances are shown from a
 * background route lookup applied on the handler, or from values passed in by subclasses.
 */
package br.com.solnevik.taxi.drivermachine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solnevik.taxi.drivermachine.FloatingWidgetService.FloatingWidget;
import br.com.solnevik.taxi.drivermachine.FloatingWidgetService.FloatingWidgetActionEnum;
import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.servico.rota.BuscarRotaRunnable;
import br.com.solnevik.taxi.drivermachine.servico.rota.RotasObj;
import br.com.solnevik.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.io.Serializable;

public abstract class ControllerActivity extends FooterControllerActivity {
	
	/**
	 * Static, so one flag is shared by all instances of every subclass; it is set in
	 * onActivityResult and cleared by the dialog callbacks, a successful GPS result or
	 * resetShowMessage.
	 */
	private static boolean isShowingMensagemGPS;

	public final static long REPEAT_WAIT_LOCATION = 25000L;
	/**
	 * Ids handed to FloatingWidgetService to tell the floating icon from the panic alert;
	 * getInstanceFromId looks a running widget up by the same id.
	 */
	public static int FLOATING_ICON_WIDGET_ID = 10;
	public static int FLOATING_ALERT_WIDGET_ID = 11;
	ConfiguracaoTaxistaSetupObj configObj;
	
	protected boolean exibirFloatingIcon = true;
	protected GPSDataObj gpsDataObj;
	protected TextView txtPrevisaoDistancia;
	protected ProgressBar progressBar;
	/**
	 * Records that an overlay permission prompt was scheduled, so the next failed check shows the
	 * give-up notice instead of prompting again.
	 */
	private boolean requestingOverlayPermission;
	/**
	 * A single runnable instance lets removeCallbacks find and cancel the pending poll before a
	 * new one is posted.
	 */
	private Runnable geoLocRunnable = new Runnable() {
		
		@Override
		public void run() {
			getGeoLocalizacao();
		}
	};
	protected Runnable floatingWidgetRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
    }
	
	/**
	 * Compares the last saved position with gpsDataObj. A new valid position is stored and passed
	 * to refreshLocalizacao. An invalid position, new or unchanged, shows a toast and retries in 2
	 * s. Otherwise the next poll comes in 10 s. Example: the same valid fix as last time skips
	 * refreshLocalizacao and only re-polls after 10 s.
	 */
	protected void getGeoLocalizacao() {
			UltimaPosicaoSetupObj objSalva = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
			// Longitude is passed first, as everywhere GPSDataObj is built in this class.
			GPSDataObj lastGpsDataObj = new GPSDataObj(objSalva.getLng(), objSalva.getLat());
			
			boolean repeat = false;
			
			if (!lastGpsDataObj.equals(gpsDataObj)) {
				// Pegar a última localizacao, verificando se é válida ou não
				gpsDataObj = lastGpsDataObj;
				if (isGeoLocValid(gpsDataObj)) {
					refreshLocalizacao();
				} else {
					// Permite que busque novamente com timer
					repeat = true;
				}
			
			} else if (!isGeoLocValid(gpsDataObj)) {
				// Still the same invalid position: keep retrying every 2 s.
				repeat = true;
			}
			if (repeat) {
				try {
					// A failing toast is swallowed so the retry below is still scheduled.
					Toast.makeText(this, R.string.localizando, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {}
				// Removing any pending poll before posting keeps at most one scheduled, whichever
				// path called this method.
				handler.removeCallbacks(geoLocRunnable);
				handler.postDelayed(geoLocRunnable, 2000L);
			} else {
				handler.removeCallbacks(geoLocRunnable);
				handler.postDelayed(geoLocRunnable, 10000L);
			}
	}
	
	/**
	 * Null counts as invalid; otherwise Util.invalidPosition decides, given longitude then
	 * latitude.
	 */
	protected boolean isGeoLocValid(GPSDataObj gpsObj) {
		if (gpsObj == null)
			return false;
		
		return !Util.invalidPosition(gpsObj.getLongitude(), gpsObj.getLatitude());
	}
	
    /**
     * OK cancels the dialog and finishes the activity; because the dialog is cancelable, Back only
     * dismisses it and the screen stays.
     */
    protected void createGpsDisabledAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_desligado)
        	.setTitle(R.string.aviso)
                .setCancelable(true)
    		.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.cancel();
            	finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Set before the loggedOut check, so it is true even when the rest of resume is skipped;
    	// the delayed icon logic after pause reads it.
    	this.isControllerActivity = true;
    	if (this.loggedOut)
    		return;
    	
    	ManagerUtil.unlockPhone(getWindow());
    	
    	// validarGps runs 3 s after each resume; if the screen has paused by then it does nothing.
    	handler.postDelayed(this::validarGps, 3000L);

		// Verificar se tem notification pra ser exibida
		Intent intent = getIntent();
		// The message comes from the intent extra or, when that is empty, from PUSH_MESSAGE_KEY in
		// preferences; each source is cleared once read, so a message is shown once.
		String msg = intent.getStringExtra("br.com.solnevik.drivermachine.message_chat_push");
		if (Util.ehVazio(msg)) {
			SharedPreferences prefs = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			msg = prefs.getString("PUSH_MESSAGE_KEY", "");
			if (!Util.ehVazio(msg))
				prefs.edit().remove("PUSH_MESSAGE_KEY").commit();
		} else {
			// Blanking the extra and calling setIntent stops the next onResume from showing the
			// same message again.
			intent.putExtra("br.com.solnevik.drivermachine.message_chat_push", "");
			setIntent(intent);
		}
		Util.hideNotification(this, MessageController.NOTIFICATION_ALERTA_ID);
		if (!Util.ehVazio(msg))
			Util.showMessageAviso(this, msg);
		// Built once and reused; 300 ms after each resume it stops the outside-app icon and, if
		// the screen is still resumed, shows or removes the in-app panic alert.
		if (floatingWidgetRunnable == null)
			floatingWidgetRunnable = new Runnable() {
				
				@Override
				public void run() {
					removerFloatingIcon();
					if (!isPaused) {
						if (verificarExibicaoFloatingWidget())
							exibirFloatingAlertNoApp();
						else
							removerFloatingAlert();
					}
				}
			};
		handler.postDelayed(floatingWidgetRunnable, 300);
    }

	@Override
	public void onPause() {
		super.onPause();
		// Stops the location loop; onResume here does not re-post it.
		handler.removeCallbacks(geoLocRunnable);
		
		// verificarExibicaoFloatingWidget can also schedule the overlay permission prompt or
		// give-up notice as a side effect, so it is only reached for a logged-in session with
		// exibirFloatingIcon set.
		if (taxiObj.getLogado() && exibirFloatingIcon && verificarExibicaoFloatingWidget())
			exibirFloatingIconForaDoApp();
		else {
			removerFloatingIcon();
			// Remove o botao de panico, se estiver exibido
			removerFloatingAlert();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mc = null;
	}
	
	@Override
	protected void validarGps() {
		
		// Se o taxista estiver livre, obriga-lo a ligar seu GPS para receber novas corridas
		if (!isPaused && !isShowingMensagemGPS && taxiObj.getStatus() == StatusTaxiEnum.LIVRE && Util.ehVazio(SolicitacaoSetupObj.carregar(this).getSolicitacaoID())) {
			ManagerUtil.turnGPSOn(this, (msgErro, objeto) -> isShowingMensagemGPS = false, null);
		}
	}
	
	protected void acompanharSolicitacao() {
		Intent it = new Intent(this, DetalhesCorridaActivity.class);
		startActivity(it);
	}
	
	/**
	 * Null or zero coordinates return at once. Otherwise the route from the last saved position is
	 * fetched on a new thread. The callback is posted to handler before any view is touched. Only
	 * a non-null result with an empty error message and getCodErro 0 is saved and shown.
	 */
	protected void calcularDistancia(Double destinoLatitude, Double destinoLongitude) {
		if (destinoLatitude == null || destinoLongitude == null || destinoLatitude == 0 || destinoLongitude == 0)
			return;
		
		UltimaPosicaoSetupObj posicao = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
		
		GPSDataObj origem = new GPSDataObj(posicao.getLng(), posicao.getLat());
		GPSDataObj destino = new GPSDataObj(destinoLongitude, destinoLatitude);
		
		if (progressBar == null && findViewById(R.id.progressBar) != null)
			progressBar = findViewById(R.id.progressBar);
		
		progressBar.setVisibility(View.VISIBLE);
		BuscarRotaRunnable runnable = new BuscarRotaRunnable(origem, destino, this, new ICallback() {
			
			@Override
			public void callback(String msgErro, Serializable resposta) {
				try {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
							if (resposta != null && Util.ehVazio(msgErro)) {
								RotasObj rota = (RotasObj) resposta;
								if (rota.getCodErro() == 0) {
									gravarDistanciaTempo(rota);
									apresentarDistancia(rota.getDistanciaMinima(), rota.getDistanciaMaxima());
								}
							}
						}
						
						private void gravarDistanciaTempo(RotasObj rota) {
							// Stores the midpoint of the minimum and maximum estimates: 3000 m and
							// 5000 m give (3000+5000)/2/1000 = 4.0 km, and durations of 600 s and
							// 900 s give 750.0 s; both are saved as strings.
							Double distancia = ((rota.getDistanciaMinima() + rota.getDistanciaMaxima())/2.0) / 1000.0; // Kilometros
							Double tempo = (rota.getDuracaoMinima() + rota.getDuracaoMaxima())/2.0; // Segundos
							
							SolicitacaoSetupObj solSetup = SolicitacaoSetupObj.carregar(ControllerActivity.this);
							solSetup.setKm(String.valueOf(distancia));
							solSetup.setSec(String.valueOf(tempo));
							solSetup.salvarDistancias(ControllerActivity.this);
						}
					});
				} catch (Exception e) {}
			}
		});
		
		Thread threadBuscaRota = new Thread(runnable);
		threadBuscaRota.start();
	}
	
	/**
	 * Null or values up to 0.01 km hide the block. Below 1 km the value is shown in whole meters,
	 * so 0.456 km becomes "456 m". From 1 km it shows two decimals, so 2.5 becomes "2.50 Km".
	 * String.format uses the default locale, so the decimal separator follows the device.
	 */
	protected void apresentarDistanciaKm(Double distanciaKm) {

		if (txtPrevisaoDistancia == null)
			txtPrevisaoDistancia = findViewById(R.id.txtPrevisaoDistancia);
		
		if (distanciaKm == null || distanciaKm <= 0.01) {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		} else {
			if (txtPrevisaoDistancia != null)
				if (distanciaKm < 1) {
					txtPrevisaoDistancia.setText(String.format("%.0f m", distanciaKm*1000));
				} else
					txtPrevisaoDistancia.setText(String.format("%.2f Km", distanciaKm));
			
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Uses the same thresholds as apresentarDistanciaKm and appends the time in parentheses when
	 * it exceeds 0.01 s. intValue truncates the seconds before Util.formataTempo, so 1.2 km and
	 * 300.7 s give "1.20 Km (" followed by the formatting of 300 and ")".
	 */
	protected void apresentarDistanciaTempo(Double distanciaKm, Double tempoSegundos) {
		if (txtPrevisaoDistancia == null)
			txtPrevisaoDistancia = findViewById(R.id.txtPrevisaoDistancia);
		
		if (distanciaKm == null || distanciaKm <= 0.01) {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		} else {
			String text = "";
			if (txtPrevisaoDistancia != null)
				if (distanciaKm < 1)
					text += String.format("%.0f m", distanciaKm*1000);
				else
					text = String.format("%.2f Km", distanciaKm);
			
			if (tempoSegundos != null && tempoSegundos > 0.01)
				text += " (" + Util.formataTempo(this, tempoSegundos.intValue()) + ")";
			
			txtPrevisaoDistancia.setText(text);
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes meters; exactly zero hides the block. Each bound gets its own m or km suffix by the
	 * 1000 m threshold, and a " - " range is added only when the maximum is larger. Example: 800
	 * and 1500 give the formatting of 0.8 with the m suffix, then " - " and 1.5 with the km
	 * suffix.
	 */
	protected void apresentarDistancia(double distanciaMetros, double distanciaMetrosMaxima) {
		if (progressBar == null && findViewById(R.id.progressBar) != null) {
			progressBar = findViewById(R.id.progressBar);
			progressBar.setVisibility(View.INVISIBLE);
		}
		if (txtPrevisaoDistancia == null && findViewById(R.id.txtPrevisaoDistancia) != null)
			txtPrevisaoDistancia = findViewById(R.id.txtPrevisaoDistancia);
		
		if (distanciaMetros == 0)
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		else {
			String dist = Util.formatarKilometragem(distanciaMetros*0.001);
			String post = "";
			if (distanciaMetros < 1000)
				post = getResources().getString(R.string.passageiro_m);
			else
				post = getResources().getString(R.string.passageiro_km);
			
			dist += post;
			if (distanciaMetros < distanciaMetrosMaxima) {
				String finalStr = Util.formatarKilometragem(distanciaMetrosMaxima*0.001);
				String postfix = "";
				if (distanciaMetrosMaxima < 1000)
					postfix = getResources().getString(R.string.passageiro_m);
				else
					postfix = getResources().getString(R.string.passageiro_km);
				
				dist += " - " + finalStr + postfix;
			}
			txtPrevisaoDistancia.setText(dist);
			
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True only when exibirFloatingIcon is set, the floating alert or floating widget preference
	 * is on, and overlay permission is granted. Without permission, the first call schedules the
	 * system prompt after 2 s. The next call shows a notice, calls setFloatingWidgetPrefs(false)
	 * and resets the prompt flag. Both return false.
	 */
	protected boolean verificarExibicaoFloatingWidget() {
		PreferencesObj prefs = PreferencesObj.getInstance(this);
		if (!exibirFloatingIcon || !(prefs.isExibirFloatingAlert() || prefs.isExibirFloatingWidget()))
			return false;
		if (!ManagerUtil.hasSystemOverlayPermission(this)) {
			if (!requestingOverlayPermission) {
				requestingOverlayPermission = true;
				handler.postDelayed(() -> {
					// The prompt and the notice below mention the panic button only when the
					// configuration enables it.
					if (configObj.getExibe_botao_panico())
						ManagerUtil.checkSystemOverlayPermission(this, "Habilite a opção \"Permitir sobreposição a outros apps\" na tela a seguir para habilitar o botão de pânico e o ícone flutuante");
					else
						ManagerUtil.checkSystemOverlayPermission(this, "Habilite a opção \"Permitir sobreposição a outros apps\" na tela a seguir para habilitar o ícone flutuante");
				}, 2000L);
				
			} else {
				if (configObj.getExibe_botao_panico())
					Util.showMessageAviso(this, "Não foi possível exibir os seguintes itens:\n- Botão de pânico\n- Ícone flutuante\n\nPara habilita-los, marque no menu de personalizações.");
				else
					Util.showMessageAviso(this, "Não foi possível exibir o seguinte item:\n- Ícone flutuante\n\nPara habilitá-lo, marque no menu de personalizações.");
				prefs.setFloatingWidgetPrefs(false);
				requestingOverlayPermission = false;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Starts the alert widget only when none with its id is running and the preference,
	 * configuration and exibirFloatingIcon all allow it. A tap maps to TOAST_PANICO, a long press
	 * to PANICO, and no dismiss action is offered. Any other case stops the alert.
	 */
	protected void exibirFloatingAlertNoApp() {
		PreferencesObj prefs = PreferencesObj.getInstance(this);
		if (prefs.isExibirFloatingAlert() && configObj.getExibe_botao_panico() && exibirFloatingIcon) {
			FloatingWidget fw = FloatingWidgetService.getInstanceFromId(FLOATING_ALERT_WIDGET_ID);
			if (fw == null) {
				Intent intent = new Intent(this, FloatingWidgetService.class);
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ID, FLOATING_ALERT_WIDGET_ID);
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_FOREGROUND, R.drawable.warning_icon);
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, FloatingWidgetActionEnum.TOAST_PANICO.getData());
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION, FloatingWidgetActionEnum.PANICO.getData());
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION, false);
				startService(intent);
			}
		} else
			removerFloatingAlert();
	}
	
	protected void exibirFloatingIconForaDoApp() {
		
		PreferencesObj prefs = PreferencesObj.getInstance(this);
		// Abaixo do Android M nao e necessaria a permissao de sobreposicao
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ManagerUtil.hasSystemOverlayPermission(this)) {
			// The flags are read 300 ms after pause, not at pause time. The alert is stopped
			// unless a controller screen is in front with the app in the foreground, and the icon
			// starts only if the app is then in the background.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isControllerActivity || isBackground) {
						removerFloatingAlert();
					}
					if (prefs.isExibirFloatingWidget() && isBackground) {
						Intent intent = new Intent(ControllerActivity.this, FloatingWidgetService.class);
						intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ID, ControllerActivity.FLOATING_ICON_WIDGET_ID);
						intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, FloatingWidgetActionEnum.BRING_APP_TO_FOREGROUND.getData());
						// Verifica se deve mostrar o button para o botao de panico
						if (configObj.getExibe_botao_panico()  && prefs.isExibirFloatingAlert()) {
							// Without this extra the icon only brings the app to the foreground; a
							// long press does nothing special.
							intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION, FloatingWidgetActionEnum.PANICO.getData());
						}
						startService(intent);
					}
				}
			}, 300L);
		}
	}
	
	/**
	 * Stops the widget registered under the alert id; does nothing when none is running.
	 */
	protected void removerFloatingAlert() {
		FloatingWidget fw = FloatingWidgetService.getInstanceFromId(FLOATING_ALERT_WIDGET_ID);
		if (fw != null) {
			fw.doStop();
		}
	}
	
	protected void removerFloatingIcon() {
		FloatingWidget fw = FloatingWidgetService.getInstanceFromId(FLOATING_ICON_WIDGET_ID);
		if (fw != null) {
			fw.doStop();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A declined GPS request shows a two-choice notice: retry turnGPSOn, or call
        // mudarStatusTaxi(true); both choices clear the shared flag once done.
        if(requestCode == ManagerUtil.GPS_RESOLUTION_REQUEST_CODE){
            if(resultCode != RESULT_OK){
            	// Habilitar variavel indicando que ha mensagem que eh exibida sobre o GPS. Isto para evitar 
            	// que múltiplas mensagens de GPS desligado fossem exibidas sobrepostas
            	isShowingMensagemGPS = true;
            	Util.showMessage(this, "Aviso", 0, "O GPS precisa ficar habilitado para que o aplicativo possa receber novas corridas.", false,
        			"Habilitar GPS", (msgErro, objeto) -> ManagerUtil.turnGPSOn(this, (msgErro1, objeto1) -> isShowingMensagemGPS = false, null)
            		, "Ficar ocupado", (msgErro, objeto) -> {
	            		// Mudar o status do taxista para ocupado
	        			mudarStatusTaxi(true);
	        			isShowingMensagemGPS = false;
	            	});
            } else {
            	// GPS ligado: nenhuma mensagem de GPS fica pendente
            	isShowingMensagemGPS = false;
            }
        }
    }
	
	/**
	 * Clears the shared flag for every instance, so validarGps can prompt again.
	 */
	public static void resetShowMessage() {
		isShowingMensagemGPS = false;
	}

	/**
	 * Does nothing here; getGeoLocalizacao calls it each time a new valid position is stored.
	 */
	protected void refreshLocalizacao() {
	}
	
}
