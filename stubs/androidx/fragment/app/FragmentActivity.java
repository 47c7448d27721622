// Stand-in for androidx.fragment's FragmentActivity (not served by a registry here): the app uses
// no fragment API, so it is a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

/**
 * A plain Activity here; the real class adds getSupportFragmentManager.
 */
public class FragmentActivity extends Activity {
}
