// Stand-in for androidx.legacy's WakefulBroadcastReceiver: a plain BroadcastReceiver.
package androidx.legacy.content;

import android.content.BroadcastReceiver;

/**
 * Lacks the real startWakefulService and completeWakefulIntent wake-lock helpers.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
