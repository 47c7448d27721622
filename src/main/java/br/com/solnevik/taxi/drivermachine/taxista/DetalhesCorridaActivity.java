/*
 * Runs the driver's screen for one accepted ride: arriving at the pickup, starting the ride,
 * tracking it, then either finishing it with a fare or cancelling it. Ride, driver and device
 * settings are read from stored setup objects. A slider moves the ride forward one registered step
 * at a time through RegistrarEventoCorridaTaxistaService, and each reply is saved before the
 * screen is updated again. While the ride is in progress, a background ticker refreshes the clock,
 * distance and virtual-meter fare, and the accept, start and end times are kept in the
 * TRAJETO_CORRIDA preferences so they survive a restart. Finishing either sends
 * FinalizarCorridaService at once or first opens a fare panel, which applies route deviation,
 * discount, coupon and extra charges in that order.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solnevik.taxi.drivermachine.ControllerActivity;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.solnevik.taxi.drivermachine.obj.json.Conversa;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.solnevik.taxi.drivermachine.obj.json.FinalizarCorridaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.solnevik.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.solnevik.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.solnevik.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.CancelarCorridaTaxiService;
import br.com.solnevik.taxi.drivermachine.servico.FinalizarCorridaService;
import br.com.solnevik.taxi.drivermachine.servico.MotivoCancelamentoTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.solnevik.taxi.drivermachine.servico.mensageria.ListaConversasService;
import br.com.solnevik.taxi.drivermachine.taxista.msgs.MensagensActivity;
import br.com.solnevik.taxi.drivermachine.util.EditTextMask;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.solnevik.taxi.drivermachine.util.location.TrajetoCorrida;
import br.com.solnevik.taxi.drivermachine.util.location.TrajetoManager;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements IStatusChangeReceiver so that ride-status pushes reach notificationCallback. The
 * receiver is added in onResume and removed in onDestroy, so pushes are only handled between those
 * two calls.
 */
@SuppressWarnings("WeakerAccess")
public class DetalhesCorridaActivity extends ControllerActivity implements IStatusChangeReceiver {
    /**
     * These four setup objects are loaded from storage in inicializarView. mudarEstadoCorrida
     * reloads solObj, configObj and taxiObj before every step, so a step always works from the
     * stored state rather than from what was loaded when the screen opened. configTaxistaObj is
     * not reloaded there.
     */
    private FcmConfigObj configObj;
    private TaxiSetupObj taxiObj;
    private SolicitacaoSetupObj solObj;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private TrajetoManager trajetoManager;
    private RegistrarEventoCorridaTaxistaService registroService;
    private FinalizarCorridaService finalizarCorridaService;
    private MotivoCancelamentoTaxistaService motivoCancelamentoService;
    private CancelarCorridaTaxiService cancelarService;
    /**
     * The cancel reason picked in the list. mostrarDialogoCancelamento resets it to null each time
     * the dialog opens, and the OK button does nothing until a row sets it. The
     * server-confirmation path in the cancel callback sends the request again with the reason
     * chosen before.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivoEscolhido;
    private Button btnLigar;
    private Button btnMensagem;
    private Button btnFichaTecnica;

    /**
     * Whether the list of extra charges is expanded. It is toggled by the click on layAdicional,
     * which also turns the arrow image between 0 and -180 degrees.
     */
    boolean valoresAdicionaisVisivel = false;

    WindowManager wm;
    LocationGooglePlayRetriever locRet;
    /**
     * Cancel reasons cached after the first successful fetch. iniciarCancelamento only asks the
     * server while this is null, so later cancel attempts open the dialog straight away.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson[] listaMotivos;
    private LinearLayout layTaximetro;
    private TextView txtRelogio, txtTaximetro, txtDistancia;
    TextView txtPagamento;
    EditText edtValorCorrida;
    EditText edtObservacao;
    TextView txtSiglaMoeda;
    RelativeLayout layDesconto;
    RelativeLayout layTrajeto;
    RelativeLayout layCupom;
    RelativeLayout layAdicional;
    RelativeLayout layValorTaximetro;
    RelativeLayout layValorInput;
    RelativeLayout layAddObservacao;
    RelativeLayout layValorTotal;
    RelativeLayout layAlertaDesconto;
    RelativeLayout layScrollValoresAdicionais;

    LinearLayout layValorCorridaTaximetro;
    LinearLayout layValoresAdicionais;

    TextView txtTrajetoValue;
    TextView txtValorTotalLabel, txtValorTotalValue;
    TextView txtValorTaximetro, txtValorTaximetroValue;
    TextView txtDescontoPerc, txtDescontoValue;
    TextView txtCupomInfo, txtCupomValue;
    TextView txtAdicional, txtAdicionalValue;

    private ImageView imgAdicionalDetalhes;
    ScrollView scrollValoresAdicionais;
    private Button btnOk;
    private Button btnAddObservacao;
    private TextView txtRegistro;
    private SeekBar seekRegistro;
    /**
     * Starts empty and is filled only when the flag allows showing the passenger phone. An empty
     * value makes the message button skip the recipient dialog unless the passenger can be
     * messaged in the app. It is also the target number for SMS templates.
     */
    private String telefonePassageiro = "";
    private ListaConversasService listaConversasService;
    /**
     * appVaiLigar is set just before the dial intent starts. EndCallListener turns it into ligando
     * when the phone next goes off-hook, so only a call started from this screen is marked.
     */
    public boolean appVaiLigar;
    public boolean ligando;
    /**
     * Sent with every cancel request. It becomes true only after the driver accepts the
     * confirmation message the server returned, and false if they back out.
     */
    private boolean confirmouMensagemCancelamento = false;
    /**
     * Set when a navigation app is launched and cleared in onResume. While it is true,
     * chamarTelaPrincipal starts the main screen as a new task from the application context
     * instead of clearing the top of this task.
     */
    private boolean openingExternal = false;
    /**
     * A single listener instance, so that onDestroy can unregister the very object that the call
     * button registered.
     */
    private final EndCallListener endCallListener = new EndCallListener();
    /**
     * Starts true so the first contextualizarAmbiente call keeps the screen open even before a
     * status is known. It is set true again before each registration or finish request and false
     * when its callback arrives. tratarNotificacao clears it on a cancel push, which lets the
     * screen close.
     */
    private boolean mudandoStatus = true;
    /**
     * aceiteMillis, inicioCorridaMillis and finalCorridaMillis are epoch milliseconds mirrored in
     * the TRAJETO_CORRIDA preferences under keys built from the backend tag and ride id. Zero
     * means not yet known. A non-zero finalCorridaMillis freezes the meter and stops the ticker
     * loop.
     */
    private long aceiteMillis;
    private long inicioCorridaMillis;
    private long finalCorridaMillis = 0;
    /**
     * Delay between ticker refreshes: one second, which matches the HH:mm:ss resolution of the
     * clock.
     */
    private int POLLING_UPDATE_TIME_MS = 1000;
    LinearLayout layPagamento;

    /**
     * Ticker that refreshes clock, distance and fare once per POLLING_UPDATE_TIME_MS. It stops
     * once finalCorridaMillis is set, or when interrupted by onDestroy. A Thread can be started
     * only once, so iniciarGravadorTrajeto checks its state before calling start.
     */
    Thread taximetroThread = new Thread() {
        @Override
        public void run() {
            try {
                while (!isInterrupted() && finalCorridaMillis == 0) {
                    runOnUiThread(() -> updateTaximetro());
                    Thread.sleep(POLLING_UPDATE_TIME_MS);
                }
            } catch (InterruptedException e) {
            }
        }
    };

    /**
     * valor_corrida_input is the starting amount for the fare panel (pre-calculated full value or
     * meter value). valor_corrida_cheio is the base amount currently in the field.
     * valor_corrida_final is what gets charged after deviation, discount, coupon and extras.
     */
    protected double valor_corrida_input = 0;
    protected double valor_corrida_final = 0;
    protected double valor_corrida_cheio = 0;
    protected String observacao;

    /**
     * Difference between the meter fare and the pre-calculated fare. It is added to the base in
     * updateValoresFimCorrida only while exibeDiferencaTrajeto is true, and both are reset when
     * the driver chooses to edit the value by hand.
     */
    protected float diferencaTrajeto = 0;
    protected boolean exibeDiferencaTrajeto = false;

    /**
     * valorTaximetroReajustado records that the meter fare was replaced by the ceiling rule and is
     * sent with the finish request. diferencaDesconto and diferencaCupom hold the positive amounts
     * taken off, shown negated in the panel.
     */
    protected boolean valorTaximetroReajustado;
    protected double diferencaDesconto = 0;
    protected double diferencaCupom = 0;

    /**
     * Recipient codes for buscarConversaPrivativa. CONVERSA_PASSAGEIRO opens the passenger chat
     * directly; any other value looks up the private conversation with the dispatch center.
     */
    static int CONVERSA_CENTRAL = 1;
    static int CONVERSA_PASSAGEIRO = 2;
    private int ANIMATION_DURATION_MILLIS = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.detalhe_corrida_taxi);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void inicializarView() {
        super.inicializarView();

        // Loaded before any view is bound because almost every branch below reads solObj and its
        // flag settings.
        configObj = FcmConfigObj.carregar(this);
        taxiObj = TaxiSetupObj.carregar(this);
        solObj = SolicitacaoSetupObj.carregar(this);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        locRet = LocationGooglePlayRetriever.getInstance(getBaseContext());
        trajetoManager = TrajetoManager.getInstance(this);
        // Each service is created once per activity, and its callback is bound here. The slider,
        // the fare panel and the registration callback all send through these same instances.
        inicializarRegistroService();
        servicoFinalizar();

        findViewById(R.id.incFooter).setVisibility(View.GONE);
        TextView txt = findViewById(R.id.txtHeader);
        txt.setText(R.string.detalhes);

        findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
        findViewById(R.id.btnBackHeader).setVisibility(View.GONE);

        TextView txtNomeBandeira = findViewById(R.id.txtNomeBandeiraCorrida);


        // The flag name is shown only when the ride came through a flag that is not the app's own.
        // A null flag hides it.
        if (solObj.getBandeira_chamada() != null && !solObj.getBandeira_chamada().getBandeira_app()) {
            txtNomeBandeira.setText(solObj.getBandeira_chamada().getNome());
            txtNomeBandeira.setVisibility(View.VISIBLE);
        } else {
            txtNomeBandeira.setVisibility(View.GONE);
        }

        txtPrevisaoDistancia = findViewById(R.id.txtPrevisaoDistancia);
        layTaximetro = findViewById(R.id.layTaximetro);
        layTaximetro.setVisibility(View.GONE);
        txtTaximetro = findViewById(R.id.txtTaximetro);
        txtDistancia = findViewById(R.id.txtDistancia);
        txtRelogio = findViewById(R.id.txtRelogio);
        layPagamento = findViewById(R.id.layPagamento);
        txtPagamento = findViewById(R.id.txtPagamento);

        TextView txtSolicitacao = findViewById(R.id.txtSolicitacao);
        // An empty formatted time hides the request-time line and clears its text.
        String txtDataSolicitacao = Util.getHoraFormatada(solObj.getData_hora_solicitacao());
        if (Util.ehVazio(txtDataSolicitacao)) {
            txtSolicitacao.setVisibility(View.GONE);
            txtSolicitacao.setText("");
        } else {
            txtSolicitacao.setText(String.format(getResources().getString(R.string.dataSolicitacao), txtDataSolicitacao));
            txtSolicitacao.setVisibility(View.VISIBLE);
        }

        Button btnRota = findViewById(R.id.btnRota);
        btnRota.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        // Picks the navigation target and opens it. The order is: the saved preferred app, then
        // the only installed app or a chooser when both are present, and finally a generic geo
        // intent.
        btnRota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locRet.getCurrentGPSData();
                boolean abriuApp = false;

                boolean waze = Util.isWazeInstalled(DetalhesCorridaActivity.this);
                boolean maps = Util.isMapsInstalled(DetalhesCorridaActivity.this);

                double lat = solObj.getEndereco().getLat();
                double lng = solObj.getEndereco().getLng();

                // Before pickup the target is the pickup point. Once the ride is in progress it
                // becomes the desired destination, falling back to the pickup point when the
                // destination coordinates are invalid.
                if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
                    lat = solObj.getEndereco().getLatDesejado();
                    lng = solObj.getEndereco().getLngDesejado();

                    if (Util.invalidPosition(lat, lng)) {
                        lat = solObj.getEndereco().getLat();
                        lng = solObj.getEndereco().getLng();
                    }
                }

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DetalhesCorridaActivity.this);

                // The stored preference value is "1" for Waze and "2" for Google Maps. "0" or a
                // missing value means no preference. If the preferred app fails to open, abriuApp
                // stays false and the normal choice below runs.
                String chaveRotaPadrao = sp.getString("pref_default_map_route", null);
                if ("0".equals(chaveRotaPadrao)) {
                    chaveRotaPadrao = null;
                }

                if (chaveRotaPadrao != null) {
                    if ("1".equals(chaveRotaPadrao)) {
                        abriuApp = abrirRotaWaze(lat, lng);
                    } else if ("2".equals(chaveRotaPadrao)) {
                        abriuApp = abrirRotaMaps(lat, lng);
                    }
                }

                if (!abriuApp) {
                    if (maps && waze) {
                        String[] items = new String[]{
                                "Waze",
                                "Google Maps"};

                        final double targetLat = lat;
                        final double targetLng = lng;

                        // The choice is asynchronous. Only a choice that actually opened an app is
                        // stored as the new default, so a failed launch asks again next time.
                        Util.showItemsDialog(DetalhesCorridaActivity.this, "Escolha um aplicativo", items, (dialog, which) -> {
                            boolean abriuAppEscolhido = false;
                            String chaveRota = "0";

                            if (which == 0) {
                                abriuAppEscolhido = abrirRotaWaze(targetLat, targetLng);
                                chaveRota = "1";
                            } else if (which == 1) {
                                abriuAppEscolhido = abrirRotaMaps(targetLat, targetLng);
                                chaveRota = "2";
                            }

                            if (!abriuAppEscolhido) {
                                Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.nenhumAppMapaInstalado);
                            } else {
                                final SharedPreferences.Editor e = sp.edit();
                                e.putString("pref_default_map_route", chaveRota);
                                e.commit();
                            }
                        });

                        // Set right away so the geo fallback below does not also launch while the
                        // chooser dialog is open.
                        abriuApp = true;
                    } else if (maps) {
                        abriuApp = abrirRotaMaps(lat, lng);
                    } else if (waze) {
                        abriuApp = abrirRotaWaze(lat, lng);
                    }
                }

                if (!abriuApp) {
                    // Locale.ENGLISH keeps a dot as the decimal separator, so -23.5 becomes
                    // "geo:0,0?q=-23.500000,…" in every device locale.
                    String map = String.format(Locale.ENGLISH, "geo:0,0?q=%1$f,%2$f", lat, lng);
                    Intent geo = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));

                    try {
                        startActivity(geo);
                    } catch (ActivityNotFoundException e) {
                        Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.nenhumAppMapaInstalado);
                    }
                }
            }
        });


        Button btnCancelar = findViewById(R.id.btnCancelar);
        // Cancelling is offered only when the flag allows it. A null flag hides the button.
        if (solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getPermite_cancelamento_taxista_app()) {

            btnCancelar.setVisibility(View.VISIBLE);
            btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iniciarCancelamento();
                }
            });

        } else {
            btnCancelar.setVisibility(View.GONE);
        }


        btnLigar = findViewById(R.id.btnLigar);

        if (solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getExibir_telefone_passageiro()) {
            btnLigar.setVisibility(View.VISIBLE);

            btnLigar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            // A null phone throws on trim and leaves telefonePassageiro empty, so the button label
            // gets no number suffix.
            try {
                telefonePassageiro = solObj.getTelefone().trim();
            } catch (Exception e) {
            }

            btnLigar.setText(btnLigar.getText() + (Util.ehVazio(telefonePassageiro) ? "" : (" - " + telefonePassageiro)));
            btnLigar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String telefoneCliente = solObj.getTelefone();
                    // The number is stripped to letters and digits before it is checked and
                    // dialled, so "(11) 9999-0000" is dialled as "1199990000". Numbers that fail
                    // the check do nothing.
                    if (Util.validarTelefone(Util.apenasAlfanumericos(telefoneCliente))) {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Watches call state so the OFFHOOK that follows this intent can be
                        // matched to the appVaiLigar flag. The one listener is replaced on each tap
                        // and removed in onDestroy.
                        telephonyManager.listen(endCallListener, PhoneStateListener.LISTEN_CALL_STATE);
                        Uri ligar = Uri.parse("tel:" + Util.apenasAlfanumericos(telefoneCliente));
                        Intent callIntent = new Intent(Intent.ACTION_VIEW, ligar);
                        appVaiLigar = true;
                        startActivity(callIntent);
                    }
                }
            });
        } else {
            btnLigar.setVisibility(View.GONE);
        }

        txtRegistro = findViewById(R.id.txtRegistro);
        seekRegistro = findViewById(R.id.seekRegistro);
        // On platforms older than Ice Cream Sandwich, the thumb offset is set by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            seekRegistro.setThumbOffset(8);
        }
        seekRegistro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        // Swipe-to-confirm control for the next ride step. Crossing 75% fires mudarEstadoCorrida
        // once per drag; hasChangedState blocks repeat firing until the finger lifts, and lifting
        // always snaps the slider back to zero.
        seekRegistro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            boolean hasChangedState = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekRegistro.setProgress(0);
                hasChangedState = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 75) {
                    if (!hasChangedState) {
                        hasChangedState = true;

                        mudarEstadoCorrida();

                        // Colocar para zero apos 1 segundo
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                seekRegistro.setProgress(0);
                            }
                        }, 1000);
                    }
                }
            }
        });


        btnFichaTecnica = findViewById(R.id.btnFichaTecnica);
        btnFichaTecnica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(DetalhesCorridaActivity.this, FichaTecnicaActivity.class);
                it.putExtra(FichaTecnicaActivity.INTENT_SOLICITACAO_ID, solObj.getSolicitacaoID());
                startActivity(it);
            }
        });

        // The technical-sheet button is wired regardless but shown only when the flag enables it.
        // A null flag hides it.
        if (solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getExibirFichaTecnica()) {
            btnFichaTecnica.setVisibility(View.VISIBLE);
        } else {
            btnFichaTecnica.setVisibility(View.GONE);
        }

        btnMensagem = findViewById(R.id.btnMensagem);
        btnMensagem.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        btnMensagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a known phone or in-app passenger messaging, the driver chooses a
                // recipient. Otherwise the message goes straight to the dispatch center.
                if (!Util.ehVazio(telefonePassageiro) || solObj.getPermite_mensagem_cliente()) {
                    perguntarDestinatarioMsg();
                } else {
                    buscarConversaPrivativa(CONVERSA_CENTRAL);
                }
            }
        });

        TextView txtNome = findViewById(R.id.txtNome);

        // Uses the Brazilian locale for upper-casing so accented names convert the same way on
        // every device.
        txtNome.setText(solObj.getNome().toUpperCase(Util.getBrasilLocale()));

        ImageView imgAppDetalhe = findViewById(R.id.imgAppDetalheCorrida);
        if (solObj.getSolicitacao_via_app()) {
            imgAppDetalhe.setVisibility(View.VISIBLE);
        } else {
            imgAppDetalhe.setVisibility(View.GONE);
        }


        // A null ride count hides the whole row instead of showing zero.
        if (solObj.getQuantidade_corridas_passageiro() != null) {
            TextView txtQtdCorridas = findViewById(R.id.txtQtdCorridas);
            txtQtdCorridas.setText(getString(R.string.qtd_corridas_passageiro, solObj.getQuantidade_corridas_passageiro()));
        } else {
            findViewById(R.id.layQtdCorridas).setVisibility(View.GONE);
        }

        TextView txtNumOC = findViewById(R.id.txtNumOS);
        txtNumOC.setText(solObj.getSolicitacao().getId());

        TextView txtEndereco = findViewById(R.id.txtEndereco);

        // Builds "nickname, address, complement - district", skipping empty parts. For example
        // "Rua A, 10", complement "Apto 2", district "Centro" and nickname "Casa" give "Casa, Rua
        // A, 10, Apto 2 - Centro". mostrarEnderecoRelevante may later replace this text.
        String enderecoCompleto = solObj.getEndereco().getEndereco();
        if (!Util.ehVazio(solObj.getEndereco().getComplemento())) {
            enderecoCompleto += ", " + solObj.getEndereco().getComplemento();
        }

        if (!Util.ehVazio(solObj.getEndereco().getBairro())) {
            enderecoCompleto += " - " + solObj.getEndereco().getBairro();
        }

        if (!Util.ehVazio(solObj.getEndereco().getApelido_partida())) {
            enderecoCompleto = solObj.getEndereco().getApelido_partida() + ", " + enderecoCompleto;
        }

        txtEndereco.setText(enderecoCompleto);

        View layNota = findViewById(R.id.layNota);
        String observacao_passageiro = solObj.getAviso_taxista();

        if (Util.ehVazio(observacao_passageiro)) {
            layNota.setVisibility(View.GONE);
        } else {
            TextView txtObs = findViewById(R.id.txtNota);
            txtObs.setText(observacao_passageiro);
            layNota.setVisibility(View.VISIBLE);
        }

        // Called here and again after each status change, because the payment type may be hidden
        // until the ride is in progress.
        mostrarTipoPagamento();


        View layObservacao = findViewById(R.id.layObservacao);
        String observacao = solObj.getEndereco().getObservacao();

        if (Util.ehVazio(observacao)) {
            layObservacao.setVisibility(View.GONE);
        } else {
            TextView txtObs = findViewById(R.id.txtObs);
            txtObs.setText(observacao);
            layObservacao.setVisibility(View.VISIBLE);
        }

        View layRefPartida = findViewById(R.id.layRefPartida);
        String referenciaPartida = solObj.getReferencia_partida();

        if (Util.ehVazio(referenciaPartida)) {
            layRefPartida.setVisibility(View.GONE);
        } else {
            TextView txtRefPartida = findViewById(R.id.txtRefPartida);
            txtRefPartida.setText(referenciaPartida);
            layRefPartida.setVisibility(View.VISIBLE);
        }

        // The scroll container is made visible only after every field is filled, so no half-bound
        // layout is shown.
        findViewById(R.id.scroll).setVisibility(View.VISIBLE);
    }

    /**
     * The slider entry point, with the distance and duration warnings turned on.
     */
    private void mudarEstadoCorrida() {
        mudarEstadoCorrida(false);
    }

    /**
     * Works out the next registration step from the stored ride and either asks the driver to
     * confirm, finishes the ride, or sends the step to the server. The confirm dialogs call back
     * in with ignorarAvisos true, so a confirmed warning is not shown again.
     */
    private void mudarEstadoCorrida(boolean ignorarAvisos) {
        // Garantindo que o objeto esteja sempre atualizado.
        solObj = SolicitacaoSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        taxiObj = TaxiSetupObj.carregar(this);

        RegistrarEventoCorridaTaxistaObj obj = new RegistrarEventoCorridaTaxistaObj();

        obj.setUser_id(configObj.getToken());
        obj.setId(solObj.getSolicitacaoID());
        obj.setTaxista_id(taxiObj.getTaxistaID());

        // An empty next step means the stored state has no further action, so the screen is
        // re-contextualized instead of sending anything.
        String proximoRegistro = RegistroCorridaEnum.getProximoRegistroTaxista(solObj);
        if (!Util.ehVazio(proximoRegistro)) {
            obj.setRegistro(proximoRegistro);
        } else {
            // Nao ha proximo registro: recontextualiza o app
            recontextualizarApp();
            return;
        }

        // The current position is taken once and used for both distance warnings.
        GPSDataObj location = locRet.getCurrentGPSData();

        if (!ignorarAvisos &&
                RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(proximoRegistro)) {

            // Both the pickup check and the destination check warn past 200 m. The pickup check is
            // skipped when the client id is "1".
            double distanciaMetros = Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco().getLng(), location.getLongitude(), solObj.getEndereco().getLat(), location.getLatitude());
            if (!"1".equals(solObj.getClienteID()) && distanciaMetros > 200) {
                Util.showMessage(DetalhesCorridaActivity.this, getString(R.string.aviso), 0, "Detectamos que você está distante do endereço solicitado pelo passageiro, deseja iniciar a corrida mesmo assim?", false, getString(R.string.iniciarCorrida), (s, serializable) -> mudarEstadoCorrida(true), getString(R.string.voltar), null);
                return;
            }

        } else if (!ignorarAvisos &&
                RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(proximoRegistro)) {

            // The destination-distance warning wins over the short-duration one. Without a desired
            // destination, any ride that began less than 4 whole minutes ago triggers the
            // short-ride warning.
            String mensagem = null;
            if (!Util.ehVazio(solObj.getEndereco().getEnderecoDesejado())) {
                double distanciaMetros = Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco().getLngDesejado(), location.getLongitude(), solObj.getEndereco().getLatDesejado(), location.getLatitude());
                if (distanciaMetros > 200) {
                    mensagem = "Detectamos que você está distante do endereço escolhido pelo passageiro. Deseja mesmo finalizar a corrida?";
                } else if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - inicioCorridaMillis) < 1) {
                    mensagem = "Esta corrida durou menos de " + 4 + " minuto. Tem certeza que deseja finalizar?";
                }
            } else if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - inicioCorridaMillis) < 4) {
                mensagem = "Esta corrida durou menos de " + 4 + " minutos. Tem certeza que deseja finalizar?";
            }

            // Any warning stops here. Nothing is sent until the driver confirms.
            if (!Util.ehVazio(mensagem)) {
                Util.showMessage(DetalhesCorridaActivity.this, getString(R.string.aviso), 0, mensagem, false, getString(R.string.finalizarCorrida), (s, serializable) -> mudarEstadoCorrida(true), getString(R.string.voltar), null);
                return;
            }
        }

        // The passenger-left step is not sent through registroService from here. It stops the
        // route recording and ends the ride through the fare panel or through the finish request.
        if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(proximoRegistro)) {

            // Calulando Taximetro
            finalizarGravadorTrajeto();

            // The fare panel opens when the ride requires a value, already has a pre-calculated
            // value, or uses a virtual meter. Otherwise the ride is finished with no amounts.
            if (solObj.getRequerValor() ||
                    !Util.ehVazio(solObj.getValor_corrida()) ||
                    (
                            solObj.getBandeira_chamada() != null &&
                                    solObj.getBandeira_chamada().isTaximetroVirtual()
                    )
            ) {
                // Exibe tela de "Valor da Corrida"
                setValorCorrida();
            } else {
                finalizarCorrida();
            }
        } else {
            // Marks a request in flight so contextualizarAmbiente keeps the screen until the
            // registration callback clears it.
            mudandoStatus = true;
            registroService.enviar(obj);

            // Refreshed right after sending, before the reply, so the address and payment rows
            // follow the locally stored status.
            mostrarEnderecoRelevante();
            mostrarTipoPagamento();
        }
    }


    /**
     * Builds the recipient dialog. The passenger button opens the in-app chat when allowed.
     * Otherwise it swaps the buttons for a list of SMS templates, and choosing one opens the SMS
     * app with the filled text.
     */
    @SuppressLint("InflateParams")
    protected void perguntarDestinatarioMsg() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.escolher_sms_msg, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog alerta = alertDialog.create();

        final TextView txtTitle = dialogLayout.findViewById(R.id.txtTitle);
        final ListView list = dialogLayout.findViewById(R.id.list);
        list.setVisibility(View.GONE);

        final Button btnPassageiro = dialogLayout.findViewById(R.id.btnPassageiro);
        btnPassageiro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

        // The label tells the driver whether the passenger option is an in-app chat or an SMS.
        if (solObj.getPermite_mensagem_cliente()) {
            btnPassageiro.setText(R.string.passageiro);
        } else {
            btnPassageiro.setText(R.string.sms_passageiro);
        }

        Button btnCancelar = dialogLayout.findViewById(R.id.btnCancelar);
        btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        Button btnCentral = dialogLayout.findViewById(R.id.btnCentral);
        btnCentral.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        btnCentral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta.dismiss();
                buscarConversaPrivativa(CONVERSA_CENTRAL);
            }
        });

        btnPassageiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (solObj.getPermite_mensagem_cliente()) {
                    alerta.dismiss();
                    buscarConversaPrivativa(CONVERSA_PASSAGEIRO);
                } else {
                    list.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_up));
                    btnPassageiro.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
                    btnPassageiro.setVisibility(View.GONE);
                    btnCentral.setVisibility(View.GONE);
                    btnCentral.setAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
                    list.setVisibility(View.VISIBLE);
                    txtTitle.setText(R.string.escolha_msg_sms);

                    escolherSMSMensagem();
                }
            }

            // The template set depends on the vehicle type (motorcycle, executive car, or taxi by
            // default).
            private void escolherSMSMensagem() {
                Context context = getBaseContext();
                int stringArrayResId;
                if (Util.isMotoTaxi(context)) {
                    stringArrayResId = R.array.sms_msg_array_moto;
                } else if (Util.isTaxiExecutivo(context)) {
                    stringArrayResId = R.array.sms_msg_array_carro;
                } else {
                    stringArrayResId = R.array.sms_msg_array_taxi;
                }
                final String[] arraySMSMsgs = getResources().getStringArray(stringArrayResId);
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(DetalhesCorridaActivity.this, android.R.layout.simple_list_item_1, arraySMSMsgs);
                list.setAdapter(adapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        alerta.dismiss();
                        // The text sent is "template - " + model label + model + "; " + plate
                        // label + plate, so the passenger can identify the car.
                        String mensagem = arraySMSMsgs[position] + " - "
                                + getResources().getString(R.string.modelo) + taxiObj.getModelo() + "; "
                                + getResources().getString(R.string.placa) + taxiObj.getPlaca();
                        Toast.makeText(DetalhesCorridaActivity.this, R.string.enviando_sms, Toast.LENGTH_SHORT).show();

                        // Uses the stored passenger phone, which may be empty when the phone is
                        // not shown but SMS is still reached.
                        Uri sendLabel = Uri.parse("smsto:" + telefonePassageiro);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, sendLabel);
                        sendIntent.putExtra("sms_body", mensagem);
                        startActivity(sendIntent);
                    }
                });
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alerta.dismiss();
            }
        });

        // The dialog is shown only while the activity is running, so late calls do nothing.
        if (Util.isRunning(this)) {
            alerta.show();
        }
    }

    /**
     * Passenger chats open MensagensActivity without a conversation extra. Dispatch chats first
     * fetch the driver's conversation list and open the first non-group conversation found.
     */
    protected void buscarConversaPrivativa(int destinatario) {
        if (destinatario == CONVERSA_PASSAGEIRO) {
            Intent intent = new Intent(DetalhesCorridaActivity.this, MensagensActivity.class);
            intent.putExtra("br.com.solnevik.drivermachine.message_chat_push", Boolean.FALSE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else {
            // Created once and reused. Its callback always picks the dispatch conversation,
            // whoever asked.
            if (listaConversasService == null) {
                listaConversasService = new ListaConversasService(this, new ICallback() {

                    @Override
                    public void callback(String msgErro, Serializable objResponse) {
                        boolean sucesso = true;
                        if (objResponse != null) {
                            ListaConversasObj obj = (ListaConversasObj) objResponse;
                            if (obj.isSuccess()) {
                                Conversa[] response = obj.getResponse();

                                Conversa central = null;

                                // Only the first non-group conversation is used. An empty list
                                // leaves central null and shows the not-available message.
                                for (Conversa c : response) {
                                    if (!c.isGrupo()) {
                                        central = c;
                                        break;
                                    }
                                }

                                if (central != null) {
                                    Intent intent = new Intent(DetalhesCorridaActivity.this, MensagensActivity.class);
                                    intent.putExtra("br.com.solnevik.drivermachine", central);
                                    intent.putExtra("br.com.solnevik.drivermachine.message_chat_push", Boolean.FALSE);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(intent);
                                } else {
                                    sucesso = false;
                                    Util.showMessageAviso(DetalhesCorridaActivity.this, getResources().getString(R.string.conversaPrivativaNaoDisponivel));
                                }
                            } else {
                                sucesso = false;
                            }
                        } else {
                            sucesso = false;
                        }

                        // A server error text is shown only on failure. The not-found case has
                        // already shown its own message.
                        if (!sucesso && !Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                        }
                    }
                });
            }

            ListaConversasObj objList = new ListaConversasObj();
            objList.setTaxista_id(taxiObj.getTaxistaID());

            listaConversasService.setShowProgress(true);
            listaConversasService.enviar(objList);
        }
    }

    /**
     * The estimate to the passenger is shown only before pickup (empty status or ACEITO). It is
     * hidden with INVISIBLE, which keeps its layout space.
     */
    private void mostrarDistancia() {
        if (Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus()) ||
                StatusSolicitacaoEnum.ACEITO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            apresentarDistanciaTempo(solObj.getEstimativaKmPassageiro(), solObj.getEstimativaSegundosPassageiro());
        } else {
            // No caso de já estar com o passageiro não mostra nada.
            findViewById(R.id.layDistanciaPassageiro).setVisibility(View.INVISIBLE);
        }
    }

    private void setValorCorrida() {
        View layValorCorrida = findViewById(R.id.layValorCorrida);
        // The panel is built once. Another call while it is visible, for example from a later
        // onResume, returns without recomputing the values or rebinding listeners.
        if (layValorCorrida.getVisibility() == View.VISIBLE) {
            return;
        }

        txtSiglaMoeda = findViewById(R.id.txtSiglaMoeda);

        txtDescontoPerc = findViewById(R.id.txtDescontoPerc);
        txtDescontoValue = findViewById(R.id.txtDescontoValue);

        txtTrajetoValue = findViewById(R.id.txtTrajetoValue);

        txtCupomInfo = findViewById(R.id.txtCupomInfo);
        txtCupomValue = findViewById(R.id.txtCupomValue);

        txtValorTotalLabel = findViewById(R.id.txtValorTotalLabel);
        txtValorTotalValue = findViewById(R.id.txtValorTotalValue);

        txtValorTaximetro = findViewById(R.id.txtValorTaximetro);
        txtValorTaximetroValue = findViewById(R.id.txtValorTaximetroValue);

        txtAdicional = findViewById(R.id.txtAdicional);
        txtAdicionalValue = findViewById(R.id.txtAdicionalValue);

        scrollValoresAdicionais = findViewById(R.id.scrollValoresAdicionais);

        layDesconto = findViewById(R.id.layDesconto);
        layTrajeto = findViewById(R.id.layTrajeto);
        layCupom = findViewById(R.id.layCupom);
        layValorTaximetro = findViewById(R.id.layValorTaximetro);
        layValorInput = findViewById(R.id.layValorInput);
        layAddObservacao = findViewById(R.id.layAddObservacao);
        layValorTotal = findViewById(R.id.layValorTotal);
        layAlertaDesconto = findViewById(R.id.layAlertaDesconto);
        layAdicional = findViewById(R.id.layAdicional);

        layValorCorridaTaximetro = findViewById(R.id.incValorCorrida);
        layScrollValoresAdicionais = findViewById(R.id.layScrollValoresAdicionais);
        layValoresAdicionais = findViewById(R.id.layValoresAdicionais);

        imgAdicionalDetalhes = findViewById(R.id.imgAdicionalDetalhes);

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One row per extra-charge item, cleared first so rebuilding never duplicates rows. A null
        // detail array leaves the list empty.
        layValoresAdicionais.removeAllViews();
        if (solObj.getSolicitacaoValorDetalhe() != null) {
            for (DetalhesCorridaJson.SolicitacaoValorDetalhe detalhe : solObj.getSolicitacaoValorDetalhe()) {
                View view = inflator.inflate(R.layout.valor_detalhes_corrida_row, null);
                ((TextView) view.findViewById(R.id.txtDetalheLabel)).setText(detalhe.getNome());
                ((TextView) view.findViewById(R.id.txtDetalheValue)).setText(Util.formatarMoeda(detalhe.getValor(), configTaxistaObj.getSiglaMoeda()));
                layValoresAdicionais.addView(view);
            }
        }

        layScrollValoresAdicionais.setVisibility(View.GONE);
        layAdicional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (valoresAdicionaisVisivel) {
                    valoresAdicionaisVisivel = false;
                    layScrollValoresAdicionais.setVisibility(View.GONE);
                    imgAdicionalDetalhes.animate().rotation(0).start();
                } else {
                    valoresAdicionaisVisivel = true;
                    layScrollValoresAdicionais.setVisibility(View.VISIBLE);
                    imgAdicionalDetalhes.animate().rotation(-180).start();
                }
            }
        });

        // The notes field starts hidden. The button reveals it, focuses it and opens the keyboard
        // 50 ms later, once the field can take input.
        btnAddObservacao = findViewById(R.id.btnAddObservacao);
        btnAddObservacao.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

        btnAddObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layAddObservacao.setVisibility(View.VISIBLE);
                btnAddObservacao.setVisibility(View.GONE);
                edtObservacao.requestFocus();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
                    }
                }, 50);

            }
        });

        btnOk = findViewById(R.id.btnEnviarValor);
        btnOk.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        edtValorCorrida = findViewById(R.id.edtValorCorrida);
        // The mask watcher is added before the parsing watcher below, so on each edit the mask
        // runs first and the parser reads masked text.
        edtValorCorrida.addTextChangedListener(EditTextMask.insert(edtValorCorrida, 2));

        edtObservacao = findViewById(R.id.edtObservacao);

        edtValorCorrida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is made non-focusable when a route deviation is applied. Tapping it
                // then offers to drop the deviation so the driver can type a value.
                if (!edtValorCorrida.isFocusable() && exibeDiferencaTrajeto) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetalhesCorridaActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(R.string.aviso);
                    builder.setMessage(R.string.alerta_alterar_valor_com_variacao);

                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exibeDiferencaTrajeto = false;
                            diferencaTrajeto = 0;
                            layTrajeto.setVisibility(View.GONE);

                            edtValorCorrida.setFocusable(true);
                            edtValorCorrida.setFocusableInTouchMode(true);
                            edtValorCorrida.requestFocus();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
                                }
                            }, 500);

                            // Recalculates from the original input with the deviation now zero, so
                            // the total returns to the undeviated fare.
                            updateValoresFimCorrida(valor_corrida_input);
                        }
                    });

                    builder.setNegativeButton("Não", null);

                    builder.show();
                }
            }
        });

        edtValorCorrida.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valorTexto = edtValorCorrida.getText().toString().trim();

                // Turns Brazilian notation into a parseable number: "1.234,56" becomes "1234.56".
                valorTexto = valorTexto.replace(".", "").replace(",", ".");

                if (Util.ehVazio(valorTexto)) {
                    return;
                }

                double valorDigitado = Double.parseDouble(valorTexto);

                // The 0.01 check stops a loop. updateValoresFimCorrida writes the formatted base
                // back into this field, and parsing that text gives the same base, so no second
                // update starts.
                if (Math.abs(valor_corrida_cheio - valorDigitado) > 0.01) {
                    updateValoresFimCorrida(valorDigitado);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each breakdown row is shown only when the ride has that kind of adjustment.
        layDesconto.setVisibility(solObj.temDesconto() ? View.VISIBLE : View.GONE);

        layCupom.setVisibility(solObj.temCupom() ? View.VISIBLE : View.GONE);

        layAdicional.setVisibility(solObj.temValorAdicional() ? View.VISIBLE : View.GONE);

        // The label says whether the base is a pre-calculated value or a meter reading.
        if (!Util.ehVazio(solObj.getValor_corrida())) {
            txtValorTaximetro.setText(R.string.valor_precalculado);
        } else {
            txtValorTaximetro.setText(R.string.valor_taximetro);
        }

        // All amounts restart from zero because the panel can be rebuilt after a restart with new
        // timing data.
        valor_corrida_input = 0;
        valor_corrida_final = 0;

        diferencaDesconto = 0;
        diferencaCupom = 0;
        diferencaTrajeto = 0;


        TrajetoCorrida trajetoCorridaPuro = trajetoManager.getTrajetoEmAndamento();
        double distanciaPercorrida = trajetoCorridaPuro.getDistanciaPercorrida();
        int tempoParado = trajetoCorridaPuro.getTempoParado();

        // Ride time is taken from the stored start and end. Durations go into the fare formula as
        // whole minutes and stopped time as whole minutes from seconds, so 89 seconds count as 1.
        long diferencaMillis = finalCorridaMillis - inicioCorridaMillis;

        float valorCalculadoTaximetro = (float) Util.calcularValorCorrida(distanciaPercorrida,
                TimeUnit.MILLISECONDS.toMinutes(diferencaMillis),
                TimeUnit.SECONDS.toMinutes(tempoParado),
                solObj.getTarifaCategoria());
        Crashlytics.log("valor_calculado_taximetro_virtual = " + valorCalculadoTaximetro);

        // Teto: valor considerando 2000 m percorridos por minuto de corrida
        float valorCalculadoTaximetroTeto = (float) Util.calcularValorCorrida(TimeUnit.MILLISECONDS.toMinutes(diferencaMillis) * 2000l,
                TimeUnit.MILLISECONDS.toMinutes(diferencaMillis),
                0,
                solObj.getTarifaCategoria());

        valorTaximetroReajustado = false;
        // A distance too high for the elapsed time triggers the fallback. For 10 minutes, the fare
        // becomes the one for 6670 m, and the case is logged with the timing, distance and encoded
        // route.
        if (valorCalculadoTaximetro > valorCalculadoTaximetroTeto) {
            valorTaximetroReajustado = true;

            // Valor reajustado considerando 667 m percorridos por minuto de corrida
            float valorReajustado = (float) Util.calcularValorCorrida(TimeUnit.MILLISECONDS.toMinutes(diferencaMillis) * 667l,
                    TimeUnit.MILLISECONDS.toMinutes(diferencaMillis),
                    0,
                    solObj.getTarifaCategoria());

            Crashlytics.setDouble("duracao_taximetro_virtual", TimeUnit.MILLISECONDS.toMinutes(diferencaMillis));
            Crashlytics.setDouble("tempo_parado_taximetro_virtual", TimeUnit.SECONDS.toMinutes(tempoParado));
            Crashlytics.setDouble("distancia_taximetro_virtual", distanciaPercorrida);
            Crashlytics.setFloat("valor_calculado_taximetro_virtual", valorCalculadoTaximetro);

            try {
                Crashlytics.setString("trajeto_polyline", trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO));
            } catch (Exception e) {
            }

            Crashlytics.logException(new Exception("Erro Cálculo Corrida: Valor muito alto"));

            valorCalculadoTaximetro = valorReajustado;
        }

        // Variação da corrida de acordo com a regra da bandeira
        if (!Util.ehVazio(solObj.getValor_corrida()) && solObj.isPreCalculadoVariavel()) {
            // The reference is the charged pre-calculated value when there is no discount or
            // coupon, and the full value before reductions when there is one.
            float valorPreCalculado = Float.parseFloat((!solObj.temDesconto() && !solObj.temCupom()) ? solObj.getValor_corrida() : solObj.getValor_corrida_integral());

            // Obter o percentual de tolerancia de variacao do pre calculado
            float percentualPermitido = solObj.getBandeira_chamada().getPercentual_variacao_recalculo_corrida_maior();
            if (valorCalculadoTaximetro < valorPreCalculado) {
                percentualPermitido = solObj.getBandeira_chamada().getPercentual_variacao_recalculo_corrida_menor();
            }

            // Caso esteja fora do range, exibir variacao do valor
            if (!valorTaximetroReajustado &&
                    (valorPreCalculado <= 0.01 ||
                            Math.abs((valorCalculadoTaximetro - valorPreCalculado) / valorPreCalculado) > percentualPermitido / 100)) {

                exibeDiferencaTrajeto = true;
                // The field stays clickable but not focusable, so a tap reaches the click listener
                // that offers to drop the deviation.
                edtValorCorrida.setClickable(true);

                diferencaTrajeto = (valorCalculadoTaximetro - valorPreCalculado);
                edtValorCorrida.setFocusable(false);
            }
        }


        // Cenarios de exibicao de campo para taxista indicar o valor
        if (Util.ehVazio(solObj.getValor_corrida()) && (!solObj.getBandeira_chamada().isTaximetroVirtual() ||
                !solObj.hasTarifaCategoria()) || solObj.getBandeira_chamada().getPermite_alterar_valor_pre()) {
            // Se nao tem pre calculo nem taximetro virtual com tarifa,
            // ou se permite alterar valor do pre setado.
            if ((Util.ehVazio(solObj.getValor_corrida()) ||
                    solObj.getBandeira_chamada().getPermite_alterar_valor_pre()) &&
                    !solObj.temCupom() && !solObj.temDesconto() && !exibeDiferencaTrajeto &&
                    !solObj.temValorAdicional()) {

                // When the typed value is the only amount, with no discount, coupon, deviation or
                // extras, the total row would repeat it and is hidden.
                layValorTotal.setVisibility(View.GONE);
            }
        } else {
            // Display-only mode hides the input and shows the base as text. The base row itself is
            // hidden when nothing is subtracted from it.
            layValorInput.setVisibility(View.GONE);
            txtValorTaximetroValue.setVisibility(View.VISIBLE);

            if (!solObj.temCupom() && !solObj.temDesconto() && !exibeDiferencaTrajeto) {
                layValorTaximetro.setVisibility(View.GONE);
            }
        }

        layTrajeto.setVisibility(exibeDiferencaTrajeto ? View.VISIBLE : View.GONE);


        // A pre-calculated ride starts from server values. With a discount or coupon, the full
        // value is the base and the reductions come from the ride.
        if (!Util.ehVazio(solObj.getValor_corrida())) {
            valor_corrida_final = Double.parseDouble(solObj.getValor_corrida());

            if (solObj.temDesconto() || solObj.temCupom()) {
                valor_corrida_input = Double.parseDouble(solObj.getValor_corrida_integral());

                if (solObj.temDesconto()) {
                    diferencaDesconto = Double.parseDouble(solObj.getValor_desconto());
                }

                if (solObj.temCupom()) {
                    diferencaCupom = Double.parseDouble(solObj.getValor_cupom());
                }
            } else {
                valor_corrida_input = valor_corrida_final;
            }
        } else {

            if (solObj.getBandeira_chamada().isTaximetroVirtual() && solObj.hasTarifaCategoria()) {

                // A missing or reversed time range is logged and the method returns before the
                // panel is made visible, so the next contextualizarAmbiente call can try again.
                if (finalCorridaMillis == 0 ||
                        inicioCorridaMillis == 0 ||
                        finalCorridaMillis < inicioCorridaMillis) {
                    Crashlytics.setLong("inicioCorridaMillis-final", inicioCorridaMillis);
                    Crashlytics.setLong("finalCorridaMillis-final", finalCorridaMillis);
                    Crashlytics.logException(new Exception("Erro Cálculo Corrida: Duração inválida"));
                    return;
                }

                // With a deviation, the base stays at the pre-calculated full value and the
                // deviation carries the difference.
                if (exibeDiferencaTrajeto) {
                    valor_corrida_input = Double.parseDouble(solObj.getValor_corrida_integral());
                    valor_corrida_final = valorCalculadoTaximetro;
                } else {
                    valor_corrida_final = valorCalculadoTaximetro;
                    valor_corrida_input = valorCalculadoTaximetro;
                }

            }
        }

        // The currency label's measured width, at least 40 px, becomes the left padding so typed
        // digits never sit under the symbol.
        final String siglaMoeda = ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaMoeda();
        txtSiglaMoeda.setText(siglaMoeda);
        txtSiglaMoeda.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        edtValorCorrida.setPadding(Math.max(40, txtSiglaMoeda.getMeasuredWidth()), edtValorCorrida.getPaddingTop(), edtValorCorrida.getPaddingRight(), edtValorCorrida.getPaddingBottom());

        // Fills every label and the input field from the base chosen above.
        updateValoresFimCorrida(valor_corrida_input);

        btnOk.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Ignored once the ride has no status or is already cancelled or finished, so a
                // late tap sends nothing.
                if (Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus()) ||
                        StatusSolicitacaoEnum.CANCELADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()) ||
                        StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
                    return;
                }

                observacao = edtObservacao.getText().toString();

                // Only when the driver could set the value: the field text is written back trimmed
                // and the caret is kept within its length.
                if ((solObj.getBandeira_chamada().getPermite_alterar_valor_pre() ||
                        Util.ehVazio(solObj.getValor_corrida()))
                ) {

                    String s = edtValorCorrida.getText().toString().trim();
                    int index = edtValorCorrida.getSelectionEnd();

                    edtValorCorrida.setText(s);
                    txtValorTaximetroValue.setText(siglaMoeda + " " + s);

                    edtValorCorrida.setSelection(Math.min(index, s.length()));


                    // A base below 0.01 sends nothing and the panel stays open.
                    if (valor_corrida_cheio < 0.01) {
                        return;
                    }

                    // Without a configured threshold the default is 3.2. Otherwise the configured
                    // text is reduced to its digits and divided by 100, so digits "500" give 5.0.
                    // Text that fails to parse keeps the default.
                    String valorConfirmacao = Util.getValorConfirmacao(DetalhesCorridaActivity.this);
                    Double valorConfirmacaoFinal = 3.2;

                    if (!Util.ehVazio(valorConfirmacao)) {
                        try {
                            String valor = Util.extractOnlyNumbers(valorConfirmacao);
                            valorConfirmacaoFinal = Double.parseDouble(valor) / 100d;
                        } catch (Exception e) {
                        }
                    }

                    // Typed amounts at or under the threshold need confirmation. Rides with a
                    // pre-calculated value skip this check.
                    if (valor_corrida_cheio <= valorConfirmacaoFinal && Util.ehVazio(solObj.getValor_corrida())) {
                        confirmarValor();
                        return;
                    }
                }

                enviarValor();
            }

            // The message shows the final amount, after reductions, in the stored currency. Only
            // "yes" sends it.
            private void confirmarValor() {
                final String siglaMoeda = ConfiguracaoTaxistaSetupObj.carregar(DetalhesCorridaActivity.this).getSiglaMoeda();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DetalhesCorridaActivity.this);
                alertDialog.setTitle(R.string.aviso);
                alertDialog.setMessage(String.format(getResources().getString(R.string.confirmarValorBaixo), Util.formatarMoeda(valor_corrida_final, siglaMoeda)));
                alertDialog.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enviarValor();
                    }
                });
                alertDialog.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }
        });

        // Shown last, so the guard at the top of this method also marks the panel as built.
        layValorCorrida.setVisibility(View.VISIBLE);
    }

    /**
     * Recomputes everything from a base value. The steps run in a fixed order: deviation, then
     * discount, then coupon, then extras, and the coupon is calculated on the already-discounted
     * amount. Example: base 50, deviation 5 gives 55; a value coupon of 60 is capped at 55,
     * leaving 0 before extras.
     */
    protected void updateValoresFimCorrida(double valorNormal) {
        valor_corrida_cheio = valorNormal;
        valor_corrida_final = valor_corrida_cheio + diferencaTrajeto;

        Crashlytics.log("valor_corrida_final = " + valorNormal + " + " + diferencaTrajeto);

        if (solObj.temDesconto()) {
            double valorComDesconto = Util.aplicarDesconto(valor_corrida_final, solObj.getPerc_desconto());
            Crashlytics.log("valorComDesconto = " + valorComDesconto);

            // Regra de desconto que utiliza a categoria.
            if (solObj.getBandeira_chamada() != null &&
                    !solObj.getBandeira_chamada().getDesconto_ignora_valor_minimo()) {

                // Verificar valor_minimo
                if (valorComDesconto < solObj.getTarifaCategoria().getValor_minimo()) {
                    // Discounts respect the category minimum unless the flag ignores it. If the
                    // amount was already below the minimum, no discount applies. Otherwise the
                    // total is raised to the minimum. Example: 20 with minimum 15 discounted to 12
                    // becomes 15, so diferencaDesconto is 5. The alert row appears whenever the
                    // minimum acted.
                    if (valor_corrida_final < solObj.getTarifaCategoria().getValor_minimo()) {
                        valorComDesconto = valor_corrida_final;
                        Crashlytics.log("2) valorComDesconto = " + valorComDesconto);
                    } else {
                        valorComDesconto = solObj.getTarifaCategoria().getValor_minimo();
                        Crashlytics.log("3) valorComDesconto = " + valorComDesconto);
                    }
                    layAlertaDesconto.setVisibility(View.VISIBLE);
                } else {
                    layAlertaDesconto.setVisibility(View.GONE);
                }
            }

            // Kept as a positive difference so it can be shown negated and sent as the discount
            // amount.
            diferencaDesconto = Math.abs(valor_corrida_final - valorComDesconto);
            Crashlytics.log("diferencaDesconto = " + diferencaDesconto);

            valor_corrida_final = valorComDesconto;
            Crashlytics.log("valor_corrida_final = " + valor_corrida_final);
        }

        if (solObj.temCupom()) {
            Crashlytics.log("temCupom = " + solObj.getCupom().getId());

            // A value coupon is capped at the running amount, so the total never goes below zero.
            // Otherwise it is a percentage off the running amount.
            if (DetalhesCorridaJson.TipoCupomEnum.VALOR == solObj.getTipoCupom()) {
                diferencaCupom = Math.min(valor_corrida_final, solObj.getCupom().getValorDesconto().doubleValue());
                Crashlytics.log("cupomValor = " + solObj.getCupom().getValorDesconto());

                valor_corrida_final = valor_corrida_final - diferencaCupom;
            } else {
                double valorComCupom = Util.aplicarDesconto(valor_corrida_final, solObj.getCupom().getPerc_desconto());
                Crashlytics.log("valorComCupom = " + valorComCupom);

                diferencaCupom = Math.abs(valor_corrida_final - valorComCupom);
                valor_corrida_final = valorComCupom;
            }

            Crashlytics.log("valor_corrida_final = " + valor_corrida_final);
        }

        // Extras are added last and are never reduced by a discount or coupon.
        if (solObj.temValorAdicional()) {
            valor_corrida_final = valor_corrida_final + solObj.getValorAdicionalTotal().floatValue();
            Crashlytics.log("solObj.getValorAdicionalTotal = " + solObj.getValorAdicionalTotal());
        }

        final String siglaMoeda = configTaxistaObj.getSiglaMoeda();
        // The field shows the base without a symbol and is rewritten only when its text differs,
        // which keeps the caret where it is during typing.
        final String valorCorridaFormatado = Util.formatarMoeda(valor_corrida_cheio, "");

        if (!edtValorCorrida.getText().toString().trim().equals(valorCorridaFormatado)) {
            edtValorCorrida.setText(valorCorridaFormatado);
        }

        txtValorTaximetroValue.setText(Util.formatarMoeda(valor_corrida_cheio, siglaMoeda));

        edtValorCorrida.setSelection(edtValorCorrida.getText().length());

        // An empty starting value focuses the field and opens the keyboard so the driver types the
        // fare.
        if (edtValorCorrida.isEnabled() && !edtValorCorrida.hasFocus() && valor_corrida_input < 0.01) {
            edtValorCorrida.requestFocus();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
                }
            }, 50);
        }

        if (exibeDiferencaTrajeto) {
            txtTrajetoValue.setText(Util.formatarMoeda(diferencaTrajeto, siglaMoeda));
        }

        if (solObj.temDesconto()) {
            // Reductions are shown as negative amounts. The percentage shows at most two decimals,
            // so 12.5 shows as "12.5".
            txtDescontoValue.setText(Util.formatarMoeda(-1 * diferencaDesconto, siglaMoeda));
            String doubleFormatado = new DecimalFormat("#.##").format(solObj.getPerc_desconto());
            txtDescontoPerc.setText(getString(R.string.valor_off, doubleFormatado));
        }

        if (solObj.temCupom()) {
            txtCupomValue.setText(Util.formatarMoeda(-1 * diferencaCupom, siglaMoeda));
            txtCupomInfo.setText(solObj.getCupom().getCodigo());
        }

        if (solObj.temValorAdicional()) {
            txtAdicionalValue.setText(Util.formatarMoeda(solObj.getValorAdicionalTotal(), siglaMoeda));
        }

        txtValorTotalValue.setText(Util.formatarMoeda(valor_corrida_final, siglaMoeda));
    }

    /**
     * Builds the finish request from the panel amounts. The full value before reductions includes
     * the deviation. Meter fields are sent only when the driver could set the value.
     */
    protected void enviarValor() {
        FinalizarCorridaObj obj = new FinalizarCorridaObj();

        if (solObj.temCupom() || solObj.temDesconto()) {
            if (solObj.temCupom()) {
                obj.getSolicitacao().setValor_cupom(Util.formatValue(String.format("%1$.2f", diferencaCupom)));
            }

            if (solObj.temDesconto()) {
                obj.getSolicitacao().setValor_desconto(Util.formatValue(String.format("%1$.2f", diferencaDesconto)));
            }

            obj.getSolicitacao().setValor_corrida_integral(Util.formatValue(String.format("%1$.2f", valor_corrida_cheio + diferencaTrajeto)));
        }

        if (Util.ehVazio(solObj.getValor_corrida()) || solObj.getBandeira_chamada().getPermite_alterar_valor_pre()) {
            obj.getSolicitacao().setValor_taximetro(Util.formatValue(String.format("%1$.2f", valor_corrida_cheio)));
            // valor_taximetro carries the base as submitted, and valor_taximetro_original carries
            // the starting amount the panel opened with.
            obj.getSolicitacao().setValor_taximetro_original(Util.formatValue(String.format("%1$.2f", valor_corrida_input)));
        }

        // Always sent, as the amount after every adjustment, with two decimals.
        obj.getSolicitacao().setValor_corrida(Util.formatValue(String.format("%1$.2f", valor_corrida_final)));

        if (!Util.ehVazio(observacao)) {
            obj.getSolicitacao().setObservacao_taxista(observacao);
        }

        finalizarCorrida(obj);
    }

    /**
     * Finish without amounts, used when no fare panel is needed.
     */
    protected void finalizarCorrida() {
        FinalizarCorridaObj obj = new FinalizarCorridaObj();
        finalizarCorrida(obj);
    }

    /**
     * Fills the ride ids, both encoded route segments (to pickup and in progress), and durations
     * in whole minutes: pickup leg from accept to start, ride from start to end. It then looks up
     * the destination address from the current position and sends the request from that lookup's
     * callback.
     */
    protected void finalizarCorrida(FinalizarCorridaObj obj) {
        if (solObj == null) {
            solObj = SolicitacaoSetupObj.carregar(this);
        }

        obj.setUser_id(configObj.getToken());
        obj.getSolicitacao().setId(solObj.getSolicitacaoID());
        obj.getSolicitacao().setNumero_autorizacao(null);
        obj.getSolicitacao().setTaxista_id(taxiObj.getTaxistaID());

        obj.getSolicitacao().setTrajeto_passageiro(trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.ACEITO));
        obj.getSolicitacao().setTrajeto_corrida(trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO));

        obj.getSolicitacao().setDuracao_passageiro_taximetro_virtual(TimeUnit.MILLISECONDS.toMinutes(inicioCorridaMillis - aceiteMillis));
        obj.getSolicitacao().setDistancia_passageiro_taximetro_virtual(trajetoManager.getTrajetoAceito().getDistanciaPercorrida());

        obj.getSolicitacao().setDuracao_taximetro_virtual(TimeUnit.MILLISECONDS.toMinutes(finalCorridaMillis - inicioCorridaMillis));
        obj.getSolicitacao().setTempo_parado_taximetro_virtual(TimeUnit.SECONDS.toMinutes(trajetoManager.getTrajetoEmAndamento().getTempoParado()));
        obj.getSolicitacao().setDistancia_taximetro_virtual(trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida());
        obj.getSolicitacao().setValor_taximetro_virtual_reajustado(valorTaximetroReajustado);

        // Every extra-charge item id is listed as paid.
        if (solObj.temValorAdicional()) {
            String[] ids = new String[solObj.getSolicitacaoValorDetalhe().length];
            for (int i = 0; i < solObj.getSolicitacaoValorDetalhe().length; i++) {
                ids[i] = solObj.getSolicitacaoValorDetalhe()[i].getId();
            }

            obj.getSolicitacao().setValor_detalhe_pagos(ids);
        }

        Crashlytics.setString("solicitacao_id", solObj.getSolicitacaoID());
        Crashlytics.setDouble("tempo_parado_taximetro_virtual", TimeUnit.SECONDS.toMinutes(trajetoManager.getTrajetoEmAndamento().getTempoParado()));
        Crashlytics.setDouble("distancia_taximetro_virtual", trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida());

        Crashlytics.setDouble("valor_corrida_cheio", valor_corrida_cheio);
        Crashlytics.setDouble("valor_corrida_input", valor_corrida_input);
        Crashlytics.setDouble("valor_corrida_final", valor_corrida_final);
        try {
            Crashlytics.setString("trajeto_polyline", trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO));
        } catch (Exception e) {
        }
        Crashlytics.setLong("finalCorridaAndamentoMillis", finalCorridaMillis);
        Crashlytics.setLong("inicioCorridaAndamentoMillis", inicioCorridaMillis);

        // Registra valor muito alto quando o campo de valor nao foi exibido ao taxista
        if (layValorInput != null && layValorInput.getVisibility() == View.GONE && valor_corrida_final > 10000) {
            Crashlytics.logException(new Exception("Erro ao obter pollingService para notificar corrida disponível."));
        }


        // The drop-off point is the device position when finishing, not the requested destination.
        GPSDataObj gpsData = locRet.getCurrentGPSData();
        obj.getSolicitacao().setLat_destino(gpsData.getLatitude());
        obj.getSolicitacao().setLng_destino(gpsData.getLongitude());

        // The request is sent even when the lookup returns no address. Only the coordinates are
        // filled then.
        locRet.getEndereco(this, gpsData.getLatitude(), gpsData.getLongitude(), endereco -> {
            if (endereco != null) {
                obj.getSolicitacao().setEndereco_destino(endereco.getLogradouroNumero());
                obj.getSolicitacao().setBairro_destino(endereco.getBairro());
                obj.getSolicitacao().setNome_cidade_destino(endereco.getCidade());
                obj.getSolicitacao().setNome_uf_destino(endereco.getUf());
                obj.getSolicitacao().setCep_destino(endereco.getCep());
            }

            mudandoStatus = true;
            finalizarCorridaService.enviar(obj);
        });

    }

    private void servicoFinalizar() {
        finalizarCorridaService = new FinalizarCorridaService(this, new MyFinalizarStatusCorridaServiceCallback());
    }

    /**
     * Handles the finish reply. A card-in-app ride checks the payment status: paid or pending
     * closes quietly with a sound, while refused or unknown show a message and close after it.
     * Other payment types close at once.
     */
    private class MyFinalizarStatusCorridaServiceCallback implements ICallback {
        @Override
        public void callback(final String msgErro, final Serializable resposta) {
            // Cleared before posting, so a contextualizarAmbiente running meanwhile follows the
            // stored status.
            mudandoStatus = false;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean deuErro = true;

                    if (resposta != null) {
                        FinalizarCorridaObj obj = (FinalizarCorridaObj) resposta;
                        if (obj.isSuccess()) {
                            deuErro = false;
                            if (TipoPagamentoEnum.CARTAO_APP.getSigla().equals(solObj.getTipo_pagamento_tipo())) {
                                String statusPagamento = obj.getResponse().getStatus_pagamento();
                                if (FinalizarCorridaObj.STATUS_PAGAMENTO_PAGO.equals(statusPagamento) ||
                                        FinalizarCorridaObj.STATUS_PAGAMENTO_PENDENTE.equals(statusPagamento)) {
                                    ManagerUtil.playPagamentoRealizado(DetalhesCorridaActivity.this);
                                    encerrarCorrida();
                                } else if (FinalizarCorridaObj.STATUS_PAGAMENTO_RECUSADO.equals(statusPagamento)) {
                                    Util.showMessage(DetalhesCorridaActivity.this, R.string.aviso, 0, R.string.pagamentoCartaoRecusado, (s, serializable) -> encerrarCorrida());
                                } else {
                                    Util.showMessage(DetalhesCorridaActivity.this, R.string.aviso, 0, R.string.erroFinalizacaoCorridaPagamento, (s, serializable) -> encerrarCorrida());
                                }
                            } else {
                                encerrarCorrida();
                            }
                        }
                    }

                    // A failure keeps the screen open for another try. Only replies with an error
                    // text are logged and shown.
                    if (deuErro && !Util.ehVazio(msgErro)) {
                        Crashlytics.logException(new Exception("DetalhesCorridaActivity.servicoFinalizar(): " + msgErro));
                        Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                    }
                }
            });
        }
    }

    /**
     * Registration replies drive the flow. Success saves the new step, merges the server response
     * into the stored ride and updates the screen. Any failure, including an incomplete post,
     * re-contextualizes the app, after a message when one is present.
     */
    private void inicializarRegistroService() {
        registroService = new RegistrarEventoCorridaTaxistaService(this, new ICallbackIncompletePost() {

            @Override
            public void onIncompletePost(Throwable error) {
                recontextualizarApp();
            }

            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                mudandoStatus = false;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean deuErro = true;

                        if (resposta != null) {
                            RegistrarEventoCorridaTaxistaObj obj = (RegistrarEventoCorridaTaxistaObj) resposta;
                            if (obj.isSuccess()) {
                                deuErro = false;

                                // The step is saved before the response is merged, so a restart
                                // resumes from the step the server accepted.
                                RegistroCorridaObj registroObj = new RegistroCorridaObj();
                                registroObj.setRegistro(obj.getRegistro());

                                solObj.setRegistroCorrida(registroObj);
                                solObj.salvarRegistro(DetalhesCorridaActivity.this);

                                solObj.updateFromRegistroCorrida(DetalhesCorridaActivity.this, obj.getResponse());

                                // A passenger-left step confirmed here goes straight to the finish
                                // request, without the fare panel.
                                if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(registroObj.getRegistro())) {
                                    finalizarCorrida();
                                } else {
                                    // Entering in-progress starts the clock and meter.
                                    if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(obj.getResponse().getStatus_solicitacao().getStatus())) {
                                        iniciarGravadorTrajeto();
                                    }

                                    mostrarTextoBotaoRegistro();
                                    mostrarEnderecoRelevante();
                                    mostrarTipoPagamento();
                                }
                            }
                        }

                        if (deuErro) {
                            if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro, (s, serializable) -> recontextualizarApp());
                            } else {
                                recontextualizarApp();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks the ride finished and the driver free in storage, then opens the main screen.
     * requerFinalizacao is read before the status changes and is passed on to force the post-ride
     * flow there.
     */
    private void encerrarCorrida() {
        boolean requerFinalizacao = solObj.getRequerFinalizacao();
        SolicitarTaxiObj.StatusSolicitacaoObj st = solObj.getSolicitacao().getStatusSolicitacao();
        st.setStatus(StatusSolicitacaoEnum.FINALIZADO.getData());
        st.setNome("");
        st.setMensagem_cliente("");
        solObj.getSolicitacao().setStatus_solicitacao(st);
        solObj.salvar(this);

        taxiObj.setStatus(StatusTaxiEnum.LIVRE);
        taxiObj.salvar(this);

        chamarTelaPrincipal(false, requerFinalizacao);
    }

    /**
     * Creates the cancel and reason services once. The reasons are fetched only while not cached,
     * and the reason dialog opens when they arrive.
     */
    private void iniciarCancelamento() {
        if (cancelarService == null) {
            cancelarService = new CancelarCorridaTaxiService(this, new ICallbackIncompletePost() {

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean deuErro = true;

                            if (resposta != null) {
                                DefaultObj obj = (DefaultObj) resposta;
                                if (obj.isSuccess()) {
                                    // Corrida cancelada com sucesso

                                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                                    // The driver is freed and the ride marked cancelled before
                                    // leaving. Its id is added to the rejection list.
                                    taxiObj.salvar(DetalhesCorridaActivity.this);

                                    solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
                                    solObj.salvar(DetalhesCorridaActivity.this);

                                    RejeitarListSetupObj.getInstance().addSolicitacaoID(DetalhesCorridaActivity.this, solObj.getSolicitacaoID());

                                    deuErro = false;

                                    chamarTelaPrincipal(false);
                                } else {
                                    // Not an error path here. Either a server confirmation is
                                    // asked for or the message has already been shown, so the
                                    // shared error check below is skipped.
                                    deuErro = false;

                                    // The server can ask for a confirmation. If the driver
                                    // confirms, the request is sent again with
                                    // confirmouMensagemCancelamento set to true.
                                    if (obj.getValidationErrors() != null && obj.getValidationErrors().length > 0
                                            && "confirmou_mensagem_cancelamento".equals(obj.getValidationErrors()[0].getField())) {
                                        Util.showMessage(DetalhesCorridaActivity.this, getString(R.string.aviso), 0, obj.getValidationErrors()[0].getMessage(), false, getString(R.string.cancelarCorrida), new ICallback() {
                                            @Override
                                            public void callback(String msgErro, Serializable serializable) {
                                                confirmouMensagemCancelamento = true;
                                                cancelarCorrida();
                                            }
                                        }, getString(R.string.voltar), new ICallback() {
                                            @Override
                                            public void callback(String msgErro, Serializable serializable) {
                                                confirmouMensagemCancelamento = false;
                                            }
                                        });
                                        return;
                                    } else {
                                        Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                                    }


                                }
                            }

                            if (deuErro && msgErro != null) {
                                Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                            }
                        }
                    });
                }

                @Override
                public void onIncompletePost(Throwable error) {
                    // An incomplete post returns to the main screen and closes this one.
                    Intent intent = new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DetalhesCorridaActivity.this.startActivity(intent);
                    finish();
                }
            });
        }

        // The cancel service is told not to show its own error messages, because its callback
        // above chooses what to show.
        cancelarService.setShowErrorMessage(false);

        if (motivoCancelamentoService == null) {
            motivoCancelamentoService = new MotivoCancelamentoTaxistaService(
                    this, new ICallback() {

                @Override
                public void callback(final String msgErro, final Serializable objResponse) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (msgErro != null) {
                                Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
                            } else if (objResponse != null) {
                                MotivoCancelamentoObj obj = (MotivoCancelamentoObj) objResponse;

                                if (obj.isSuccess()) {
                                    listaMotivos = obj
                                            .getResponse();

                                    mostrarDialogoCancelamento();
                                }
                            }
                        }
                    });
                }
            });
        }

        // After one successful fetch the cached list is reused for every later dialog.
        if (listaMotivos == null) {
            MotivoCancelamentoObj consultar = new MotivoCancelamentoObj();
            motivoCancelamentoService.enviar(consultar);
        } else {
            mostrarDialogoCancelamento();
        }
    }

    private void mostrarDialogoCancelamento() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(
                R.layout.cancelamento_dialog, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog alerta = alertDialog.create();
        alerta.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson> adapter = new ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson>(
                this, android.R.layout.simple_list_item_single_choice,
                listaMotivos);
        ListView lista = dialogLayout.findViewById(R.id.list);
        lista.setAdapter(adapter);
        lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The previous choice is cleared so OK needs a fresh selection each time the dialog opens.
        motivoEscolhido = null;
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With an ArrayAdapter the row id equals its position, so this indexes the same
                // array the adapter shows.
                motivoEscolhido = listaMotivos[(int) id];
            }
        });

        Button btnOk = dialogLayout.findViewById(R.id.btnOK);
        Button btnCancelar = dialogLayout.findViewById(R.id.btnCancelar);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (motivoEscolhido == null) {
                    return;
                }

                cancelarCorrida();
                alerta.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alerta.dismiss();
            }
        });

        if (Util.isRunning(this)) {
            alerta.show();
        }
    }

    /**
     * Sends the chosen reason and the current confirmation flag. The reply is handled by the
     * callback built in iniciarCancelamento.
     */
    protected void cancelarCorrida() {
        CancelarCorridaTaxiObj obj = new CancelarCorridaTaxiObj();

        obj.setId(solObj.getSolicitacaoID());
        obj.setUser_id(configObj.getToken());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
        obj.setConfirmouMensagemCancelamento(confirmouMensagemCancelamento);

        cancelarService.enviar(obj);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hides any progress indicator of the four services so none stays on screen while the activity
     * is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (listaConversasService != null) {
            listaConversasService.hideProgress();
        }
        if (cancelarService != null) {
            cancelarService.hideProgress();
        }
        if (registroService != null) {
            registroService.hideProgress();
        }
        if (finalizarCorridaService != null) {
            finalizarCorridaService.hideProgress();
        }
    }

    @Override
    public void onDestroy() {
        if (mc != null) {
            mc.removeClientReceiver(this);
        }
        // Stops the ticker and unregisters the call listener before the base teardown.
        taximetroThread.interrupt();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(endCallListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The acceptance time is read once per instance. It is taken from preferences, or recorded
        // as now and saved when missing, so a restart keeps the original value.
        if (aceiteMillis == 0) {
            SharedPreferences settings = getApplicationContext().getSharedPreferences("TRAJETO_CORRIDA", MODE_PRIVATE);
            String backend = Util.getBackendTag(this);
            String prefix = backend == null ? "" : ("_" + backend);

            // Pegar aceiteMillis
            long aceiteSaved = settings.getLong("aceite_corrida_" + prefix + solObj.getSolicitacaoID(), 0);
            // A stored value below 0.1 can only be zero or negative, and is treated as not saved.
            if (aceiteSaved < 0.1) {
                aceiteMillis = System.currentTimeMillis();

                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("aceite_corrida_" + prefix + solObj.getSolicitacaoID(), aceiteMillis);
                editor.commit();
            } else {
                aceiteMillis = aceiteSaved;
            }
        }

        // Back in front, so any external navigation app is no longer open.
        openingExternal = false;
        mc.addClientReceiver(this);
        contextualizarAmbiente();
    }

    /**
     * Matches the screen to the stored ride status. An active ride, or any state while a request
     * is in flight, keeps the screen, resumes the meter, and reopens the fare panel when an end
     * time was saved. A cancelled, finished or empty status returns to the main screen, with the
     * client-cancel alert only for CANCELADO.
     */
    private void contextualizarAmbiente() {
        SolicitarTaxiObj.StatusSolicitacaoObj st = solObj.getSolicitacao().getStatusSolicitacao();

        Util.dlog("CONTEXTUALIZANDO AMBIENTE DETALHE - STATUS = " + st.getStatus());

        boolean zerado = st == null || Util.ehVazio(st.getStatus());

        // Read as mudandoStatus OR (a status exists and it is neither finished nor cancelled).
        if (mudandoStatus ||
                !zerado &&
                        !StatusSolicitacaoEnum.FINALIZADO.getData().equals(st.getStatus()) &&
                        !StatusSolicitacaoEnum.CANCELADO.getData().equals(st.getStatus())) {

            // An in-progress ride with a saved end time means finishing was interrupted. The route
            // is stopped again and the fare panel is rebuilt from the saved times.
            if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
                SharedPreferences settings = getApplicationContext().getSharedPreferences("TRAJETO_CORRIDA", MODE_PRIVATE);
                String backend = Util.getBackendTag(this);
                String prefix = backend == null ? "" : ("_" + backend);

                // Pegar finalCorridaMillis
                long finalCorridaSaved = settings.getLong("final_corrida_" + prefix + solObj.getSolicitacaoID(), 0);
                Crashlytics.setLong("final_corrida_" + prefix + solObj.getSolicitacaoID(), finalCorridaSaved);
                iniciarGravadorTrajeto();

                if (finalCorridaSaved > 0) {
                    trajetoManager.getTrajetoEmAndamento().parar();
                    finalCorridaMillis = finalCorridaSaved;
                    setValorCorrida();
                }
            }

            mostrarTextoBotaoRegistro();
            mostrarEnderecoRelevante();
            mostrarTipoPagamento();
            mostrarDistancia();
        } else {
            if (!zerado) {
                chamarTelaPrincipal(StatusSolicitacaoEnum.CANCELADO.getData().equals(st.getStatus()));
            } else {
                chamarTelaPrincipal(false);
            }
        }
    }

    /**
     * The slider label follows the last step. No step gives "arrived". CHEGADA_AO_LOCAL, or any
     * step other than passenger-entered while not in progress, gives "start ride". Everything else
     * gives "finish ride".
     */
    private void mostrarTextoBotaoRegistro() {
        RegistroCorridaObj registroCorrida = solObj.getRegistroCorrida();

        int idString = R.string.finalizarCorrida;

        if (registroCorrida == null || Util.ehVazio(registroCorrida.getRegistro())) {
            idString = R.string.chegouAoLocal;
        } else if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(registroCorrida.getRegistro()) ||
                (
                        !RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorrida.getRegistro()) &&
                                !StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())
                )) {
            idString = R.string.iniciarCorrida;
        }

        if (idString != 0) {
            txtRegistro.setText(idString);
            seekRegistro.setProgress(0);
        }
    }

    /**
     * In progress, the desired destination is shown in the highlight color. Otherwise, or when
     * there is none, the pickup address is shown in white.
     */
    private void mostrarEnderecoRelevante() {
        TextView txtEndereco = findViewById(R.id.txtEndereco);
        String enderecoMostrar = null;

        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            // Exibir endereco desejado caso tenha
            enderecoMostrar = solObj.getEndereco().getFormatedEnderecoDesejado();
        }

        if (Util.ehVazio(enderecoMostrar)) {
            // Senao exibir endereco de partida
            enderecoMostrar = solObj.getEndereco().getFormatedEnderecoPartida();
            txtEndereco.setTextColor(Color.WHITE);
        } else {
            txtEndereco.setTextColor(Color.parseColor("#FED61E"));
        }

        txtEndereco.setText(enderecoMostrar);
    }

    /**
     * The payment type is shown before boarding only when the ride allows it, and always once in
     * progress. An empty formatted text hides the row.
     */
    private void mostrarTipoPagamento() {
        boolean success = false;
        boolean destacarAoCliente = solObj.getExibirTipoPagamentoAntesEmbarque();
        if (destacarAoCliente || StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            String strFormaPagamento = Util.formatTipoPagamento(solObj.getTipo_pagamento_tipo(), solObj.getEmpresa(), solObj.getPerc_desconto(), this);
            if (strFormaPagamento != null && strFormaPagamento.length() > 0) {
                txtPagamento.setText(strFormaPagamento);

                layPagamento.setVisibility(View.VISIBLE);

                success = true;
            }
        }

        if (!success) {
            layPagamento.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the ride screen. A client cancel is flagged, saved and announced with a sound first,
     * and the stored route for this ride is always cleared.
     */
    protected void chamarTelaPrincipal(boolean cancelPeloCliente, boolean forceFinalizarCadastro) {
        if (cancelPeloCliente) {
            solObj.setCanceladaPeloCliente(true);
            solObj.salvar(this);
            Util.dlog("PASSAGEIRO CANCELOU ----  BRING TO FRONT");
            ManagerUtil.callTaxiSound(this);
        }

        TrajetoManager.getInstance(this).limparTrajeto(solObj.getSolicitacaoID());

        Intent it = new Intent(this, MainTaxistaActivity.class);
        MainTaxistaActivity.setRedirectAutorizacao(this, forceFinalizarCadastro);

        // After a client cancel or an external navigation launch, this activity may be in the
        // background, so the main screen starts as a new task from the application context.
        // Otherwise the stack above it is cleared.
        if (cancelPeloCliente || openingExternal) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(it);
        } else {
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }

        finish();
    }


    protected void chamarTelaPrincipal(boolean cancelPeloCliente) {
        chamarTelaPrincipal(cancelPeloCliente, false);
    }

    /**
     * Takes only ride-status payloads and reports whether it handled the payload. A failed reply
     * or one without an id deletes the stored ride and address and closes after a message.
     */
    @Override
    public boolean notificationCallback(final Object payload) {
        Util.dlog("NOTIFICATION CALLBACK -----------");
        boolean processou = false;

        if (payload instanceof StatusCorridaTaxistaObj) {
            processou = true;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean erro = false;
                    StatusCorridaTaxistaObj obj = (StatusCorridaTaxistaObj) payload;

                    if (!obj.isSuccess()) {
                        erro = true;
                    } else {
                        if (Util.ehVazio(obj.getResponse().getId())) {
                            erro = true;
                        } else {
                            tratarNotificacao(obj.getResponse());
                        }
                    }

                    if (erro) {
                        solObj.getEndereco().apagar(DetalhesCorridaActivity.this);
                        solObj.apagar(DetalhesCorridaActivity.this);
                        Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.solicitacaoInvalida, (s, serializable) -> finish());
                    }
                }
            });
        }

        return processou;
    }

    /**
     * Pushes for another ride id are ignored. A cancel push clears mudandoStatus so
     * contextualizarAmbiente is sure to leave the screen.
     */
    protected void tratarNotificacao(StatusCorridaTaxistaObj.StatusCorridaJson response) {
        if (response.getId().equals(solObj.getSolicitacaoID())) {
            if (response.getStatusSolicitacao_status().equals(StatusSolicitacaoEnum.CANCELADO.getData())) {
                mudandoStatus = false;
            }
            contextualizarAmbiente();
        } else {
            Util.dlog("NOTIFICACAO INVALIDA -----------");
        }
    }

    /**
     * Back is consumed on the first press and tracked. onKeyUp then consumes the release too, so
     * Back never leaves this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            event.startTracking();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking()
                && !event.isCanceled()) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Starts or resumes the clock, shows the meter only for virtual-meter flags without a
     * pre-calculated value, and starts the ticker if it has never run.
     */
    public void iniciarGravadorTrajeto() {
        iniciarRelogio();

        if (layTaximetro != null &&
                Util.ehVazio(solObj.getValor_corrida()) &&
                solObj.getBandeira_chamada() != null &&
                solObj.getBandeira_chamada().isTaximetroVirtual()) {

            layTaximetro.setVisibility(View.VISIBLE);
            updateTaximetro();
        } else {
            layTaximetro.setVisibility(View.GONE);
        }

        // A terminated thread cannot be started again, so after the loop ends the ticker stays
        // stopped for this instance.
        if (!taximetroThread.isAlive() && taximetroThread.getState() != Thread.State.TERMINATED) {
            taximetroThread.start();
        }
    }

    /**
     * Records the end time in memory and preferences and stops route recording. It returns false
     * without recording anything when the ride never started.
     */
    public boolean finalizarGravadorTrajeto() {

        if (inicioCorridaMillis == 0) {
            Crashlytics.logException(new Exception("Corrida que não iniciou sendo finalizada"));
            return false;
        }

        finalCorridaMillis = System.currentTimeMillis();
        Crashlytics.setLong("finalCorridaMillis", finalCorridaMillis);

        SharedPreferences settings = getApplicationContext().getSharedPreferences("TRAJETO_CORRIDA", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String backend = Util.getBackendTag(this);
        editor.putLong("final_corrida_" + (backend == null ? "" : ("_" + backend)) + solObj.getSolicitacaoID(), finalCorridaMillis);
        editor.commit();

        trajetoManager.getTrajetoEmAndamento().parar();

        return true;
    }

    /**
     * Like the acceptance time, the start time is kept from its first recording. A restart reads
     * the saved value, so the clock and fare keep counting from the real start.
     */
    public void iniciarRelogio() {
        if (inicioCorridaMillis == 0) {
            SharedPreferences settings = getApplicationContext().getSharedPreferences("TRAJETO_CORRIDA", MODE_PRIVATE);
            String backend = Util.getBackendTag(this);
            String prefix = backend == null ? "" : ("_" + backend);

            // Pegar inicioCorridaMillis
            long inicioSaved = settings.getLong("inicio_corrida_" + prefix + solObj.getSolicitacaoID(), 0);

            Crashlytics.setLong("inicio_corrida_" + prefix + solObj.getSolicitacaoID(), inicioSaved);

            if (inicioSaved < 0.1) {
                inicioCorridaMillis = System.currentTimeMillis();

                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("inicio_corrida_" + prefix + solObj.getSolicitacaoID(), inicioCorridaMillis);
                editor.commit();
            } else {
                inicioCorridaMillis = inicioSaved;
            }

            Crashlytics.setLong("inicioCorridaMillis", inicioCorridaMillis);
        }
    }

    /**
     * Called once per tick from the ticker through runOnUiThread, and once when the meter becomes
     * visible.
     */
    public void updateTaximetro() {
        updateTempo();
        updateDistancia();
        updateValorCorrida();
    }

    public void updateTempo() {
        long atualMillis = System.currentTimeMillis();
        // The elapsed time is formatted as a UTC time of day, so 3725000 ms shows as "01:02:05".
        // Before the start time is known it shows zero.
        long difference = inicioCorridaMillis == 0 ? 0 : atualMillis - inicioCorridaMillis;

        Date date = new Date(difference);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatted = formatter.format(date);
        txtRelogio.setText(dateFormatted);
    }

    /**
     * Does nothing once the ride is cancelled or finished.
     */
    public void updateDistancia() {
        if (StatusSolicitacaoEnum.CANCELADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()) ||
                StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            return;
        }

        if (trajetoManager != null && trajetoManager.getTrajetoEmAndamento() != null) {
            double distanciaPercorrida = trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida();

            if (txtDistancia != null) {
                // Shows metres below 1000 and kilometres with two decimals above, so 850 shows
                // "850 m" and 1234.5 shows "1.23 Km" in a dot-decimal locale.
                if (distanciaPercorrida < 1000) {
                    txtDistancia.setText(String.format("%.0f m", distanciaPercorrida));
                } else {
                    txtDistancia.setText(String.format("%.2f Km", distanciaPercorrida / 1000));
                }
            }
        }
    }

    /**
     * Uses the same fare formula as the panel, but without the ceiling rule. A saved end time
     * freezes the duration so the shown fare stops rising after finishing.
     */
    public void updateValorCorrida() {
        TrajetoCorrida trajetoAndamento = trajetoManager.getTrajetoEmAndamento();

        if (solObj.hasTarifaCategoria() && trajetoAndamento != null) {
            double distanciaPercorrida = trajetoAndamento.getDistanciaPercorrida();

            long diferencaMillis = finalCorridaMillis > 0 ? finalCorridaMillis : System.currentTimeMillis();
            diferencaMillis = diferencaMillis - inicioCorridaMillis;

            int tempoParado = trajetoAndamento.getTempoParado();

            double valorCalculadoTaximetro = Util.calcularValorCorrida(distanciaPercorrida,
                    TimeUnit.MILLISECONDS.toMinutes(diferencaMillis),
                    TimeUnit.SECONDS.toMinutes(tempoParado),
                    solObj.getTarifaCategoria());

            txtTaximetro.setText(Util.formatarMoeda(valorCalculadoTaximetro, configTaxistaObj.getSiglaMoeda()));
        }
    }


    /**
     * Returns whether Google Maps turn-by-turn navigation could be launched, so callers can try
     * another app.
     */
    public boolean abrirRotaMaps(double lat, double lng) {
        openingExternal = true;

        String navLabel = String.format(Locale.ENGLISH, "google.navigation:q=%1$f,%2$f", lat, lng);
        Uri gmmIntentUri = Uri.parse(navLabel);
        Intent gmmIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        // Restricting the intent to the Maps package makes resolveActivity return null when that
        // app is missing.
        gmmIntent.setPackage("com.google.android.apps.maps");

        if (gmmIntent.resolveActivity(getPackageManager()) == null) {
            return false;
        } else {
            startActivity(gmmIntent);
            return true;
        }
    }

    /**
     * Launches Waze navigation to the point. It returns false when no app handles the waze URI.
     */
    public boolean abrirRotaWaze(double lat, double lng) {
        openingExternal = true;

        double latDouble = lat * 1e6 / 1000000;
        double lngDouble = lng * 1e6 / 1000000;

        String wazeIntentEndereco = "waze://?ll=" + Double.toString(latDouble) + "," + Double.toString(lngDouble) + "&navigate=yes";
        Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeIntentEndereco));

        if (wazeIntent.resolveActivity(getPackageManager()) == null) {
            return false;
        } else {
            startActivity(wazeIntent);
            return true;
        }
    }

    /**
     * Reacts to call-state changes after the call button registers it. The first off-hook after a
     * tap on the call button sets ligando.
     */
    private class EndCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                if (appVaiLigar) {
                    ligando = true;
                    appVaiLigar = false;
                }
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (ligando) {
                }
            }
        }
    }


}
