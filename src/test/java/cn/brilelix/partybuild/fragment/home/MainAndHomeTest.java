/*
 * Robolectric tests for the main screen and its home tabs: a PartyMember gets the home, volunteer
 * and personal tabs, and a PartyOrgan user gets the system home, examination and admin tabs. Each
 * test stores a user, answers the home requests from a StandInServer or from a MockWebServer on
 * port 8000, builds MainActivity_ and waits for the home list to fill. Tab fragments are reached
 * through MainFragment's child manager, and grid taps are traced through the intents they start.
 * The column editor's changes are expected on the home grid after a pause and resume, and the
 * static column lists are cleared before each test.
 */
package cn.brilelix.partybuild.fragment.home;

import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.StandInServer;
import cn.brilelix.partybuild.activity.MainActivity_;
import cn.brilelix.partybuild.activity.home.ColumnActivity_;
import cn.brilelix.partybuild.admin.fragment.center.AdminCenterFragment;
import cn.brilelix.partybuild.admin.fragment.center.ExaminationFragment;
import cn.brilelix.partybuild.admin.fragment.home.SysHomeFragment;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.home.Article;
import cn.brilelix.partybuild.data.home.HomeData;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.MainFragment;
import cn.brilelix.partybuild.fragment.WebviewFragment;
import cn.brilelix.partybuild.fragment.personal.PersonalFragment;
import cn.brilelix.partybuild.fragment.voluntaryervice.VoluServiceFragment;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainAndHomeTest {


    /** The home grids' column choice lives in static lists: each test starts with none. */
    @Before
    public void clearColumns() {
        Article.selectedArticleList.clear();
        Article.unselectedArticleList.clear();
        Article.selectedArticleListSys.clear();
        Article.unselectedArticleListSys.clear();
    }

    /**
     * Parses the user JSON and stores it as the logged-in user.
     */
    private static void storeUser(String json) {
        new UserServer().addUserToRealm(new Gson().fromJson(json, User.class));
    }

    /**
     * Pops the oldest intent started from the application that has not been taken yet, so starts
     * from any activity are seen in order; null when none is waiting.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Tab fragments are children of MainFragment, so they are looked up by tag in its child
     * fragment manager; this is null for a tab that was never added.
     */
    private static Fragment tab(FragmentActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG).getChildFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    private static List<HomeData> loaded(Fragment home) throws Exception {
        // mHomeDataList is declared on the fragment's superclass and read by reflection; the
        // field's own list is returned, so later waits on it see reloads that change it in place.
        java.lang.reflect.Field field = home.getClass().getSuperclass().getDeclaredField("mHomeDataList");
        field.setAccessible(true);
        List<HomeData> rows = (List<HomeData>) field.get(home);
        waitFor(() -> !rows.isEmpty());
        return rows;
    }

    /** Taps each grid item and returns the screen each opened, by title. */
    private static Map<String, String> routes(List<Article> grid, cn.brilelix.partybuild.fragment.base.BaseRecycleFragment home) {
        Map<String, String> opened = new LinkedHashMap<>();
        // Takes one intent that was already started, so each tap below is paired with the intent
        // it starts.
        next();
        for (Article item : grid) {
            home.onAdapterItemClickListen(item);
            Intent intent = next();
            // Keeps the class name after the last dot, such as HelpActivity_, keyed by tile title
            // in tap order.
            opened.put(item.getTitle(), intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return opened;
    }

    private static List<String> titles(List<Article> items) {
        List<String> titles = new ArrayList<>();
        for (Article item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void memberGetsHomeVolunteerAndPersonalTabs() throws Exception {
        storeUser("{\"userId\":2001,\"partyMemberId\":3001,\"organId\":102,\"userType\":\"PartyMember\",\"personName\":\"张建国\"}");
        try (StandInServer ignored = new StandInServer()) {
            FragmentActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            HomeFragment home = (HomeFragment) tab(main, HomeFragment.TAG);
            List<HomeData> rows = loaded(home);
            // Rows are expected as the shortcut grid with showType 1, a showType-2 row, then the
            // 党建资讯 column.
            assertEquals(1, rows.get(0).getShowType());
            assertEquals(2, rows.get(1).getShowType());
            assertEquals("党建资讯", rows.get(2).getTitle());
            assertEquals("{结对帮扶=HelpActivity_, 走访联系=VisitContactActivity_, 组织生活=OrganLifeActivity_, "
                    + "志愿服务=VoluServiceActivity_, 党建指导员=InstructorActivity_, 党建资讯=InformationActivity_, "
                    + "全部=ColumnActivity_}", routes(rows.get(0).getMobileVOs(), home).toString());

            // A tab click switches fragments in a transaction that idling the main looper runs;
            // the previous tab is expected hidden, not removed.
            main.findViewById(R.id.connectTab).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(tab(main, VoluServiceFragment.TAG).isVisible());
            assertTrue(home.isHidden());
            main.findViewById(R.id.personalTab).performClick();
            ShadowLooper.idleMainLooper();
            Fragment personal = tab(main, PersonalFragment.TAG);
            personal.getView().findViewById(R.id.myWish).performClick();
            Intent wishes = next();
            // The wish list is expected to open with flag personal.
            assertEquals("personal", wishes.getStringExtra("flag"));
            // The system bottom bar stays invisible for a member.
            assertEquals(View.INVISIBLE, main.findViewById(R.id.bottomBarSystemRoot).getVisibility());
        }
    }

    @Test
    public void systemUserGetsHomeExaminationAndAdminTabsAndBackLeaves() throws Exception {
        storeUser("{\"userId\":2002,\"partyMemberId\":3002,\"organId\":101,\"userType\":\"PartyOrgan\"}");
        try (StandInServer ignored = new StandInServer()) {
            ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
            FragmentActivity main = controller.get();
            SysHomeFragment home = (SysHomeFragment) tab(main, SysHomeFragment.TAG);
            List<HomeData> rows = loaded(home);
            // System tiles differ from the member ones: 组织生活 and 志愿服务 open the Sys screens, and
            // two tiles open WebViewActivity_.
            assertEquals("{走访联系=VisitContactActivity_, 组织生活=SysOrganLifeActivity_, 志愿服务=SysVolunServActivity_, "
                    + "党建指导员=InstructorActivity_, 党组织情况=WebViewActivity_, 党员情况=WebViewActivity_, "
                    + "全部=ColumnActivity_}", routes(rows.get(0).getMobileVOs(), home).toString());

            main.findViewById(R.id.sysPoliticalExaminationTab).performClick();
            ShadowLooper.idleMainLooper();
            Fragment examination = tab(main, ExaminationFragment.TAG);
            assertEquals(View.VISIBLE, examination.getView().findViewById(R.id.examinationTitle).getVisibility());
            // The examination tab embeds a WebviewFragment whose _url argument ends with the
            // detail path.
            assertTrue(examination.getChildFragmentManager().findFragmentByTag(WebviewFragment.TAG).getArguments()
                    .getString("_url").endsWith("mobile/partyMemberSa/detail"));
            main.findViewById(R.id.sysAdminCenterTab).performClick();
            ShadowLooper.idleMainLooper();
            tab(main, AdminCenterFragment.TAG).getView().findViewById(R.id.recognizeInfo).performClick();
            assertTrue(next().getComponent().getClassName().endsWith("RecognizeInfoActivity_"));

            // A second activity is opened so that back on main can be seen to finish it as well as
            // main.
            Activity other = Robolectric.buildActivity(ColumnActivity_.class).setup().get();
            main.onBackPressed();
            assertTrue(main.isFinishing());
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void systemHomeWithoutShortcutsShowsAnEmptyShortcutRow() throws Exception {
        // A user without userId or organId, and every request is answered with status 1 and an
        // empty data object.
        storeUser("{\"partyMemberId\":3002,\"userType\":\"PartyOrgan\"}");
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                    return new MockResponse().setBody("{\"status\":1,\"data\":{}}");
                }
            });
            server.start(8000);
            FragmentActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            List<HomeData> rows = loaded(tab(main, SysHomeFragment.TAG));
            // Empty data still yields one shortcut row, with no tiles.
            assertEquals(1, rows.size());
            assertTrue(rows.get(0).getMobileVOs().isEmpty());
        }
    }

    /**
     * Builds a home reply with one appNav entry per comma-separated title, one picture when
     * pictures is true, and no columns. Example: "A,B" gives appNav [{"title":"A"},{"title":"B"}].
     */
    private static String homeReply(String navTitles, boolean pictures) {
        StringBuilder nav = new StringBuilder();
        for (String title : navTitles.split(",")) {
            nav.append(nav.length() == 0 ? "" : ",").append("{\"title\":\"").append(title).append("\"}");
        }
        return "{\"status\":1,\"data\":{\"appNav\":[" + nav + "],\"appPicture\":["
                + (pictures ? "{\"title\":\"图\",\"img\":\"p.png\"}" : "") + "],\"infoListByColumn\":[]}}";
    }

    @Test
    public void laterLoadsKeepTheSelectionAndPruneIt() throws Exception {
        storeUser("{\"partyMemberId\":3001,\"userType\":\"PartyMember\"}");
        // A one-element array lets the dispatcher thread read the reply that the test swaps later.
        String[] reply = {homeReply("A,B,C,D,E,F,G,H", true)};
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                    return new MockResponse().setBody(reply[0]);
                }
            });
            server.start(8000);
            FragmentActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            HomeFragment home = (HomeFragment) tab(main, HomeFragment.TAG);
            List<HomeData> rows = loaded(home);
            // Of the eight titles the grid shows the first seven, and the picture makes a second
            // row.
            assertEquals("[A, B, C, D, E, F, G]", titles(rows.get(0).getMobileVOs()).toString());
            assertEquals(2, rows.size());

            reply[0] = homeReply("B,C,D,E,F,G,H,I", false);
            home.onRefresh();
            waitFor(() -> rows.size() == 1);
            assertEquals("[B, C, D, E, F, G]", titles(rows.get(0).getMobileVOs()).toString());
            assertEquals("[H, I]", titles(Article.unselectedArticleList).toString());

            // A status 0 reply is expected to empty the rows and toast its desc while main stays
            // open.
            reply[0] = "{\"status\":0,\"desc\":\"栏目加载失败\"}";
            home.onRefresh();
            waitFor(rows::isEmpty);
            assertEquals("栏目加载失败", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void homeWithoutNavShowsHttpsPictureAndColumnWithoutArticles() throws Exception {
        storeUser("{\"partyMemberId\":3001,\"userType\":\"PartyMember\"}");
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                    return new MockResponse().setBody("{\"status\":1,\"data\":{\"appPicture\":[{\"title\":\"图\",\"img\":\"https://x.cn/p.png\"}],"
                            + "\"infoListByColumn\":[{\"title\":\"专栏\",\"showType\":2}]}}");
                }
            });
            server.start(8000);
            HomeFragment home = (HomeFragment) tab(Robolectric.buildActivity(MainActivity_.class).setup().get(), HomeFragment.TAG);
            // Even without appNav, three rows are expected to load.
            assertEquals(3, loaded(home).size());
            RecyclerView rows = home.getView().findViewById(R.id.xrecycleview);
            waitFor(() -> rows.findViewHolderForAdapterPosition(3) != null);
            // Adapter position 2 holds the slider, and the https image URL is expected to reach it
            // unchanged.
            assertEquals("https://x.cn/p.png", ((SliderLayout) rows.findViewHolderForAdapterPosition(2).itemView).getCurrentSlider().getUrl());
        }
    }

    /** Opens the column editor from the home grid's 全部 tile and enters edit mode by a long press. */
    private static FragmentActivity editColumns(cn.brilelix.partybuild.fragment.base.BaseRecycleFragment home, List<Article> grid) {
        // Takes one intent that was already started, so the next call below returns the editor's
        // intent.
        next();
        home.onAdapterItemClickListen(grid.get(grid.size() - 1));
        FragmentActivity editor = Robolectric.buildActivity(ColumnActivity_.class, next()).setup().get();
        RecyclerView main = editor.findViewById(R.id.main_column);
        // A long click on the first tile switches the editor to edit mode, and idling runs the
        // resulting UI work.
        main.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Each event carries the gesture's down time, and 20 ms of main-looper time pass
        // afterwards so posted handlers run between events.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    @Test
    public void memberDragsAColumnInEditModeAndHomeShowsTheOrder() throws Exception {
        storeUser("{\"userId\":2001,\"partyMemberId\":3001,\"organId\":102,\"userType\":\"PartyMember\"}");
        try (StandInServer ignored = new StandInServer()) {
            ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
            HomeFragment home = (HomeFragment) tab(controller.get(), HomeFragment.TAG);
            List<HomeData> rows = loaded(home);
            FragmentActivity editor = editColumns(home, rows.get(0).getMobileVOs());
            RecyclerView grid = editor.findViewById(R.id.main_column);
            View first = grid.findViewHolderForAdapterPosition(0).itemView;
            // Centre of the first tile, in the grid's coordinates.
            float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            touch(grid, down, MotionEvent.ACTION_DOWN, x, y);
            // Holding 100 ms past the long-press timeout starts the drag.
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
            // The first move hands the gesture to the drag helper; the second carries the tile past
            // the next one.
            touch(grid, down, MotionEvent.ACTION_MOVE, x + 10, y);
            // 1.2 tile widths to the right carries the tile past the centre of the next one.
            touch(grid, down, MotionEvent.ACTION_MOVE, x + first.getWidth() * 1.2f, y);
            touch(grid, down, MotionEvent.ACTION_UP, x + first.getWidth() * 1.2f, y);
            editor.finish();

            // Pause and resume reload the home, which is expected to show the new order.
            controller.pause().resume();
            waitFor(() -> "走访联系".equals(rows.get(0).getMobileVOs().get(0).getTitle()));
            // The first two tiles swapped places, and the rest keep their order.
            assertEquals("[走访联系, 结对帮扶, 组织生活, 志愿服务, 党建指导员, 党建资讯, 全部]", titles(rows.get(0).getMobileVOs()).toString());
        }
    }

    @Test
    public void systemUserEditsItsOwnColumnsAndTheSystemHomeShowsThem() throws Exception {
        storeUser("{\"userId\":2002,\"partyMemberId\":3002,\"organId\":101,\"userType\":\"PartyOrgan\"}");
        try (StandInServer ignored = new StandInServer()) {
            ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
            SysHomeFragment home = (SysHomeFragment) tab(controller.get(), SysHomeFragment.TAG);
            List<HomeData> rows = loaded(home);
            FragmentActivity editor = editColumns(home, rows.get(0).getMobileVOs());
            RecyclerView main = editor.findViewById(R.id.main_column);
            // In edit mode, tapping position 5, 党员情况, is expected to remove it from the system
            // columns.
            main.findViewHolderForAdapterPosition(5).itemView.performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView member = editor.findViewById(R.id.member_column);
            // Tapping the first member_column tile, 教育培训, is expected to add it, and the home then
            // shows it after 全部.
            member.findViewHolderForAdapterPosition(0).itemView.performClick();
            editor.finish();

            controller.pause().resume();
            waitFor(() -> titles(rows.get(0).getMobileVOs()).contains("教育培训"));
            assertEquals("[走访联系, 组织生活, 志愿服务, 党建指导员, 党组织情况, 全部, 教育培训]", titles(rows.get(0).getMobileVOs()).toString());
        }
    }
}
