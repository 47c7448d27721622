// Stand-in for androidx.core's ActivityCompat: the real permission grant state of this process.
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
