/*
 * Drives the app under Robolectric from splash through intro and login to the main screen, taking
 * each newly started activity off the application's queue and building it by hand. It grants a
 * storage permission request if one appears, fills account and password from system properties,
 * and polls the main looper while login runs. Each screen's text is printed and its 720x1280
 * drawing saved as a PNG.
 */
package cn.brilelix.partybuild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.brilelix.partybuild.activity.OldWelcomeActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app from its launcher as a user would, against the server stand-in that start.sh
 * starts: splash, intro, login with the given account, main screen. Each screen's text is printed
 * and a PNG of it saved under target/start/. Not part of the test run (start.sh runs it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File screens = new File(System.getProperty("user.dir"), "target/start");

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Activity splash = Robolectric.buildActivity(OldWelcomeActivity_.class).setup().get();
        show("1-splash", splash);
        // Runs the main-looper tasks due within the next two seconds, so tasks the splash posted
        // with a delay can run before the queue is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        // The first started activity is taken as the login screen. Each next() call consumes one
        // entry, so the order of these calls matters.
        Activity login = open(next());
        Intent intro = next();
        if (intro != null && intro.getComponent() == null) {// the system asks for the storage permission: allow it
            String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
            // Hands the permission result back to the login activity as if the system dialog had
            // answered.
            shadowOf(login).receiveResult(intro, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
            intro = next();
        }
        if (intro != null) {
            Activity pages = open(intro);
            show("2-intro", pages);
            // Advances the intro by clicks on its content view, and the loop ends only once the
            // activity is finishing.
            while (!pages.isFinishing()) {
                pages.findViewById(android.R.id.content).performClick();
            }
        }
        ((EditText) login.findViewById(R.id.account)).setText(System.getProperty("account", "dangyuan"));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", "123456"));
        show("3-login", login);
        login.findViewById(R.id.login).performClick();
        Intent main = null;
        // Polls for up to 400 × 25 ms, about ten seconds, giving background work time to finish
        // and running what it posts to the main looper.
        for (int i = 0; i < 400 && main == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            main = next();
        }
        // Without a main screen, the run prints a note and ends without failing.
        if (main == null) {
            System.out.println("login did not reach the main screen");
            return;
        }
        Activity home = open(main);
        // Gives the main screen about two seconds (80 × 25 ms) to load before it is drawn.
        for (int i = 0; i < 80; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        show("4-main", home);
    }

    private static Intent next() {
        // Returns null once no started activity is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component, and the permission request intent has none, which is why
        // that case is handled before any open call.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Skips invisible and gone views together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
