/*
 * Drives the information, article-list, web-page and column-editing screens under Robolectric
 * against a MockWebServer bound to loopback port 8000. The dispatcher set up in start answers
 * every request by its path, records each path and body in posts, and lets a test replace the tab
 * list through nav. Each test opens an activity with open, waits with waitFor until the tab layout
 * or adapter has filled in, then reads rows through row and list. Web tests call the page's
 * WebViewClient and WebChromeClient directly and read the last loaded URL from the shadow of the
 * wrapped platform view. The column test seeds the static Article lists and the Realm user before
 * opening its screen.
 */
package cn.brilelix.partybuild;

import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.brilelix.partybuild.activity.WebViewActivity_;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.activity.home.ColumnActivity_;
import cn.brilelix.partybuild.activity.home.MoreArticlesActivity_;
import cn.brilelix.partybuild.activity.infomation.InformationActivity_;
import cn.brilelix.partybuild.admin.activity.organlife.SysMeetingSummaryActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.home.Article;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.WebviewFragment;
import cn.brilelix.partybuild.picture.data.PicItem;
import cn.brilelix.partybuild.util.Prefs_;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import java.net.InetAddress;
import java.util.*;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebInfoColumnTest {
    /**
     * Base that article URLs are built from and that web assertions compare with; it carries the
     * same port 8000 that start binds.
     */
    private static final String HOST = "http://partybuild.example:8000/";
    /**
     * JUnit builds a fresh instance for each test method, so each test gets a new server. It is
     * started in start and shut down in stop, which frees port 8000 for the next test.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Path and body of every request, in arrival order; the bridge test relies on the upload being
     * entry 0 and the save entry 1.
     */
    private final List<String> posts = new ArrayList<>();
    /**
     * When set, replaces the tab-list reply for every pid; when left null, the dispatcher falls
     * back to its two built-in lists.
     */
    private String nav;

    @Before
    public void start() throws Exception {
        // Branches are tried in order, so a tab-list or ranking request that also carries
        // pageIndex still gets its own reply. Anything unmatched gets data null. Every reply is
        // wrapped with status 1 and written with unquoted keys and single quotes.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                HttpUrl u = r.getRequestUrl();
                String path = u.encodedPath(), page = u.queryParameter("pageIndex"), data = "null";
                if (path.endsWith("getNavigationByColumn")) {
                    // Two tabs for the one pid checked here and one tab for any other pid. This is
                    // why the information screen shows three tabs and the bookshelf shows one.
                    data = nav != null ? nav : "9828717".equals(u.queryParameter("pid")) ? "[{title:'时政要闻',url:'a?c=1'},{title:'通知公告',url:'a?c=2'}]" : "[{title:'党章党规学习',url:'a?c=3'}]";
                } else if (path.endsWith("getStaticsPageByPerson")) {
                    data = "{data:[{appendPerson:'李红梅'}]}";
                } else if (page != null) {
                    // Each page holds one article and the total is pageCount 2. For pageIndex 0
                    // this gives title 文章0, url HOST plus 0 and date 00, the values the
                    // article-click assertion expects.
                    data = "{pageCount:2,data:[{title:'文章" + page + "',url:'" + HOST + page + "',date:'0" + page + "'}]}";
                } else if (path.endsWith("uploadFile")) {
                    data = "[{fileId:10001}]";
                }
                // Reading the body consumes it. The space between path and body is why the save
                // check looks for the path followed by a space.
                posts.add(path + " " + r.getBody().readUtf8());
                return new MockResponse().setBody("{status:1,data:" + data + "}");
            }
        });
        // Fixed port on loopback only, so another listener on 8000 makes every test here fail in
        // setup.
        server.start(InetAddress.getByName("127.0.0.1"), 8000);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }


    /**
     * Extras are alternating key/value pairs; an odd count throws on the missing value. setup()
     * runs the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Reads a TextView inside the view holder at an adapter position. That position must already
     * be laid out; otherwise the holder is null and this throws.
     */
    private static String row(RecyclerView rv, int pos, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    /**
     * XRecyclerView counts include a header and a footer, so a count above 2 means at least one
     * data row has arrived. Data rows therefore start at position 1.
     */
    private static XRecyclerView list(Fragment f) throws Exception {
        XRecyclerView rv = f.getView().findViewById(R.id.xrecycleview);
        waitFor(() -> rv.getAdapter().getItemCount() > 2);
        return rv;
    }

    @Test
    public void informationTabsListAndRanking() throws Exception {
        BaseActivity a = open(InformationActivity_.class, "_title", "党建资讯");
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // Three tabs: the two from the tab-list reply plus the ranking tab appended last.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("统计排行", tabs.getTabAt(2).getText());
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
        tabs.getTabAt(2).select();
        // Idling lets the tab selection create the ranking page before the child fragments are
        // read.
        ShadowLooper.idleMainLooper();
        // The pages are children of the activity's first fragment; index 0 is the first list and
        // index 2 the ranking page.
        List<Fragment> pages = a.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        // The first list request uses pageIndex 0, so its first row reads 文章0.
        assertEquals("文章0", row(list(pages.get(0)), 1, R.id.title));
        assertEquals("李红梅", row(list(pages.get(2)), 1, R.id.name));
    }

    @Test
    public void emptyOrBadTabListsLeaveTheRankingTab() throws Exception {
        // Three unusable tab-list replies. The same test instance keeps nav set while each pass
        // opens a fresh activity, and each pass still ends with the ranking tab alone.
        for (String bad : Arrays.asList("null", "''", "{}")) {
            nav = bad;
            TabLayout tabs = open(InformationActivity_.class, "_title", "党建资讯").findViewById(R.id.tabLayout);
            waitFor(() -> tabs.getTabCount() == 1);
            assertEquals("统计排行", tabs.getTabAt(0).getText());
        }
    }

    @Test
    public void bookshelfHasNoRankingAndLongTitlesScroll() throws Exception {
        TabLayout tabs = open(InformationActivity_.class, "_title", "知识书架").findViewById(R.id.tabLayout);
        // This title gets the one-tab reply, no ranking tab is added, and the tab mode switches to
        // scrollable.
        waitFor(() -> tabs.getTabCount() == 1);
        assertEquals("党章党规学习", tabs.getTabAt(0).getText());
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
    }

    @Test
    public void moreArticlesPagesAndOpensPage() throws Exception {
        BaseActivity a = open(MoreArticlesActivity_.class, "title", "先锋风采", "url", HOST + "a?c=4");
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("MoreArticles");
        XRecyclerView rv = list(f);
        // The fragment itself is the loading listener, so calling it directly triggers the same
        // paging a scroll or pull would.
        XRecyclerView.LoadingListener pager = (XRecyclerView.LoadingListener) f;
        pager.onLoadMore();
        // The next page appends its article: header, 文章0, 文章1 and footer make 4.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("文章1", row(rv, 2, R.id.title));
        pager.onRefresh();
        // Refresh drops the appended page and reloads page 0, which brings the count back to 3.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        // The click passes the row's url, title and date to the web page: page 0 gives HOST plus
        // 0, 文章0 and date 00.
        assertEquals(HOST + "0 文章0 00", web.getStringExtra("_url") + " " + web.getStringExtra("_title") + " " + web.getStringExtra("_date"));
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.mWebView);
    }

    private static String loaded(Activity a) {
        // The cast assumes the SDK WebView wraps a platform WebView here, whose shadow records the
        // last URL passed to loadUrl.
        return shadowOf((android.webkit.WebView) web(a).getView()).getLastLoadedUrl();
    }

    @Test
    public void webPageLoadsWithCookiesAndProgress() throws Exception {
        new Prefs_(RuntimeEnvironment.getApplication()).cookies().put("sid=7");
        // A relative _url is resolved against HOST before loading, as the next assertion shows.
        BaseActivity a = open(WebViewActivity_.class, "_url", "page?id=1");
        assertEquals(HOST + "page?id=1", loaded(a));
        // The cookie string stored in Prefs_ before the activity starts is set on the platform
        // CookieManager for the loaded URL.
        assertEquals("sid=7", android.webkit.CookieManager.getInstance().getCookie(HOST + "page?id=1"));
        web(a).getWebChromeClient().onProgressChanged(web(a), 40);
        assertEquals(40, ((NumberProgressBar) a.findViewById(R.id.progressbar)).getProgress());
        web(a).getWebChromeClient().onProgressChanged(web(a), 100);
        // At 100 the progress bar is hidden rather than left full.
        assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void mailTelGeoDocsLeaveOthersStay() {
        BaseActivity a = open(WebViewActivity_.class, "_url", HOST + "p", "_date", "2024");
        // The client claims every one of these URLs. The first four go to another app with the URL
        // as intent data, while the html link starts nothing and is loaded in place.
        for (String url : Arrays.asList("mailto:a@b.cn", "tel:10086", "geo:0,0", "http://x.cn/a.pdf", "http://x.cn/b.html")) {
            assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(web(a), url));
            Intent out = shadowOf(a).getNextStartedActivity();
            assertEquals(url.endsWith("html") ? null : url, out == null ? null : out.getDataString());
        }
        assertEquals("http://x.cn/b.html", loaded(a));
        // A page on HOST keeps the _date passed in; a page on another host gets CancelFavourit in
        // that argument instead.
        assertEquals("2024", date(a));
        assertEquals("CancelFavourit", date(open(WebViewActivity_.class, "_url", "http://x.cn/p", "_date", "2024")));
        // Opening the screen without any _url shows an error toast.
        open(WebViewActivity_.class);
        assertEquals("数据地址错误", ShadowToast.getTextOfLatestToast());
    }

    private static String date(BaseActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag(WebviewFragment.TAG).getArguments().getString("_date");
    }

    @Test
    public void bridgeOpensSummaryUploadThenSave() throws Exception {
        // typeName is passed on to the summary screen that the bridge opens.
        BaseActivity a = open(WebViewActivity_.class, "_url", HOST + "m", "typeName", "三会一课");
        ((WebviewFragment) a.getSupportFragmentManager().findFragmentByTag(WebviewFragment.TAG)).new JavaScriptObject()
                .addMettingSummaryIdsStrUrisIds("1101", "旧纪要", HOST + "f/9003.png", "9003");
        // The bridge call started the summary screen. It is built from that intent so it receives
        // the meeting id, the old content and the existing file.
        Activity s = Robolectric.buildActivity(SysMeetingSummaryActivity_.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("三会一课", ((TextView) s.findViewById(R.id.meetType)).getText().toString());
        assertEquals("会议纪要", ((TextView) s.findViewById(R.id.toolbar_title)).getText().toString());
        // Tapping position 1 opens a picture-source dialog, and its first item starts the picker.
        // The picker's result is then fed back with one temp file under mSelItems.
        tap(s.findViewById(R.id.photo_recy), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        File pic = File.createTempFile("new", ".png");
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("mSelItems", new ArrayList<>(Arrays.asList(new PicItem(pic.getName(), pic.getPath())))));
        ((TextView) s.findViewById(R.id.meetContent)).setText("新纪要");
        s.findViewById(R.id.submit).performClick();
        // Submit uploads the new picture and then saves; the screen finishes only after both
        // replies.
        waitFor(s::isFinishing);
        assertTrue(posts.get(0).contains("filename=\"" + pic.getName()));
        // The save carries the meeting id and the form-encoded new text. Its file ids are the
        // existing id followed by the uploaded 10001, joined by an encoded comma.
        for (String part : Arrays.asList("saveMeetingContent ", "meetingId=1101", "meetingContent=%E6%96%B0", "fileIds=9003%2C10001")) {
            assertTrue(posts.get(1).contains(part));
        }
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeOnlyOnOwnPagesResumeKeepsThePageNoAppForTel() {
        org.robolectric.android.controller.ActivityController<WebViewActivity_> c = Robolectric.buildActivity(WebViewActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity_.class).putExtra("_url", HOST + "m")).setup();
        BaseActivity a = c.get();
        WebView w = web(a);
        // After navigating to another host, the page is no longer one of the app's own, so the
        // bridge call below starts nothing.
        w.getWebViewClient().shouldOverrideUrlLoading(w, "http://x.cn/b.html");
        w.getWebViewClient().onPageStarted(w, "http://x.cn/b.html", null);
        ((WebviewFragment) a.getSupportFragmentManager().findFragmentByTag(WebviewFragment.TAG)).new JavaScriptObject()
                .addMettingSummaryIdsStrUrisIds("1101", "旧纪要", "", "");
        assertNull(shadowOf(a).getNextStartedActivity());
        // Pausing and resuming does not reload the starting URL; the page last navigated to stays.
        c.pause().resume();
        assertEquals("http://x.cn/b.html", loaded(a));
        // With activity checking on, starting an intent that nothing resolves throws. A tel link
        // therefore yields the no-app toast instead of a started activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        w.getWebViewClient().shouldOverrideUrlLoading(w, "tel:10086");
        assertEquals("没有可以打开此链接的应用", ShadowToast.getTextOfLatestToast());
        BaseActivity bank = open(YinHangActivity_.class);
        web(bank).getWebViewClient().shouldOverrideUrlLoading(web(bank), "mailto:a@b.cn");
        // The second toast comes from the mailto link failing the same way on the YinHangActivity_
        // page.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void bankPageLoadsWithProgress() {
        BaseActivity a = open(YinHangActivity_.class);
        // This screen loads a fixed https address without any extras.
        assertTrue(loaded(a).startsWith("https://ibsbjstar.ccb.com.cn/"));
        web(a).getWebChromeClient().onProgressChanged(web(a), 30);
        assertEquals(30, ((NumberProgressBar) a.findViewById(R.id.progressbar)).getProgress());
    }

    // pos -1: long press on row 0
    private static void tap(RecyclerView rv, int pos) {
        // Idles first so pending adapter changes and layout are applied before a holder is looked
        // up. A position that is not laid out leaves a null holder and throws.
        ShadowLooper.idleMainLooper();
        View row = rv.findViewHolderForAdapterPosition(Math.max(pos, 0)).itemView;
        if (pos < 0) row.performLongClick();
        else row.performClick();
    }

    @Test
    public void columnsMoveBetweenGridsOneToSeven() {
        // Stores a PartyMember user in Realm before the column screen opens.
        new UserServer().addUserToRealm(new Gson().fromJson("{userId:2001,userType:'PartyMember'}", User.class));
        // The article lists are static and survive between tests in the same process, so they are
        // emptied and seeded here.
        Article.selectedArticleList.clear();
        Article.unselectedArticleList.clear();
        Article m = new Article("志愿服务", 0), w = new Article("党建地图", 0);
        // Only this article is typed partyMember, and it is the one that shows in the member grid;
        // the untyped one stays out of that grid.
        m.setType("partyMember");
        Article.selectedArticleList.add(new Article("结对帮扶", 0));
        Article.unselectedArticleList.addAll(Arrays.asList(m, w));
        BaseActivity a = open(ColumnActivity_.class);
        RecyclerView main = a.findViewById(R.id.main_column), member = a.findViewById(R.id.member_column);
        // A long press enters edit mode, which relabels the edit button.
        tap(main, -1);
        assertEquals("完成", ((TextView) a.findViewById(R.id.edit)).getText());
        // Tapping the only selected column is refused, since at least one must remain.
        tap(main, 0);
        assertEquals("至少选择一个", ShadowToast.getTextOfLatestToast());
        // Tapping the member row moves that article to the end of the selected list and empties
        // the member grid. The other unselected article stays first in its list.
        tap(member, 0);
        assertEquals(Arrays.asList(m, w), Arrays.asList(Article.selectedArticleList.get(1), Article.unselectedArticleList.get(0)));
        assertEquals(0, member.getAdapter().getItemCount());
        // In edit mode a drag from 1 to 0 is accepted and puts the moved article first.
        assertTrue(((BaseAdapter) main.getAdapter()).onItemMove(1, 0));
        assertSame(m, Article.selectedArticleList.get(0));
        // Five more articles make seven selected, so the next pick from the work grid is refused
        // with the seven-limit toast.
        for (int i = 0; i < 5; i++) Article.selectedArticleList.add(new Article("栏目" + i, 0));
        tap(a.findViewById(R.id.work_column), 0);
        assertEquals("最多选择七个", ShadowToast.getTextOfLatestToast());
        // Clicking edit again leaves edit mode, after which moves are rejected.
        a.findViewById(R.id.edit).performClick();
        assertFalse(((BaseAdapter) main.getAdapter()).onItemMove(1, 0));
    }
}
