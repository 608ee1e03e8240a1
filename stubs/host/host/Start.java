/*
 * Stand-in for the Android device that starts the game: it starts the app's process (the
 * manifest's content providers, which Robolectric does not create) and launches MainActivity
 * under Robolectric, runs what the device would run (the main looper, its clock going on, services
 * the app starts), prints the app's log and the dialogs it shows, and stops once the game view is
 * up or start-up waits on the player. Free space of the resource folder is the host disk's. The
 * server stand-in runs beside it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.tq.my.MainActivity;
import com.tq.my.MainActivityBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import server.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the app's process on a Google Play device (Play services installed, an Android id):
     * the manifest's content providers are created, as Android does and Robolectric does not.
     */
    public static void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            StubServer.start();
            File res = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
            res.mkdirs();
            ShadowStatFs.registerStats(res, (int) (res.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (res.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (res.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));

            startApp();
            Robolectric.buildActivity(MainActivity.class).setup();
            Set<Dialog> seen = new HashSet<Dialog>();
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                            .create().startCommand(0, 1);
                }
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && seen.add(dialog)) {
                        TextView message = dialog.findViewById(android.R.id.message);
                        System.out.println("[dialog] " + (message != null ? message.getText() : dialog.getClass().getSimpleName()));
                    }
                }
                if (MainActivityBase.mInstance.mGameView != null) {
                    System.out.println("[game] the game view is up");
                    return;
                }
                Thread.sleep(20);
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            }
            System.out.println("[start] start-up waits on the player");
        }
    }
}
