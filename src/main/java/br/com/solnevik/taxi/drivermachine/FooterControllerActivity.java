/*
 * Abstract base activity that builds the bottom bar: the driver status toggle, a settings icon and
 * a central main button, each wired to touch sound and click handlers. Subclasses supply the
 * layout through setContentView, which onCreate calls before inicializarView looks the views up,
 * and override empty hooks such as mudarStatusTaxi and doMainButtonPressed to act on presses. The
 * toggle may ask for confirmation in a dialog before passing the new state on. Once the bar is
 * measured, onGlobalLayout pads the settings icon and main button to fit the bar image.
 */
package br.com.solnevik.taxi.drivermachine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

public abstract class FooterControllerActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    protected ImageView imgConfig;
    protected ToggleButton tbStatusTaxi;
    /**
     * True only while the confirmation dialog is open; a subclass can read it to avoid resetting
     * the toggle underneath the dialog.
     */
    protected boolean confirmandoMudancaStatus = false;

    protected TextView txtMainButton;
    protected ImageView imgMainButton;
    protected StatusMainButtonEnum statusMainButton;

    protected ImageView imgTabbar;
    /**
     * Set after the first onGlobalLayout pass so the padding is computed once, though the listener
     * itself stays registered.
     */
    protected boolean hitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // chamada default

        // Must inflate the layout here, otherwise every findViewById in inicializarView returns
        // null and no handler is attached.
        setContentView(); // inicializar os componentes visuais

        inicializarView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (loggedOut) {
            return;
        }
    }

    protected void doFavoritosPressed() {
    }

    protected void doHistoricoPressed() {
    }

    protected void doCalculadoraPressed() {
    }

    protected void doMainButtonPressed() {
    }

    protected void setContentView() {
    }

    protected void inicializarView() {
        tbStatusTaxi = findViewById(R.id.tgButton);
        if (tbStatusTaxi != null) {
            tbStatusTaxi.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            tbStatusTaxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The toggle has already flipped when onClick runs, so checked is the state
                    // the driver is asking for, not the current one.
                    final boolean checked = tbStatusTaxi.isChecked();

                    // The confirmation setting is reloaded on each click, so a change made in the
                    // settings screen applies without restarting the activity.
                    ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(view.getContext());

                    if (!configObj.isConfirma_mudanca_status_taxi()) {
                        mudarStatusTaxi(checked);
                    } else {
                        final Context context = FooterControllerActivity.this;

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(R.string.confirmarMudancaStatus);
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                        if (checked) {
                            alertDialogBuilder.setMessage(R.string.confirmaMudancaStatusParaOcupado);
                        } else {
                            alertDialogBuilder.setMessage(R.string.confirmaMudancaStatusParaLivre);
                        }

                        alertDialogBuilder.setCancelable(false);

                        alertDialogBuilder.setPositiveButton(R.string.sim,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        confirmandoMudancaStatus = false;
                                        mudarStatusTaxi(checked);
                                    }
                                });

                        alertDialogBuilder.setNegativeButton(R.string.nao,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // se confirmar que NÃO quer mudar o status, volta ao
                                        // que estava, evitando efeito rebote
                                        confirmandoMudancaStatus = false;
                                        // Flips the toggle back, e.g. checked true (asking for
                                        // busy) becomes unchecked again, and no status change is
                                        // sent.
                                        tbStatusTaxi.setChecked(!checked);
                                    }
                                });

                        // Raised before show so it is already true while the dialog is visible;
                        // both buttons clear it, and the dialog cannot be dismissed any other way.
                        confirmandoMudancaStatus = true;
                        alertDialogBuilder.show();
                    }
                }
            });
        }

        txtMainButton = findViewById(R.id.txtMainButton);

        imgConfig = findViewById(R.id.imgConfig);
        if (imgConfig != null) {
            imgConfig.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            imgConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doConfigPressed();
                }
            });
        }

        imgMainButton = findViewById(R.id.imgMainBotao);
        if (imgMainButton != null) {
            imgMainButton.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            imgMainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doMainButtonPressed();
                }
            });
        }

        imgTabbar = findViewById(R.id.imgTabbar);
        if (imgTabbar != null) {
            imgTabbar.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    protected void setMainButton(StatusMainButtonEnum button) {
        statusMainButton = button;
        // Only imgMainButton is null-checked; txtMainButton is assumed to exist whenever it does.
        if (imgMainButton != null) {
            imgMainButton.setImageResource(button.getDrawable(this));
            txtMainButton.setText(button.getText(this));
        }
    }

    protected void doConfigPressed() {
        Intent intent = new Intent(this, ConfiguracaoTaxistaActivity.class);
        // CLEAR_TOP reuses an existing settings activity in the task, closing the activities above
        // it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void mudarStatusTaxi(boolean ocupado) {
        // Nesta tela não faz mudança de status,
        // espera que as classes derivadas tratem a informação
    }

    @Override
    public void onGlobalLayout() {
        if (hitted) {
            return;
        }

        // Needs imgTabbar, imgConfig and imgMainButton all present; the listener is only
        // registered when imgTabbar exists.
        int baseHeight = imgTabbar.getHeight();
        int baseWidth = imgTabbar.getWidth();

        int configHeight = imgConfig.getHeight();
        int configWidth = imgConfig.getWidth();

        int mainButtonHeight = imgMainButton.getHeight();

        int mainButtonZonaHeight = (int) (baseWidth * 0.225f);
        int zonaMainButtonPadding = (baseWidth - mainButtonZonaHeight) / 2;

        int configAreaHeight = (int) (baseHeight * 0.4456522f);

        float mainButtonAreaHeight = baseHeight * 0.47826087f;

        int mainButtonOffSet = 56;

        // Example: a bar 400 wide and 184 high with a button 140 high gives mainButtonAreaHeight
        // 88, so paddingTop = 88 - (140 / 140) * 56 = 32; a taller button can push it below zero,
        // hence the clamp.
        int paddingTop = (int) (mainButtonAreaHeight - (mainButtonHeight / 140f) * mainButtonOffSet);

        // Configurar Top
        // -- Configurar Padding
        paddingTop = (paddingTop < 0) ? 0 : paddingTop;

        // With the 400 wide bar the zone padding is (400 - 90) / 2 = 155, so a 40 wide icon gets
        // (155 - 80) / 3 = 25 left padding; with a 42 high icon, configAreaHeight 82 gives a
        // bottom padding of (82 - 42) / 2 = 20.
        int paddingLeft = (zonaMainButtonPadding - (configWidth * 2)) / 3;

        // Configurar Bottom
        // -- Configurar Padding
        int paddingBottom = (configAreaHeight - configHeight) / 2;

        // Configurar esquerdo
        // -- Configurar Padding
        imgConfig.setPadding(paddingLeft, 0, 0, paddingBottom);

        // Configurar botão central
        // -- Configurar Padding
        imgMainButton.setPadding(0, paddingTop, 0, 0);

        hitted = true;
    }


    public int getBottomPadding() {
        // Returns the bar height minus 60% of the main button height, e.g. 184 - (int) (140 * 0.6)
        // = 100; both views must be laid out or their heights are zero.
        int bottomPadding = (int) (imgMainButton.getHeight() * 0.6f);
        return imgTabbar.getHeight() - bottomPadding;
    }
}
