/*
 * Static helpers for device services used across the app. The largest part plays short sound
 * effects through one shared SoundPool. Each sound raises the music stream through prepareVolume
 * and posts returnNormalVolume on a main-looper Handler, and a counter ensures only the last
 * pending restore writes the saved volume back. prepareFXSound must run before any sound method,
 * because it fills audioMgr, soundPool, the sound ids and the volume figures that prepareVolume
 * reads. tocarSomDisponivel and eliminarLoopSom start and stop a handler loop that replays the
 * call sound while the repeat preference is on. The remaining methods cover vibration, keyboard
 * and window flags, app, device and memory info, permission and overlay checks, push-token refresh
 * and turning GPS on.
 */
package br.com.solnevik.taxi.drivermachine.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class ManagerUtil
{
	/**
	 * Delay between the end of one call sound's scheduling cycle and the next, used only when the
	 * repeat preference is on.
	 */
	private static final long CINCO_SEGUNDOS = 5 * 1000L;
	/**
	 * Created once by prepareFXSound from the application context and shared by every sound and
	 * volume method.
	 */
	private static AudioManager audioMgr;
	private static SoundPool soundPool;
	/**
	 * Stored by tocarSomDisponivel so activateSoundRunnable can later play the call sound and read
	 * preferences without a parameter.
	 */
	private static Context context;
	private static PreferencesObj prefs;
	/**
	 * Sound ids start at -1, meaning not loaded. prepareFXSound loads each id only while it is
	 * negative, so calling it repeatedly does not load the same clip twice.
	 */
	private static int clickon = -1;
	private static int clickoff = -1;
	private static int heyTaxi = -1;
	private static int alternateHeyTaxi = -1;
	private static int bubblePop = -1;
	private static int blimblom = -1;
	private static int mudaArea = -1;
	private static int areaBloqueio = -1;
	private static int solicitacaoPendente = -1;
	private static int pagamentoRealizado = -1;

	public static final int PERMISSION_REQUEST_CODE = 15;

	/**
	 * checkAppPermissions reports false as soon as any one of these is not granted.
	 */
	public static final String[] REQUIRED_PERMISSIONS = new String[] {
		android.Manifest.permission.ACCESS_WIFI_STATE,
		android.Manifest.permission.INTERNET,
		android.Manifest.permission.CAMERA,
		android.Manifest.permission.WAKE_LOCK,
		android.Manifest.permission.VIBRATE,
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION,
		android.Manifest.permission.READ_EXTERNAL_STORAGE,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.READ_PHONE_STATE,
		android.Manifest.permission.ACCESS_NETWORK_STATE,
		android.Manifest.permission.RECEIVE_BOOT_COMPLETED
	};

	/**
	 * Bound to the main looper, so every posted restore, vibration repeat and loop step runs on
	 * the UI thread. It is created lazily by getHandler, eliminarLoopSom or prepararSomDisponivel.
	 */
	private static Handler handler;
	/**
	 * Read from the audio manager once while still zero, then kept for the life of the process.
	 */
	private static int maxMusicVolume;
	/**
	 * Music volume captured by the first prepareVolume of a burst of overlapping sounds.
	 * returnNormalVolume writes it back.
	 */
	private static int currentMusicVolume;
	/** Sounds whose volume restore is still pending. */
	private static int volumeRaises;
	/**
	 * Multiplies the ring volume to get a music level. With a music max of 15 and a ring max of 7,
	 * the integer division 15 / 7 gives 2, stored as 2.0.
	 */
	private static float proporcaoMaxVolumeMusicRingtone;
	/**
	 * Shared listener that plays clickOn when a view is pressed and clickOff when it is released.
	 */
	public static final View.OnTouchListener touchListenerSoundButton = new WidgetButtonPressedOrReleasedSound();
	/**
	 * Checked by activateSoundRunnable before it reschedules itself. eliminarLoopSom clears it, so
	 * a run already in progress does not queue another repetition.
	 */
	private static boolean shouldPlaySound;

	private static Handler getHandler()
	{
		if (handler == null)
		{
			handler = new Handler(Looper.getMainLooper());
		}

		return handler;
	}

	private static class WidgetButtonPressedOrReleasedSound implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only DOWN and UP make a sound. MOVE, CANCEL and other actions are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				clickOn();
			}
			else
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					clickOff();
				}
			}
			// Returning false leaves the event unconsumed, so the view's own click and press
			// handling still runs.
			return false;
		}
	}

	/**
	 * Passed to startResolutionForResult in turnGPSOn. The Activity's onActivityResult sees the
	 * outcome of the enable-location dialog under this code.
	 */
	public static int GPS_RESOLUTION_REQUEST_CODE = 1508;

	/**
	 * Stops the repeating call alert: both pending runnables are removed and the flag is cleared.
	 * A sound thread that has already started still finishes playing.
	 */
	public static void eliminarLoopSom()
	{
		if(handler == null)
		{
			handler = new Handler(Looper.getMainLooper());
		}
		shouldPlaySound = false;
		handler.removeCallbacks(activateSoundRunnable);
		handler.removeCallbacks(playSoundRunnable);
	}

	/**
	 * The context and prefs are stored for the runnables, all clips are loaded, and the first play
	 * is scheduled 400 ms later.
	 */
	public static void tocarSomDisponivel(Context context)
	{
		ManagerUtil.context = context;
		prefs = PreferencesObj.getInstance(context);
		prepareFXSound(context);
		shouldPlaySound = true;
		prepararSomDisponivel();
	}

	private static void prepararSomDisponivel()
	{
		if(handler == null)
		{
			handler = new Handler(Looper.getMainLooper());
		}
		// Removing both runnables before posting leaves only one chain pending, so calling
		// tocarSomDisponivel twice does not double the alert.
		handler.removeCallbacks(activateSoundRunnable);
		handler.removeCallbacks(playSoundRunnable);
		handler.postDelayed(activateSoundRunnable, 400);
	}

	/**
	 * Posted after each play; it restarts the cycle through prepararSomDisponivel, which adds
	 * another 400 ms delay.
	 */
	private static final Runnable playSoundRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			prepararSomDisponivel();
		}
	};

	/**
	 * Plays the call sound and, while the repeat preference is on and the loop is still wanted,
	 * schedules the next round. Sounds then play 0.4 s, 5.8 s and 11.2 s after tocarSomDisponivel,
	 * and so on, each 5 s wait plus the 400 ms delay, until eliminarLoopSom runs.
	 */
	private static final Runnable activateSoundRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// callTaxiSound runs on a new thread with the stored context. Its volume restore is
			// still posted to the main looper through getHandler.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					callTaxiSound(context);
				}
			}).start();
			if (prefs != null && prefs.isRepeatedSound() && shouldPlaySound)
			{
				handler.postDelayed(playSoundRunnable, CINCO_SEGUNDOS);
			}
		}
	};

	public static void prepareFXSound(Context context)
	{
		// The application context is used so the long-lived manager and pool do not keep the
		// caller's Activity. SoundPool.load works asynchronously, so a play issued before loading
		// finishes may be silent.
		Context appContext = context.getApplicationContext();
		if (audioMgr == null)
		{
			audioMgr = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		}
		if (soundPool == null)
		{
			// At most two streams play at once, on the music stream whose volume prepareVolume
			// adjusts.
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		}
		if (clickon < 0)
		{
			clickon = soundPool.load(appContext, R.raw.clickon, 1);
		}
		if (clickoff < 0)
		{
			clickoff = soundPool.load(appContext, R.raw.clickout, 1);
		}
		if (heyTaxi < 0)
		{
			heyTaxi = soundPool.load(appContext, R.raw.passageirochamou, 1);
		}
		if (alternateHeyTaxi < 0)
		{
			alternateHeyTaxi = soundPool.load(appContext, R.raw.passageirochamou2, 1);
		}
		if (bubblePop < 0)
		{
			bubblePop = soundPool.load(appContext, R.raw.popmessage, 1);
		}
		if (blimblom < 0)
		{
			blimblom = soundPool.load(appContext, R.raw.blimblom, 1);
		}
		if (mudaArea < 0)
		{
			mudaArea = soundPool.load(appContext, R.raw.mudaarea, 1);
		}
		if (areaBloqueio < 0)
		{
			areaBloqueio = soundPool.load(appContext, R.raw.mudaarea, 1);
		}
		if (solicitacaoPendente < 0)
		{
			solicitacaoPendente = soundPool.load(appContext, R.raw.solicitacaopendente, 1);
		}
		if (pagamentoRealizado < 0)
		{
			pagamentoRealizado = soundPool.load(appContext, R.raw.somregistradora, 1);
		}


		if (maxMusicVolume == 0)
		{
			maxMusicVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		// Recomputed on every call while the ratio is zero. That includes the case where the ring
		// maximum exceeds the music maximum and the integer division gives 0.
		if (proporcaoMaxVolumeMusicRingtone == 0)
		{
			try
			{
				proporcaoMaxVolumeMusicRingtone = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / audioMgr.getStreamMaxVolume(AudioManager.STREAM_RING);
			}
			catch (Exception e)
			{
				// With a ratio of 0, prepareVolume computes 0 and then lifts the level to half the
				// maximum plus one.
				proporcaoMaxVolumeMusicRingtone = 0;
			}
		}
	}

	/**
	 * Plays at full left and right volume, priority 1, no loop, normal rate. Errors are swallowed,
	 * but the restore is still posted 1 s later. If prepareVolume failed before counting,
	 * returnNormalVolume sees a zero counter and does nothing.
	 */
	public static void bubblePop()
	{
		try
		{
			prepareVolume();
			soundPool.play(bubblePop, 1, 1, 1, 0, 1f);
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{

				}
			}
		}, 1000L);
	}

	/**
	 * Same play-then-restore pattern as bubblePop, with the restore 1 s later.
	 */
	public static void blimblom()
	{
		try
		{
			prepareVolume();
			soundPool.play(blimblom, 1, 1, 1, 0, 1f);
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{
				}
			}
		}, 1000L);
	}

	/**
	 * Uses a 100 ms restore delay, shorter than the other sounds, since a click is brief.
	 */
	public static void clickOn()
	{
		try
		{
			prepareVolume();
			soundPool.play(clickon, 1, 1, 1, 0, 1f);
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{
				}
			}
		}, 100L);
	}

	/**
	 * Same as clickOn but plays the release clip. The restore is posted 100 ms later.
	 */
	public static void clickOff()
	{
		try
		{
			prepareVolume();
			soundPool.play(clickoff, 1, 1, 1, 0, 1f);
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{
				}
			}
		}, 100L);
	}

	/**
	 * Same play-then-restore pattern, with a 1 s restore delay.
	 */
	public static void playMudaArea()
	{
		try
		{
			prepareVolume();
			soundPool.play(mudaArea, 1, 1, 1, 0, 1f);
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{
				}
			}
		}, 1000L);
	}
	/**
	 * Same play-then-restore pattern, with a 1 s restore delay.
	 */
	public static void playAreaBloqueio()
	{
		try
		{
			prepareVolume();
			soundPool.play(areaBloqueio, 1, 1, 1, 0, 1f);
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{
				}
			}
		}, 1000L);
	}
	/**
	 * Same play-then-restore pattern, with a 1 s restore delay.
	 */
	public static void playBipSolicitacaoPendente()
	{
		try
		{
			prepareVolume();
			soundPool.play(solicitacaoPendente, 1, 1, 1, 0, 1f);
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{
				}
			}
		}, 1000L);
	}
	/**
	 * Same play-then-restore pattern, with a 1 s restore delay.
	 */
	public static void playPagamentoRealizado(Context context)
	{
		try
		{
			prepareVolume();
			soundPool.play(pagamentoRealizado, 1, 1, 1, 0, 1f);
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{
				}
			}
		}, 1000L);
	}

	/**
	 * The alternative-sound preference chooses between the two call clips. The loud preference
	 * forces the maximum music volume and adds five 100 ms vibrations. prepareVolume sits outside
	 * the try, so a missing audio manager throws to the caller; inside the loop, that caller is
	 * the worker thread.
	 */
	public static void callTaxiSound(Context context)
	{
		prefs = PreferencesObj.getInstance(context);
		prepareVolume(prefs.isLoudSound());
		try
		{
			if (prefs.isAlternativeSound())
			{
				soundPool.play(alternateHeyTaxi, 1, 1, 1, 0, 1f);
			}
			else
			{
				soundPool.play(heyTaxi, 1, 1, 1, 0, 1f);
			}
			if (prefs.isLoudSound())
			{
				vibrate(context, 100L, 5, 300);
			}
		}
		catch (Exception e)
		{
		}
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					returnNormalVolume();
				}
				catch (Exception e)
				{
				}
			}
		}, 1000L);
	}

	/**
	 * Normal level, computed from the ring volume rather than forced to the maximum.
	 */
	public static int prepareVolume()
	{
		return prepareVolume(false);
	}

	/**
	 * Synchronized because callTaxiSound calls this from worker threads while other sounds call it
	 * on the main thread. Example with a music max of 15 and a ratio of 2: a ring volume of 5
	 * gives 10, and 10/15 ≥ 0.5 keeps it. A ring volume of 3 gives 6, which is below half, so the
	 * level becomes 15/2+1 = 8. makeLoud gives 15. Flag 0 shows no volume UI and plays no tone.
	 */
	public static synchronized int prepareVolume(boolean makeLoud)
	{
		// The music volume in use before the change is stored so returnNormalVolume can put it
		// back. A call made before an earlier restore runs keeps the volume the first call saved.
		if (volumeRaises == 0)
		{
			currentMusicVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		// Each increment must be matched by one returnNormalVolume, which every sound method
		// posts.
		volumeRaises++;
		int calculatedVolume = (int) (audioMgr.getStreamVolume(AudioManager.STREAM_RING) * proporcaoMaxVolumeMusicRingtone);
		if (calculatedVolume > maxMusicVolume)
		{
			calculatedVolume = maxMusicVolume;
		}
		if ((calculatedVolume / (float) maxMusicVolume) < 0.5)
		{
			calculatedVolume = (maxMusicVolume / 2) + 1;
		}
		if (makeLoud)
		{
			calculatedVolume = maxMusicVolume;
		}
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, calculatedVolume, 0);
		return calculatedVolume;
	}

	/**
	 * Restores the volume saved by prepareVolume once the last pending sound asks for it. Each
	 * sound method posts this call 100 ms or 1 s after playing.
	 */
	public static synchronized void returnNormalVolume()
	{
		// The zero check keeps the counter from going negative when a restore runs for a sound
		// whose prepareVolume never counted. Example: two overlapping sounds raise the counter to
		// 2. The first restore drops it to 1 and returns; the second drops it to 0 and writes the
		// saved volume.
		if (volumeRaises == 0 || --volumeRaises > 0)
		{
			return;
		}
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume, 0);
	}

	/**
	 * Vibrator.vibrate returns at once, so each repeat starts pauseBetweenVibrates ms after the
	 * previous one started. With time 100, repeat 5 and pause 300, vibrations start at 0, 300,
	 * 600, 900 and 1200 ms. A repeat of 0 or 1 vibrates once.
	 */
	public static void vibrate(final Context ctx, final long time, final int repeat, final int pauseBetweenVibrates)
	{
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
		if (repeat > 1)
		{
			getHandler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					vibrate(ctx, time, repeat - 1, pauseBetweenVibrates);
				}
			}, pauseBetweenVibrates);
		}
	}

	/**
	 * A single vibration of the given length.
	 */
	public static void vibrate(Context context, long time)
	{
		vibrate(context, time, 1, 300);
	}

	/**
	 * A single 200 ms vibration.
	 */
	public static void vibrate(Context context)
	{
		vibrate(context, 200, 1, 300);
	}

	private static ConnectivityManager getConnectivityManager(Context context)
	{
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static String getDeviceId(Context context)
	{
		return InstallationUUID.id(context);
	}

	/**
	 * Indica se o dispositivo está online, através de qualquer conexão.
	 *
	 * @return True, em caso de conexão disponível, False em caso contrário.
	 */
	public static boolean isDeviceOnline(Context context)
	{
		// Null when there is no default network, which is reported as offline.
		NetworkInfo activeNetwork = getConnectivityManager(context).getActiveNetworkInfo();
		if (activeNetwork == null)
		{
			return false;
		}
		return activeNetwork.isConnected();
	}

	/**
	 * Stops the field from opening the keyboard by setting its input type to TYPE_NULL. The type
	 * is not restored here.
	 */
	public static void hideSoftKeyboard(TextView editText)
	{
		editText.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * Acts only for an Activity. A null current focus throws inside the try, so nothing happens.
	 */
	public static void hideSoftKeyboard(Context context)
	{
		if (context instanceof Activity)
		{
			try
			{
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Same Activity-only guard as hideSoftKeyboard. Without a focused view nothing is shown.
	 */
	public static void showSoftKeyboard(Context context)
	{
		if (context instanceof Activity)
		{
			try
			{
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(((Activity) context).getCurrentFocus(), 0);
			}
			catch (Exception e)
			{
			}
		}
	}

	public static void showSoftKeyboard(Context context, View focusedView)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focusedView, 0);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The window-level mode keeps the keyboard hidden when the window gains focus, rather than
	 * hiding it once.
	 */
	public static void hideSoftKeyboard(Window window)
	{
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static void showSoftKeyboard(Window window)
	{
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * All four flags are set together, so a disabled field can neither be typed in nor take focus
	 * or clicks.
	 */
	public static void setEditTextEnabled(TextView editText, boolean activated)
	{
		editText.setFocusable(activated);
		editText.setFocusableInTouchMode(activated);
		editText.setClickable(activated);
		editText.setEnabled(activated);
	}

	/**
	 * requestWindowFeature must run before the Activity's content is set, so call this in onCreate
	 * before setContentView.
	 */
	public static void hideStatusBar(Activity activity)
	{
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static String getAppVersion(Context context)
	{
		String versionName = "";
		try
		{
			// Version "1.2.3" becomes "A1.2.3". If the app's own package is not found, an empty
			// string is returned.
			versionName = "A" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (NameNotFoundException e)
		{
		}
		return versionName;
	}

	public static int getAppVersionCode(Context context)
	{
		try
		{
			// Unlike getAppVersion, a lookup failure here is rethrown as an unchecked exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (NameNotFoundException e)
		{
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static void unlockPhone(Window window)
	{
		try
		{
			// Together these flags let the window show over the lock screen and wake the display.
			// Any failure is swallowed.
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		catch (Throwable t)
		{
		}
	}

	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The test is case-sensitive. Manufacturer "abc" with model "abc X1" gives "Abc X1"; with
		// model "Z9" it gives "Abc Z9".
		if (model.startsWith(manufacturer))
		{
			return capitalize(model);
		}
		else
		{
			return capitalize(manufacturer) + " " + model;
		}
	}

	public static long getFreeRamMemorySize(Context context)
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		long freeMemory = memoryInfo.availMem;
		// Bytes are converted to MiB by integer division, rounding down.
		return freeMemory / (1024 * 1024);
	}

	public static long getTotalRamMemorySize(Context context)
	{
		// Stays -1 if reading memory info fails.
		long totalMemoryInMegaBytes = -1;
		try
		{
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(memoryInfo);
			long totalMemory = memoryInfo.totalMem;
			totalMemoryInMegaBytes = totalMemory / (1024 * 1024);
		}
		catch (Throwable ignore)
		{
		}
		return totalMemoryInMegaBytes;
	}

	public static boolean externalMemoryAvailable()
	{
		return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		@SuppressWarnings("deprecation") long blockSize = stat.getBlockSize();
		@SuppressWarnings("deprecation") long availableBlocks = stat.getAvailableBlocks();
		// Block count times block size gives bytes. The int-returning getters are used.
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		@SuppressWarnings("deprecation") long blockSize = stat.getBlockSize();
		@SuppressWarnings("deprecation") long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static long getAvailableExternalMemorySize()
	{
		// Stays -1 when storage is not mounted or the read fails.
		long availableBlocks = -1;
		try
		{
			if (externalMemoryAvailable())
			{
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				@SuppressWarnings("deprecation") long blockSize = stat.getBlockSize();
				@SuppressWarnings("deprecation") long availableBlocksLong = stat.getAvailableBlocks();
				availableBlocks = availableBlocksLong * blockSize;
			}
		}
		catch (Throwable ignored)
		{
		}
		return availableBlocks;
	}

	public static long getTotalExternalMemorySize()
	{
		// Stays -1 when storage is not mounted or the read fails.
		long totalBlocks = -1;
		try
		{
			if (externalMemoryAvailable())
			{
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				@SuppressWarnings("deprecation") long blockSize = stat.getBlockSize();
				@SuppressWarnings("deprecation") long totalBlocksLong = stat.getBlockCount();
				totalBlocks = totalBlocksLong * blockSize;
			}
		}
		catch (Throwable ignored)
		{
		}
		return totalBlocks;
	}

	/**
	 * Returns a two-character string, GPS first and network second. For example, "10" means GPS on
	 * and network off.
	 */
	public static String getActiveLocationProvidersString(Context context)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		StringBuilder locationProviders = new StringBuilder();

		boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSProviderEnabled)
		{
			locationProviders.append(1);
		}
		else
		{
			locationProviders.append(0);
		}

		boolean isNetworkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isNetworkLocationEnabled)
		{
			locationProviders.append(1);
		}
		else
		{
			locationProviders.append(0);
		}

		return locationProviders.toString();
	}

	/**
	 * Returns an empty string for null or empty input. Only the first character is changed: "ab"
	 * becomes "Ab", and "Ab" is returned as is.
	 */
	public static String capitalize(String s)
	{
		if (s == null || s.length() == 0)
		{
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first))
		{
			return s;
		}
		else
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Returns null after logging the driver out when the phone-state permission is missing. Any
	 * throwable, such as a SecurityException from getDeviceId, is logged to Crashlytics and a
	 * fixed text is returned instead.
	 */
	public static String getIMEI(Context c)
	{
		String imei = "0";

		try
		{
			TelephonyManager mngr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			if (ActivityCompat.checkSelfPermission(c, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			{
				// Without permission to read the phone state the driver is logged out
				TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(c);
				taxiSetupObj.doLogout(c);
				return null;
			}
			imei = mngr.getDeviceId();
		}
		catch (Throwable t)
		{
			Crashlytics.logException(t);
			imei = "Android_10";
		}

		return imei;
	}

	public static String getSOVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static void cancelAllNotification(Context context)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Only the notification posted with id 2 is removed; others stay.
	 */
	public static void cancelMessageNotification(Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);
	}

	public static boolean isMockLocationOn(Context context)
	{
		// An unset setting reads as null and counts as off, as does "0".
		String mockLocation = Settings.Secure.getString(context.getContentResolver(), "mock_location");
		return mockLocation != null && !mockLocation.equals("0");
	}

	/**
	 * Instance method, unlike the others. It counts installed packages other than this app that
	 * request the mock location permission. Packages that disappear between listing and lookup are
	 * skipped.
	 */
	public boolean isAnyAppCanCreateMockLocation(Context context)
	{
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		int installedFakeApp = 0;
		for (ApplicationInfo app : apps)
		{
			try
			{
				PackageInfo packageInfo = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
				// Get Permissions
				String[] requestedPermissions = packageInfo.requestedPermissions;
				if (requestedPermissions != null)
				{
					for (int i = 0; i < requestedPermissions.length; i++)
					{
						if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !app.packageName.equals(context.getPackageName()))
						{
							installedFakeApp++;
						}
					}
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}

		if (installedFakeApp > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Stops at the first permission not granted.
	 */
	public static boolean checkAppPermissions(Context context)
	{
		for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++)
		{
			if (ActivityCompat.checkSelfPermission(context, REQUIRED_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Below Android M, overlay drawing needs no runtime grant, so the result is always true.
	 */
	public static boolean hasSystemOverlayPermission(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public static boolean checkSystemOverlayPermission(Context context, int messageId)
	{
		return checkSystemOverlayPermission(context, context.getString(messageId));
	}

	/**
	 * Returns false right away, without waiting for the user. With an empty message no dialog is
	 * shown. Otherwise confirming the warning opens the overlay settings screen for this package.
	 */
	public static boolean checkSystemOverlayPermission(Context ctx, String message)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ctx))
		{
			if (!Util.ehVazio(message))
			{
				Util.showMessageAviso(ctx, message, new ICallback()
				{
					@Override
					public void callback(String msgErro, Serializable object)
					{
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.getPackageName()));
						ctx.startActivity(intent);
					}
				});
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	public static void refreshPushToken(Context context)
	{
		// AsyncTask.execute runs the blocking Firebase calls off the main thread, on the serial
		// executor.
		AsyncTask.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Deleting the instance ID drops the current token. Turning auto-init off and
					// then on lets Firebase create a fresh ID and token.
					FirebaseInstanceId.getInstance().deleteInstanceId();
					FirebaseMessaging.getInstance().setAutoInitEnabled(false);
					FirebaseMessaging.getInstance().setAutoInitEnabled(true);
				}
				catch (IOException e)
				{
					System.out.println("TXMDBG - " + e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * If GPS is already enabled, only okCallBack runs. Otherwise the settings check decides which
	 * callback runs. On RESOLUTION_REQUIRED the context must be an Activity, and the result
	 * arrives in onActivityResult with GPS_RESOLUTION_REQUEST_CODE. failCallBack runs on every
	 * failure, including after the resolution dialog is started.
	 */
	public static void turnGPSOn(Context context, ICallback okCallBack, ICallback failCallBack)
	{
		LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (enabled)
		{
			if (okCallBack != null)
			{
				okCallBack.callback(null, null);
			}
		}
		else
		{
			LocationRequest locationRequest = LocationGooglePlayRetriever.getLocationRequest();
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
			// setAlwaysShow asks the system dialog to offer only enabling location, with no option
			// to decline permanently.
			builder.setAlwaysShow(true);
			LocationSettingsRequest request = builder.build();

			SettingsClient client = LocationServices.getSettingsClient(context);
			Task<LocationSettingsResponse> task = client.checkLocationSettings(request);
			task.addOnSuccessListener(locationSettingsResponse ->
			{
				if (okCallBack != null)
				{
					okCallBack.callback(null, null);
				}
			});
			task.addOnFailureListener(e ->
			{
				// Status codes other than the two cases fall through the switch, and only
				// failCallBack runs.
				int statusCode = ((ApiException) e).getStatusCode();
				switch (statusCode)
				{
					case CommonStatusCodes.RESOLUTION_REQUIRED:
						try
						{
							ResolvableApiException resolvable = (ResolvableApiException) e;
							resolvable.startResolutionForResult((Activity) context, GPS_RESOLUTION_REQUEST_CODE);
						}
						catch (IntentSender.SendIntentException sendEx)
						{
							Crashlytics.logException(new Exception("PendingIntent unable to execute request."));
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						Crashlytics.logException(new Exception("LOCATION_SETTINGS_CHANGE_UNAVAILABLE"));
						Toast.makeText(context, "Não foi possível configurar a localização, configure manualmente.", Toast.LENGTH_LONG).show();
						break;
				}
				if (failCallBack != null)
				{
					failCallBack.callback(null, null);
				}
			});
		}
	}

	/**
	 * Only the first entry in the running-process list is examined. It must be this package and
	 * have foreground importance.
	 */
	public static boolean isApplicationInForeground(Context context)
	{
		ActivityManager samsungProc = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcessInfo = samsungProc.getRunningAppProcesses();
		if (appProcessInfo.get(0).processName.equalsIgnoreCase(context.getPackageName())
			&& appProcessInfo.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
