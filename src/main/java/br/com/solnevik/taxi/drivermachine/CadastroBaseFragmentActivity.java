/*
 * Abstract base activity that records pause state, clears loggedOut and fetches the shared
 * ConnectivityObj on every resume, and makes a main-looper handler on every start. On a network
 * status change it shows or hides the no-network header, but only if the current layout has one.
 */
package br.com.solnevik.taxi.drivermachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import br.com.solnevik.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConnectivityObj;

public abstract class CadastroBaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {

	private View layNoNet;
	protected boolean loggedOut = false;
	protected boolean isPaused = false;
	protected ConnectivityObj connObj;
	/**
	 * A new handler is made in each onStart, so this stays null until the activity first starts.
	 */
	protected Handler h = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		h = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isPaused = false;
		loggedOut = false;
		connObj = ConnectivityObj.getInstance(this, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.isPaused = true;
	}
	
	@Override
	public void networkStatusChangeCallback(Boolean value) {
		try {
			// The view is looked up on each callback because this class never sets a layout; in
			// subclass layouts without the header it is null and nothing changes.
			this.layNoNet = findViewById(R.id.incHeaderNoNet);
			if (layNoNet != null)
				if (value)
					layNoNet.setVisibility(View.GONE);
				else
					layNoNet.setVisibility(View.VISIBLE);
		} catch (Exception e) {}
	}
}
