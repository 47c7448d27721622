/*
 * Abstract activity layer that sends two requests to the server, accepting a ride and switching
 * the driver between busy and free, and turns their replies into local state and screen changes.
 * inicializarView builds both services before the parent wires the toggle, and onResume reloads
 * the request and push settings that the callbacks and mudarStatusTaxi read. An accept reply is
 * routed by its outcome to esperaAceite, derrotaAceite or vitoriaAceite; each returns true when it
 * has settled the driver status itself, otherwise the callback falls back to free. Subclasses fill
 * in the empty hooks to react to results.
 */
package br.com.solnevik.taxi.drivermachine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;

import br.com.solnevik.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.solnevik.taxi.drivermachine.obj.GCM.IMessageReceiver;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.AceitarCorridaService;
import br.com.solnevik.taxi.drivermachine.servico.AlterarStatusTaxiService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * <p/>
 * Classe centralizadora para aceitarCorrida e alteração de status do taxista,
 * com recontextualizarApp
 *
 */

public abstract class ServicesControllerActivity extends ControllerActivity implements IMessageReceiver {
    protected AlterarStatusTaxiService alterarStatusTaxiService = null;
    protected AlterarStatusTaxiObj alterarStatusTaxiObj;

    protected AceitarCorridaService aceitarService = null;
    /**
     * Set on each tick of the countdown started by esperaAceite and cleared when it ends;
     * shouldFinishActivity reads it.
     */
    private boolean aceitandoCorrida = false;


    protected UltimaPosicaoSetupObj ultimaPosicaoSetupObj;

    protected SolicitacaoSetupObj solObj;
    protected FcmConfigObj configObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // chamada default

        ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(this);
    }

    protected void processarPontoApoio(UltimaPosicaoSetupObj ultimaPosicaoSetupObj) {
    }

    protected void processarPontoApoio(String hash, String posicao, String mensagem) {
        UltimaPosicaoSetupObj posicaoObj = new UltimaPosicaoSetupObj();
        posicaoObj.setPontoApoio(hash);
        posicaoObj.setPosicaoFilaPA(posicao);
        posicaoObj.setTextoPunicao(mensagem);
        // The overload that receives the object is empty here, so this has effect only when a
        // subclass overrides it.
        processarPontoApoio(posicaoObj);
    }

    protected void onPostAceitarCorrida(String msgErro, Serializable resposta) {
    }

    protected void aceitarCorrida(int pressionado) {
    }

    protected String getCorridaEventoSolicitacaoID() {
        return null;
    }

    protected void aceitarCorrida(AceitarCorridaObj obj) {
        // Status moves to TRANSICAO before sending; the service callback later sets it to OCUPADO
        // or LIVRE, or leaves it in transition while a wait runs. aceitarService must already
        // exist, which inicializarView ensures.
        taxiObj.setStatus(StatusTaxiEnum.TRANSICAO);
        aceitarService.enviar(obj);
    }

    /**
     * Fazer as configurações básicas específicas para facilitar o uso + validação do serviço.
     */
    protected void prepararAceitarCorridaService() {
        if (aceitarService == null) {
            aceitarService = new AceitarCorridaService(this, new ICallbackIncompletePost() {
                @Override
                public void onIncompletePost(Throwable t) {
                    // A post that did not complete sets the driver back to free before
                    // recontextualizarApp runs.
                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                    recontextualizarApp();
                }

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the driver is already busy, the reply is not applied and only
                            // recontextualizarApp runs.
                            if (taxiObj != null && taxiObj.getStatus() == StatusTaxiEnum.OCUPADO) {
                                recontextualizarApp();
                                return;
                            }

                            boolean setStatusLivre = true;
                            if (resposta != null) {
                                AceitarCorridaObj obj = (AceitarCorridaObj) resposta;
                                if (obj.isSuccess()) {
                                    if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.ESPERA) {
                                        // Each outcome handler returns true once it has set the
                                        // status on its own; a success whose outcome matches none
                                        // of the three, or a false return from vitoriaAceite,
                                        // keeps setStatusLivre true.
                                        setStatusLivre = !esperaAceite(obj);
                                    } else if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.DERROTA) {
                                        setStatusLivre = !derrotaAceite(obj);
                                    } else if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.VITORIA) {
                                        setStatusLivre = !vitoriaAceite(obj);
                                    }
                                } else {
                                    // A failure carrying a versao error shows the update dialog
                                    // and finishes this activity when it closes, skipping the
                                    // status reset below.
                                    String versao = obj.getError("versao");
                                    if (!Util.ehVazio(versao)) {
                                        Util.atualizacaoDialog(ServicesControllerActivity.this, versao, new ICallback() {
                                            @Override
                                            public void callback(String msgErro, Serializable retorno) {
                                                finish();
                                            }
                                        });
                                        return;
                                    }
                                }
                            }

                            if (setStatusLivre) {
                                taxiObj.setStatus(StatusTaxiEnum.LIVRE);

                                // With an error message, the message is shown and
                                // recontextualizarApp waits for it to close, while the stored
                                // request and its address are cleared and saved right away;
                                // without one, recontextualizarApp runs at once.
                                if (!Util.ehVazio(msgErro)) {
                                    Util.showMessageAviso(ServicesControllerActivity.this, msgErro, new ICallback() {
                                        @Override
                                        public void callback(String msgErro, Serializable resposta) {
                                            recontextualizarApp();
                                        }
                                    });
                                    // fazer o reset em todos os dados
                                    solObj.apagar(ServicesControllerActivity.this);
                                    solObj.getEndereco().apagar(ServicesControllerActivity.this);
                                    solObj.salvar(ServicesControllerActivity.this);
                                } else {
                                    recontextualizarApp();
                                }
                            }
                        }
                    });
                }
            });
        }

        // Runs on every call, not only on creation, so the service never shows its own error and
        // the callback above decides how msgErro is shown.
        aceitarService.setShowErrorMessage(false);
    }

    protected void onPostDerrotaAceite() {
    }

    protected boolean esperaAceite(AceitarCorridaObj obj) {
        // A negative wait from the server is clamped to zero.
        final int tempoEspera = Math.max(obj.getResponse().getTempo_espera(), 0);
        final ProgressDialog progressDialog = new ProgressDialog(this);

        // diferencia o texto é exibido para o taxista ou motorista
        if (Util.isTaxiExecutivo(this)) {
            progressDialog.setMessage(getResources().getString(R.string.selecao_motorista));
        } else {
            progressDialog.setMessage(getResources().getString(R.string.selecao_taxista));
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final int totalTime = tempoEspera * 1000;
        // Ticks every hundredth of the total, e.g. a 10 second wait gives totalTime 10000 and a
        // tick every 100 ms.
        CountDownTimer countDownTimer = new CountDownTimer(totalTime, totalTime / 100) {
            public void onTick(long millisUntilFinished) {
                aceitandoCorrida = true;
                // Despite its name this is the elapsed time: with 4000 ms left of 10 s, timeLeft
                // is 6 and the bar shows 60.
                float timeLeft = tempoEspera - millisUntilFinished / 1000f;
                float prog = (timeLeft / tempoEspera) * 100;
                progressDialog.setProgress((int) prog);
            }

            public void onFinish() {
                aceitandoCorrida = false;

                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }

                // After the wait the accept is sent again with 1; the base aceitarCorrida(int) is
                // empty, so the retry depends on a subclass override.
                aceitarCorrida(1);
            }
        };
        countDownTimer.start();

        // Returns true so the callback does not free the driver while the wait runs; the status
        // stays TRANSICAO.
        return true;
    }

    protected boolean derrotaAceite(AceitarCorridaObj obj) {
        RejeitarListSetupObj rejeitarObj = RejeitarListSetupObj.getInstance();
        // The ride's request id, when a subclass supplies one, is added to the shared rejected
        // list.
        if (getCorridaEventoSolicitacaoID() != null) {
            rejeitarObj.addEventoSolicitacaoID(this, getCorridaEventoSolicitacaoID());
        }

        taxiObj.setStatus(StatusTaxiEnum.LIVRE);

        Util.showMessageAviso(this, obj.getResponse().getMessage(), new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                onPostDerrotaAceite();
            }
        });
        // True because the status is already set to LIVRE here; onPostDerrotaAceite runs only
        // after the driver closes the message.
        return true;
    }

    protected boolean vitoriaAceite(AceitarCorridaObj obj) {
        try {
            Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), this));
            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(this);

            solObj.updateFromDetalhesCorrida(getApplicationContext(), obj.getResponse().getDados_solicitacao());

            // Distance and time counters are reset to "0" and a fresh timestamp is taken, so the
            // new ride's measurements start from zero.
            solObj.setKm("0");
            solObj.setSec("0");
            solObj.setTimestampSolicitacao(SolicitacaoSetupObj.getHoraSolicitacao());
            solObj.salvar(this);

            ControlPollingService service = MessageController.getInstance(this).getPollingService();
            if (service != null) {
                try {
                    // Asks the polling service for an immediate status check; any failure here is
                    // ignored so it cannot undo the accepted ride.
                    service.callServiceStatusNow();
                } catch (Exception ignored) {
                }
            }

            onPostAceitarCorrida(null, null);

            // acompanharSolicitacao is posted rather than called, so it runs after the accept
            // callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    acompanharSolicitacao();
                }
            });
            return true;
        } catch (Exception e) {
            // Any exception makes this return false, and the callback then sets the driver free.
            System.out.println("TXMDBG - " + e);
        }
        return false;
    }

    protected String getCorridaID() {
        return null;
    }

    protected void prepararAlterarStatusTaxiService() {
        if (alterarStatusTaxiService == null) {
            alterarStatusTaxiService = new AlterarStatusTaxiService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean setStatusLivre = true;
                            if (resposta != null) {
                                AlterarStatusTaxiObj obj = (AlterarStatusTaxiObj) resposta;
                                if (obj.isSuccess()) {
                                    setStatusLivre = false;
                                    taxiObj.setStatus(StatusTaxiEnum.getEnumData(obj.getStatus()));
                                    taxiObj.salvar(ServicesControllerActivity.this);

                                    handler.post(() -> {
                                        // The toggle follows the status that was requested, not
                                        // the one the server returned in obj.
                                        tbStatusTaxi.setChecked(StatusTaxiEnum.OCUPADO.getData().equals(alterarStatusTaxiObj.getStatus()));
                                        validarGps();
                                    });
                                }
                            }

                            if (setStatusLivre) {
                                // On failure the toggle reverts: a request for OCUPADO leaves it
                                // unchecked and one for LIVRE leaves it checked.
                                // onPostAlterarStatusTaxi runs in every case.
                                tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE.getData().equals(alterarStatusTaxiObj.getStatus()));

                                if (!Util.ehVazio(msgErro)) {
                                    Util.showMessageAviso(ServicesControllerActivity.this, msgErro);
                                }
                            }
                            onPostAlterarStatusTaxi(msgErro, resposta);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void mudarStatusTaxi(boolean ocupado) {
        alterarStatusTaxiObj = new AlterarStatusTaxiObj();
        alterarStatusTaxiObj.setStatus((ocupado ? StatusTaxiEnum.OCUPADO : StatusTaxiEnum.LIVRE).getData());
        alterarStatusTaxiObj.setTaxista_id(taxiObj.getTaxistaID());
        // configObj is loaded in onResume, so this assumes the activity has been resumed at least
        // once.
        alterarStatusTaxiObj.setUser_id(configObj.getToken());
        alterarStatusTaxiObj.setBotao_pressionado(true);

        // When enviar returns false nothing is sent and the toggle is set back the same way as on
        // a failed reply.
        if (!alterarStatusTaxiService.enviar(alterarStatusTaxiObj)) {
            handler.post(() -> tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE.getData().equals(alterarStatusTaxiObj.getStatus())));
        }
    }

    protected void onPostAlterarStatusTaxi(String msgErro, Serializable resposta) {
    }

    @Override
    protected void inicializarView() {
        // Both services are built before super.inicializarView attaches the toggle listener that
        // can call mudarStatusTaxi.
        prepararAceitarCorridaService();
        prepararAlterarStatusTaxiService();

        super.inicializarView();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

        if (alterarStatusTaxiService != null) {
            alterarStatusTaxiService.hideProgress();
        }

        // Stops receiving messages while paused; onResume restarts the services through
        // mc.iniciarServicos.
        mc.removeClientReceiver(this);
    }

    @Override
    public void onResume() {
        // Reloaded before super.onResume and before the logout check, so they are fresh on every
        // resume.
        solObj = SolicitacaoSetupObj.carregar(this);

        configObj = FcmConfigObj.carregar(this);

        super.onResume(); // chamada default

        if (loggedOut) {
            return;
        }

        isPaused = false;

        // While the confirmation dialog is open the toggle is left alone, so resuming cannot undo
        // the driver's pending choice.
        if (tbStatusTaxi != null && !confirmandoMudancaStatus) {
            tbStatusTaxi.setChecked(StatusTaxiEnum.OCUPADO == taxiObj.getStatus());
        }

        mc.iniciarServicos();
    }

    @Override
    public boolean notificationCallback(Object notification) {
        // Every notification is reported as handled.
        return true;
    }

    protected boolean shouldFinishActivity() {
        return !aceitandoCorrida;
    }
}
