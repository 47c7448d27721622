// Stand-in for androidx.localbroadcastmanager: delivers an Intent in-process to the receivers
// registered for its action, on the main thread.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.computeIfAbsent(receiver, r -> new ArrayList<>()).add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Returns whether any receiver matched the intent's action. */
    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> e : receivers.entrySet()) {
                for (IntentFilter f : e.getValue()) {
                    // Only the action is compared here, while androidx matches the whole filter
                    // with IntentFilter.match, including data, type and categories.
                    if (f.hasAction(intent.getAction())) {
                        matched.add(e.getKey());
                        break;
                    }
                }
            }
        }
        for (BroadcastReceiver r : matched) {
            handler.post(() -> {
                synchronized (LocalBroadcastManager.this) {
                    if (!receivers.containsKey(r)) return;
                }
                r.onReceive(appContext, intent);
            });
        }
        return !matched.isEmpty();
    }
}
