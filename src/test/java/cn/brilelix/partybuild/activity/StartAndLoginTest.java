/*
 * Walks the start-up and login flow under Robolectric. The splash hands over to login, and the
 * first login launch also opens an intro. The login form checks its fields and a server reply, a
 * gesture pattern is set and later used to log in, and an update dialog downloads an APK. Started
 * activities are read one at a time from the application's queue through next, so each test drains
 * intents in the order the app starts them, including the storage permission request a login
 * launch makes first. Tests that need a server use StandInServer or a MockWebServer on port 8000
 * whose replies are served in queue order.
 */
package cn.brilelix.partybuild.activity;

import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.StandInServer;
import cn.brilelix.partybuild.activity.login.GestureLockActivity_;
import cn.brilelix.partybuild.activity.login.LoginActivity_;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.UpdateFragment;
import cn.brilelix.partybuild.util.Prefs_;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * Reads the same shared preferences the app writes, so assertions see stored credentials,
     * flags and cookies.
     */
    private final Prefs_ prefs = new Prefs_(RuntimeEnvironment.getApplication());


    /**
     * Each call removes one intent from the application-wide queue and returns null once the queue
     * is empty. Leaving an intent unread shifts every later call by one.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The server's answer arrives on a background thread after the click returns. This waits for a
     * toast whose text differs from before, then returns it.
     */
    private static String latestToast(String before) throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(before));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills both fields and presses login; results show as a toast or as the screen finishing,
     * which callers wait for.
     */
    private static void login(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void splashFadesIntoLoginAndTheIntroShowsOnce() {
        Robolectric.buildActivity(OldWelcomeActivity_.class).setup();
        // Advances the main looper clock by two seconds so the splash delay runs out.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(LoginActivity_.class.getName(), next().getComponent().getClassName());

        Robolectric.buildActivity(LoginActivity_.class).setup();
        // Drops the storage permission request that a login launch starts first; the intro comes
        // next.
        next();
        Intent intro = next();
        assertEquals(CustomPageWelcomeActivity.class.getName(), intro.getComponent().getClassName());
        Activity pages = Robolectric.buildActivity(CustomPageWelcomeActivity.class, intro).setup().get();
        // Two taps on the content finish the intro.
        pages.findViewById(android.R.id.content).performClick();
        pages.findViewById(android.R.id.content).performClick();
        assertTrue(pages.isFinishing());

        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // A later launch still asks for storage permission, but after that request is drained, no
        // intro follows.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        next();
        assertNull(next());
    }

    @Test
    public void loginChecksTheFieldsAndTheServer() throws Exception {
        try (StandInServer ignored = new StandInServer()) {
            Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            login(login, "", "x");
            assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
            login(login, "dangyuan", "");
            assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
            login(login, "dangyuan", "wrong");
            // A wrong password is answered asynchronously, so the toast is awaited; nothing is
            // saved.
            assertEquals("用户名或密码错误", latestToast("密码不能为空!"));
            assertEquals("", prefs.accountAndpassword().get());

            // Turns on password remembering. The following next() drains the permission request
            // queued at launch, so the next() after login is the main screen.
            login.findViewById(R.id.remember_psd).performClick();
            next();
            login(login, "dangyuan", "123456");
            waitFor(login::isFinishing);
            assertEquals(MainActivity_.class.getName(), next().getComponent().getClassName());
            assertEquals("PartyMember", new UserServer().queryUserFromRealm().getUserType());
            // With remembering on, the account and password are stored together, separated by a
            // comma.
            assertEquals("dangyuan,123456", prefs.accountAndpassword().get());
            assertTrue(prefs.isRemPwd().get());
            assertTrue(prefs.cookies().get().contains("JSESSIONID"));

            Activity again = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            // A new login screen fills the remembered password back in.
            assertEquals("123456", ((EditText) again.findViewById(R.id.password)).getText().toString());
        }
    }

    /**
     * Dots are numbered 1 to 9 row by row on a 3 by 3 grid and touched at cell centres. For
     * example, dot 8 is column 1 and row 2, so x is width times 3/6 and y is height times 5/6. The
     * first dot gets a down, the rest get moves, and the last also gets an up; an empty list sends
     * nothing.
     */
    private static void draw(View view, int... dots) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = view.getWidth() * (2 * ((dots[i] - 1) % 3) + 1) / 6f;
            float y = view.getHeight() * (2 * ((dots[i] - 1) / 3) + 1) / 6f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void gesturePatternSetFromPersonalTabThenLogsIn() throws Exception {
        try (StandInServer ignored = new StandInServer()) {
            Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            login.findViewById(R.id.gesture_lock).performClick();
            // Without a stored pattern, the gesture button only shows a toast and starts nothing.
            assertEquals("还未设置手势密码！", ShadowToast.getTextOfLatestToast());
            next();
            login(login, "dangyuan", "123456");
            waitFor(login::isFinishing);
            // Without remembering, only the account is stored.
            assertEquals("dangyuan", prefs.accountAndpassword().get());
            Activity main = Robolectric.buildActivity(MainActivity_.class, next()).setup().get();
            // Switching to the personal tab and idling builds the page that holds the gesture
            // setting.
            main.findViewById(R.id.personalTab).performClick();
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.gestureSet).performClick();
            Activity set = Robolectric.buildActivity(GestureLockActivity_.class, next()).setup().get();
            // Left column from top to bottom, then the bottom middle dot; a single drawing is
            // enough to set the pattern.
            draw(set.findViewById(R.id.lockView), 1, 4, 7, 8);
            assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
            assertTrue(set.isFinishing());

            Activity again = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            // Drains the launch permission request so the gesture screen is the next intent.
            next();
            again.findViewById(R.id.gesture_lock).performClick();
            Intent gesture = next();
            assertEquals(GestureLockActivity_.class.getName(), gesture.getComponent().getClassName());
            Activity lock = Robolectric.buildActivity(GestureLockActivity_.class, gesture).setup().get();
            View pattern = lock.findViewById(R.id.lockView);
            // A different pattern is rejected and the lock screen stays open.
            draw(pattern, 1, 2, 3);
            assertEquals("手势密码错误，请重试", ShadowToast.getTextOfLatestToast());
            assertFalse(lock.isFinishing());
            draw(pattern, 1, 4, 7, 8);
            // The stored pattern logs in: the lock screen finishes and the main screen starts.
            waitFor(lock::isFinishing);
            assertEquals(MainActivity_.class.getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void updateIsOfferedForAHigherVersionAndDownloadsTheApk() throws Exception {
        // Replies are served in enqueue order whatever the path: the first screen's version check,
        // then the second screen's version check, then the download.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"version\":\"20403\",\"desc\":\"当前版本\",\"apkPath\":\"app/apk/download\"}"));
            server.enqueue(new MockResponse().setBody("{\"version\":\"20404\",\"desc\":\"修复问题\",\"apkPath\":\"http://portal.example:8000/app/apk/download\"}"));
            server.enqueue(new MockResponse().setBody("APK"));
            server.start(8000);
            // The first version reply opens no update dialog once its request is answered and the
            // looper has idled.
            FragmentActivity same = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            waitFor(() -> server.getRequestCount() == 1);
            ShadowLooper.idleMainLooper();
            assertNull(same.getSupportFragmentManager().findFragmentByTag(UpdateFragment.TAG));

            // The second reply carries a higher version and an absolute download path, so the
            // update dialog appears.
            FragmentActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(UpdateFragment.TAG) != null);
            DialogFragment update = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(UpdateFragment.TAG);
            assertNotNull(update);
            // Granting storage permission before confirming lets the download start straight away.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            update.getDialog().findViewById(R.id.confirm).performClick();
            Intent[] install = new Intent[1];
            // Skips started intents until one with a MIME type appears, which is the install
            // intent. The one-element array lets the lambda hand that intent out.
            waitFor(() -> (install[0] = next()) != null && install[0].getType() != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The downloaded file holds exactly the third reply's body.
            assertEquals("APK", new String(java.nio.file.Files.readAllBytes(new java.io.File(install[0].getData().getPath()).toPath())));
        }
    }

    @Test
    public void updateAsksTheStoragePermissionAndDownloadsOnceGranted() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Only one version reply is queued here, so the launch's check gets the higher version
            // and the next queued reply serves the download.
            server.enqueue(new MockResponse().setBody("{\"version\":\"20404\",\"desc\":\"修复问题\",\"apkPath\":\"http://portal.example:8000/app/apk/download\"}"));
            server.enqueue(new MockResponse().setBody("APK"));
            server.start(8000);
            FragmentActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            // Answers the launch permission request without granting anything.
            shadowOf(login).receiveResult(next(), Activity.RESULT_OK, null);
            waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(UpdateFragment.TAG) != null);
            ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag(UpdateFragment.TAG)).getDialog().findViewById(R.id.confirm).performClick();
            // Waits for the permission request raised by the confirm click, told apart by its
            // nonzero request code.
            waitFor(() -> shadowOf(login).getLastRequestedPermission() != null && shadowOf(login).getLastRequestedPermission().requestCode != 0);
            // Consumes the version check; since no further request arrives within a second, the
            // download is waiting for the permission.
            server.takeRequest();
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            // Feeds the permission result back with the platform's result extras, after which the
            // download request arrives.
            shadowOf(login).receiveResult(next(), Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
            assertEquals("/app/apk/download", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            waitFor(() -> {
                Intent install = next();
                return install != null && "application/vnd.android.package-archive".equals(install.getType());
            });
        }
    }
}
