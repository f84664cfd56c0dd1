/*
 * Robolectric tests for the volunteer wish and love-list screens, run against a local mock server
 * that keeps one wish, id 7, whose status moves from Claim to Finish when an update names it
 * together with file 12. The dispatcher logs every request in asked. It then either returns the
 * fixed reply after waiting on gate or builds a status 1 reply by path. Helpers log a user in
 * through Realm, follow the last started intent to the next screen, and find or click views by
 * their text. Tests check the query parameters each screen sends, how lists filter, and how forms
 * react to failing and delayed replies.
 */
package cn.brilelix.partybuild.activity.voluntaryservice.wish;

import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.StandInServer;
import cn.brilelix.partybuild.activity.voluntaryservice.VoluServiceActivity_;
import cn.brilelix.partybuild.activity.voluntaryservice.love.LoveListActivity_;
import cn.brilelix.partybuild.admin.activity.volun.SysVolunServActivity_;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.voluntaryervice.LoveWishClaimFragment;
import cn.brilelix.partybuild.picture.data.PicItem;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VolunteerTest {
    private final MockWebServer server = new MockWebServer();
    /** Each request as "url body". */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Current status of wish 7; the list returns the wish only when the requested wishStatus is
     * absent or equal to this.
     */
    private volatile String status = "Claim";
    /** When set, the body of every reply, sent once the gate is open. */
    private volatile String reply;
    /**
     * Starts with a count of 0, so await returns at once until a test installs a closed latch.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                HttpUrl u = r.getRequestUrl();
                String path = u.encodedPath(), body = r.getBody().readUtf8(), data;
                // Each request is logged before any reply is chosen, so stubbed and blocked
                // requests count too.
                asked.add(u + " " + body);
                if (reply != null) {
                    // Blocks the server thread until the test counts down, so a test can register
                    // observers before the reply lands.
                    gate.await();
                    // Sent as given, without the envelope built below.
                    return new MockResponse().setBody(reply);
                }
                if (path.endsWith("getMicroWishPage")) {
                    String want = u.queryParameter("wishStatus");
                    // A wishStatus that differs from status yields an empty data array.
                    data = "{\"pageCount\":1,\"data\":[" + (want == null || want.equals(status)
                            ? "{\"id\":7,\"wishTitle\":\"送书\",\"uri\":\"http://partybuild.example:8000/w7\",\"wishStatus\":\"" + status + "\"}" : "") + "]}";
                } else if (path.endsWith("uploadFile")) {
                    data = "[{\"fileId\":12}]";
                } else if (path.endsWith("updateMicroWish")) {
                    // The update needs both the wish id and the uploaded file id; any other update
                    // leaves status as it was.
                    status = body.contains("wishId=7") && body.contains("fileIds=12") ? "Finish" : status;
                    data = "{}";
                } else if (path.endsWith("getVolLoveList")) {
                    // One known classify and one unknown; the love-list test expects a single tab
                    // from this.
                    data = "[{\"classify\":\"VolTime\",\"title\":\"时长榜\",\"url\":\"http://partybuild.example:8000/rank\"},"
                            + "{\"classify\":\"Unknown\",\"title\":\"其他\",\"url\":\"http://partybuild.example:8000/x\"}]";
                } else {
                    // Every other path, including ranking pages, gets one row whose count and unit
                    // appear together as "12小时".
                    data = "{\"pageCount\":1,\"data\":[{\"name\":\"张三\",\"count\":12,\"unit\":\"小时\"}]}";
                }
                return new MockResponse().setBody("{\"status\":1,\"desc\":\"\",\"data\":" + data + "}");
            }
        });
        // The port is fixed; tearDown shuts the server so the next test can bind it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 8000);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * userId and partyMemberId differ, so tests can tell which one a request sends: 3 for a
     * member's own list, 5 for a System user's personal list.
     */
    private static void login(String type) {
        new UserServer().addUserToRealm(new Gson().fromJson(
                "{\"userId\":3,\"partyMemberId\":5,\"userType\":\"" + type + "\"}", User.class));
    }


    /**
     * Pops the last started intent, builds the activity class it names with that intent and runs
     * setup; the caller's type must match that class.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** The first view under v showing text, or null. */
    private static View find(View v, String text) {
        // Compares the whole text exactly and checks v before its children, so the first match in
        // depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Climbs from the matched view to the nearest ancestor with a click listener, which suits rows
     * whose text view has none; if the text is absent or no ancestor is clickable, this throws.
     */
    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static boolean shows(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // isShown also needs every ancestor to be visible, so text inside a hidden layout counts
        // as not shown.
        return v != null && v.isShown();
    }

    private String last() {
        // Throws if no request has been made yet.
        return asked.get(asked.size() - 1);
    }

    @Test
    public void memberFinishesClaimedWishAndSeesItFinished() throws Exception {
        login("PartyMember");
        Activity home = Robolectric.setupActivity(VoluServiceActivity_.class);
        home.findViewById(R.id.micro_wish).performClick();
        MicroWishActivity wishes = next(home);
        // Four tabs; the wish appears in this list, but the finish button shows only in the
        // member's own list.
        assertEquals(4, ((TabLayout) wishes.findViewById(R.id.tabLayout)).getTabCount());
        waitFor(() -> shows(wishes, "送书"));
        assertFalse(shows(wishes, "完成心愿"));
        click(wishes, "送书");
        // Clicking the row opens a page whose url comes from the wish's uri.
        assertTrue(shadowOf(wishes).getNextStartedActivity().getStringExtra("_url").endsWith("/w7"));

        shadowOf(wishes).clickMenuItem(R.id.my_wish);
        MyWishActivity mine = next(wishes);
        waitFor(() -> shows(mine, "完成心愿"));
        click(mine, "完成心愿");
        FinishWishActivity finish = next(mine);
        File pic = File.createTempFile("wish", ".jpg");
        // Three bytes keep the picture file from being empty when it is uploaded.
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        // Delivers the picture as a picker result under the mSelItems key.
        finish.onActivityResult(0, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("mSelItems",
                new ArrayList<>(Collections.singletonList(new PicItem("wish", pic.getPath())))));
        ((EditText) finish.findViewById(R.id.content)).setText("书已送到");
        finish.findViewById(R.id.submit).performClick();
        waitFor(finish::isFinishing);
        // status turns to Finish only when the update carried wishId=7 and fileIds=12.
        assertEquals("Finish", status);

        mine.findViewById(R.id.state).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.finish).performClick();
        // After the finished filter is chosen, the last request must ask for Finish, and the list
        // must show the wish with its finished label.
        waitFor(() -> last().contains("wishStatus=Finish") && shows(mine, "已完成") && shows(mine, "送书"));
    }

    @Test
    public void loveListShowsRankingsOfKnownClassifiesOnly() throws Exception {
        login("PartyMember");
        Activity home = Robolectric.setupActivity(VoluServiceActivity_.class);
        home.findViewById(R.id.love_list).performClick();
        Activity love = next(home);
        waitFor(() -> shows(love, "张三") && shows(love, "12小时"));
        // Only the VolTime entry yields a tab; the unknown classify is dropped.
        assertEquals(1, ((TabLayout) love.findViewById(R.id.tabLayout)).getTabCount());

        // With the mock server down, the second visit runs inside a StandInServer scope and must
        // reach four tabs and a claim row.
        server.shutdown();
        try (StandInServer ignored = new StandInServer()) {
            home.findViewById(R.id.love_list).performClick();
            FragmentActivity ranks = next(home);
            TabLayout tabs = ranks.findViewById(R.id.tabLayout);
            waitFor(() -> tabs.getTabCount() == 4);
            tabs.getTabAt(2).select();
            // Runs pending main-thread work so the selected tab's fragment has a view before it is
            // searched.
            ShadowLooper.idleMainLooper();
            View claims = null;
            for (Fragment page : ranks.getSupportFragmentManager().getFragments()) {
                // Keeps the view of the last LoveWishClaimFragment among the attached fragments.
                claims = page instanceof LoveWishClaimFragment ? page.getView() : claims;
            }
            View claimRows = claims;
            waitFor(() -> find(claimRows, "示范社区党委") != null);
        }
    }

    @Test
    public void finishFormClosesItsDialogOnBothAnswersAndLoveListTakesNoData() throws Exception {
        login("PartyMember");
        FinishWishActivity finish = Robolectric.buildActivity(FinishWishActivity_.class, new Intent().putExtra("wishId", 7)).setup().get();
        ((EditText) finish.findViewById(R.id.content)).setText("书已送到");
        // The failing reply carries a desc, which the form shows as its toast.
        reply = "{\"status\":0,\"desc\":\"提交失败\"}";
        finish.findViewById(R.id.submit).performClick();
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must close on failure as well as on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        reply = null;
        finish.findViewById(R.id.submit).performClick();
        waitFor(finish::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A status 1 reply with no data; the closed gate holds it back until the observer below is
        // registered, so the adapter change cannot be missed.
        reply = "{\"status\":1}";
        gate = new CountDownLatch(1);
        Activity love = Robolectric.setupActivity(LoveListActivity_.class);
        boolean[] rebuilt = {false};
        ((ViewPager) love.findViewById(R.id.viewPager)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuilt[0] = true;
            }
        });
        gate.countDown();
        waitFor(() -> rebuilt[0]);
        // With no data, the pager rebuilds with no tabs.
        assertEquals(0, ((TabLayout) love.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void memberListSendsUserIdNoStatusAndSearchedTitle() throws Exception {
        login("PartyMember");
        MyWishActivity mine = Robolectric.setupActivity(MyWishActivity_.class);
        // The first request of the member's own list carries userId 3 and no wishStatus.
        waitFor(() -> asked.size() == 1);
        assertTrue(last().contains("recivePersonId=3"));
        assertFalse(last().contains("wishStatus"));
        ((EditText) mine.findViewById(R.id.edit)).setText(" 送书 ");
        mine.findViewById(R.id.search).performClick();
        waitFor(() -> asked.size() == 2);
        // The padded title is trimmed before sending: the encoded title appears, and no encoded
        // space does.
        assertTrue(last().contains("wishTitle=%E9%80%81%E4%B9%A6") && !last().contains("%20"));
    }

    @Test
    public void systemPersonalListSendsMemberIdAndClaimStatus() throws Exception {
        login("System");
        Robolectric.buildActivity(MyWishActivity_.class, new Intent().putExtra("flag", "personal")).setup();
        waitFor(() -> asked.size() == 1);
        // A System user's personal list sends partyMemberId 5 and the Claim status.
        assertTrue(last().contains("recivePersonId=5") && last().contains("wishStatus=Claim"));
        // The admin volunteer screen also shows the micro wish entry.
        assertTrue(Robolectric.setupActivity(SysVolunServActivity_.class).findViewById(R.id.micro_wish).isShown());
    }
}
