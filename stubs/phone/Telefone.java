// Plays the phone for the README's start command (not a test): with the dispatch stand-in on this
// machine, it launches the manifest's launcher activity in Robolectric, follows each activity that
// starts, saves a PNG of each screen under target/screens/ and prints their names.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Telefone {

    @Test
    public void ligar() throws Exception {
        DispatchServer server = null;
        try (Socket s = new Socket("127.0.0.1", DispatchServer.PORT)) {
            System.out.println("Dispatch stand-in already running on port " + DispatchServer.PORT);
        } catch (Exception e) {
            server = new DispatchServer(DispatchServer.PORT, "stubs/dispatch/seed.json");
            server.start();
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL).get(0);
        Intent proxima = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        File pasta = new File("target/screens");
        pasta.mkdirs();
        for (int n = 1; proxima != null && n <= 10; n++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(proxima.getComponent().getClassName());
            Activity tela = Robolectric.buildActivity(classe, proxima).setup().get();
            // The user grants what the screen asks for at the prompt.
            if (shadowOf(tela).getLastRequestedPermission() != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(tela).getLastRequestedPermission().requestedPermissions);
            }
            // Lets the screen talk to the server and run its timers, as on a device.
            for (int i = 0; i < 50 && !tela.isFinishing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            File png = new File(pasta, String.format("%02d-%s.png", n, classe.getSimpleName()));
            salvar(tela, png);
            System.out.println("Screen " + n + ": " + classe.getName() + " -> " + png.getPath());
            // Only the app's own screens are followed (not the system's permission prompt).
            do {
                proxima = shadowOf(tela).getNextStartedActivity();
            } while (proxima != null && proxima.getComponent() == null);
        }
        if (server != null) server.stop();
    }

    private static void salvar(Activity tela, File png) throws Exception {
        View raiz = tela.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
