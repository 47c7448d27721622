/*
 * Shows a page inside a WebView, loading the URL read from ConfiguracaoTaxistaSetupObj and sending
 * an App-Key header with that first request. Links the page opens are handled by a custom
 * WebViewClient: mailto: and tel: links open the system mail composer or dialer, and any other
 * link loads in the same WebView. A spinner stays visible until a page finishes loading. If the
 * configured URL is empty, a non-fatal exception is logged to Crashlytics and the screen closes.
 * The header back button also closes it.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.BaseFragmentActivity;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

public class SobreTaxistaActivity extends BaseFragmentActivity {
	/**
	 * Intent extra key read into the inherited doLogout flag; when the extra is absent the flag
	 * defaults to true.
	 */
	public static String INTENT_CHECK_USER_LOGIN = "INTENT_CHECK_USER_LOGIN";
	protected TextView txtHeader, txtUltimaTentativa, txtUltimaTentativaOk, txtVersion;
	private ProgressBar pbLoadingUrl;
	private WebView wvSobre;
	private UltimaPosicaoSetupObj objSetup;
	private Button btnBackHeader;
	private Map<String, String> headerMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobre_taxista);
		carregarExtras();
		inicializarView();
	}

	protected void carregarExtras() {
		doLogout = getIntent().getBooleanExtra(INTENT_CHECK_USER_LOGIN, true);
	}

	protected void inicializarView() {
		txtHeader = findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.faleConosco);
		pbLoadingUrl = findViewById(R.id.pbLoadingUrl);
		pbLoadingUrl.setVisibility(View.VISIBLE);
		wvSobre = findViewById(R.id.wvSobre);
		// Both shouldOverrideUrlLoading overloads route links the same way. The String one is used
		// by older Android releases, and the WebResourceRequest one from API 24 (N).
		wvSobre.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				pbLoadingUrl.setVisibility(View.GONE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				if (url.startsWith("mailto:")) {
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
				}
				else if (url.startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				}
				else
					view.loadUrl(url);
				// Returning true means the WebView does not follow the link itself. Plain links
				// are therefore reloaded through loadUrl(url), which does not pass headerMap, so
				// only the first page gets the App-Key header.
				return true;
			}
			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
				final Uri url = request.getUrl();
				if (url.toString().startsWith("mailto:")) {
					startActivity(new Intent(Intent.ACTION_SENDTO, url));
				}
				else if (url.toString().startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_DIAL, url));
				}
				else {
					view.loadUrl(url.toString());
				}
				return true;
			}
		});
		// Extra HTTP headers for the first load only. Util.getAppKey supplies the key's value.
		headerMap = new HashMap<>();
		headerMap.put("App-Key", Util.getAppKey(this));
		wvSobre.getSettings().setJavaScriptEnabled(true);
		wvSobre.getSettings().setBuiltInZoomControls(true);
		wvSobre.getSettings().setDisplayZoomControls(false);
		// getWebViewUrl is called twice here, and each call reloads the setup object.
		if (!Util.ehVazio(getWebViewUrl())) {
			wvSobre.loadUrl(getWebViewUrl(), headerMap);
		} else {
			// Envia um aviso para o Crashlytics
			Crashlytics.logException(new Exception(this.getClass().getSimpleName() + ": URL vazia"));
			// finish() only schedules the close, so the header buttons below are still wired up.
			finish();
		}
		Button btnContinueHeader = findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.GONE);
		btnBackHeader = findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reads the URL fresh from the stored setup on every call instead of caching it.
	 */
	public String getWebViewUrl() {
		final ConfiguracaoTaxistaSetupObj setupObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		return setupObj.getUrlSobre();
	}
}
