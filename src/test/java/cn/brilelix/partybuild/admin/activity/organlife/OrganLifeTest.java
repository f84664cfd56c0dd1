package cn.brilelix.partybuild.admin.activity.organlife;

import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.organlife.OrganLifeActivity;
import cn.brilelix.partybuild.activity.organlife.OrganLifeActivity_;
import cn.brilelix.partybuild.admin.fragment.organlife.MeetJoinerFragment;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.picture.data.PicItem;
import com.google.gson.Gson;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class OrganLifeTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and starts with
     * empty saved and asked lists.
     */
    MockWebServer server = new MockWebServer();
    /**
     * Parameter maps of each save and each member-list request, in arrival order; the dispatcher
     * thread adds to them while the test thread reads them.
     */
    List<Map<String, String>> saved = new ArrayList<>(), asked = new ArrayList<>();
    /** Bodies that answer the addresses holding their key instead of the usual reply; saves are still kept. */
    Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Gson parses leniently, so unquoted keys and single quotes are accepted; parentLinkIds is
        // later expected back in member-list queries.
        new UserServer().addUserToRealm(new Gson().fromJson("{userId:1,organId:101,userType:'PartyOrgan',parentLinkIds:'1,101'}", User.class));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // readUtf8 consumes the body, so it is read once here and reused below.
                String path = r.getPath(), body = r.getBody().readUtf8();
                // A dummy host makes the path parseable as a URL; when the path has no '?', the
                // body is parsed as a query string instead, so form-encoded parameters land in the
                // same map. Example: body theme=x&type=DK gives theme=x and type=DK.
                HttpUrl u = HttpUrl.parse(path.contains("?") ? "http://h" + path : "http://h/?" + body);
                Map<String, String> params = new HashMap<>();
                // queryParameter returns the first value of a repeated name, so only one value per
                // name is kept.
                for (String k : u.queryParameterNames()) params.put(k, u.queryParameter(k));
                // An override matches by substring of the path, and the first matching key in
                // iteration order wins; saves are still recorded so tests can count the attempts.
                for (String k : replies.keySet())
                    if (path.contains(k)) {
                        if (path.contains("saveMeeting")) saved.add(params);
                        return new MockResponse().setBody(replies.get(k));
                    }
                // JSONObject.put with a null value drops the key, so saves and unknown paths are
                // answered with just status 1.
                Object data = null;
                try {
                    if (path.contains("getMetingTypeList")) data = new JSONArray("[{text:'党课',value:'DK'}]");
                    else if (path.contains("getPartyMemberList")) {
                        asked.add(params);
                        // The tests expect the picker to show these three in the order 李四, 王五, 张三
                        // at adapter positions 1 to 3.
                        data = new JSONArray("[{id:1,name:'王五'},{id:2,name:'李四'},{id:3,name:'张三'}]");
                    } else if (path.contains("uploadFile")) data = new JSONArray("[{fileId:7}]");
                    else if (path.contains("saveMeeting")) saved.add(params);
                    else if (path.contains("getMobilePage")) {
                        JSONArray list = new JSONArray();
                        for (Map<String, String> m : saved)
                            if (params.get("meetingType") == null || params.get("meetingType").equals(m.get("meetingType")))
                                list.put(new JSONObject().put("theme", m.get("theme")).put("typeCode", m.get("meetingType")).put("uri", "http://h/" + m.get("theme")));
                        data = new JSONObject().put("pageCount", 1).put("data", list);
                    }
                    return new MockResponse().setBody(new JSONObject().put("status", 1).put("data", data).toString());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 8000);
    }

    @After
    public void tearDown() throws Exception {
        // Frees port 8000 so that the next test can bind it again.
        server.shutdown();
    }


    /**
     * RecyclerView creates holders only once it has been measured and laid out, so the list is
     * laid out at 480x4000 pixels, tall enough for every row used here; for a position that is not
     * laid out, findViewHolderForAdapterPosition returns null and the call fails.
     */
    static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * getNextStartedActivity pops the oldest intent started by a that has not been taken yet;
     * after checking that it targets c, the activity is built from that same intent so its extras
     * arrive.
     */
    static <T extends Activity> T next(Activity a, Class<T> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes one value into each listed TextView, filling several required fields in one call.
     */
    static void set(Activity a, String value, int... ids) {
        for (int id : ids) ((TextView) a.findViewById(id)).setText(value);
    }

    /**
     * Clicking the field opens MeetJoinerFragment, and idling the main looper commits that
     * transaction so findFragmentByTag can find it; five rows means the three members plus two
     * rows that the empty reply also shows.
     */
    static View picker(Activity a, int field) throws Exception {
        a.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        final View v = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(MeetJoinerFragment.TAG).getView();
        waitFor(() -> ((RecyclerView) v.findViewById(R.id.xrecycleview)).getAdapter().getItemCount() == 5);
        return v;
    }

    /**
     * Writes a three-byte temp file, taps the first photo row and the dialog's first item, then
     * returns a PicItem for that file as the result of the activity that tap started.
     */
    static void addPicture(Activity a) throws Exception {
        File f = File.createTempFile("pic", ".jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        row(a.findViewById(R.id.photo_recy), 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent data = new Intent().putParcelableArrayListExtra("mSelItems", new ArrayList<>(Collections.singletonList(new PicItem("p", f.getPath()))));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
    }

    /**
     * Toasts are cleared first so the wait only sees this submit's toast, even when the same text
     * was shown before, as with the two 保存失败 submits.
     */
    static void submitUntil(Activity a, String toast) throws Exception {
        ShadowToast.reset();
        a.findViewById(R.id.submit).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the admin meeting list, selects the tab at the given index and taps addMeeting, whose
     * started screen the caller takes with next; the tests expect tab 0 to save SHYK and tab 4
     * MZPY.
     */
    static ActivityController<SysOrganLifeActivity_> list(int tab) {
        ActivityController<SysOrganLifeActivity_> c = Robolectric.buildActivity(SysOrganLifeActivity_.class).setup();
        c.get().typeTabs.getTabAt(tab).select();
        c.get().findViewById(R.id.addMeeting).performClick();
        return c;
    }

    /**
     * A pause and resume reload the list; three items are the one saved meeting plus two other
     * rows, and row 1, the meeting, must open with the expected typeCode.
     */
    static void findIn(ActivityController<SysOrganLifeActivity_> c, String code) throws Exception {
        c.pause().resume();
        RecyclerView list = c.get().findViewById(R.id.xrecycleview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 1).performClick();
        assertEquals(code, shadowOf(c.get()).getNextStartedActivity().getStringExtra("typeCode"));
    }

    @Test
    public void sysUserAddsAMeeting() throws Exception {
        ActivityController<SysOrganLifeActivity_> c = list(0);
        NewMeetingActivity a = next(c.get(), NewMeetingActivity_.class);
        // Waits for the sub-type list, whose only entry is DK from the dispatcher.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.meetType2Recy)).getAdapter().getItemCount() == 1);
        a.findViewById(R.id.meetType2Root).performClick();
        row(a.findViewById(R.id.meetType2Recy), 0).performClick();
        set(a, "学习", R.id.meetTheme, R.id.address, R.id.emcee, R.id.meetPrepare);
        // The first member request is expected to carry type SHYK and the user's parentLinkIds.
        View p = picker(a, R.id.joiner);
        assertEquals("SHYK", asked.get(0).get("type"));
        assertEquals("1,101", asked.get(0).get("parentLinkIds"));
        p.findViewById(R.id.isAllSelector).performClick();
        p.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Select all and confirm write the names joined by commas, in the picker's order.
        assertEquals("李四,王五,张三", text(a, R.id.joiner));
        addPicture(a);
        a.findViewById(R.id.submit).performClick();
        // The save is read only after the screen has closed.
        waitFor(a::isFinishing);
        Map<String, String> m = saved.get(0);
        // Five fields checked in one string: type SHYK, sub-type DK, file id 7 from the upload, 3
        // persons and the theme.
        assertEquals("SHYK DK 7 3 学习", m.get("meetingType") + " " + m.get("type") + " " + m.get("fileIds") + " " + m.get("totalPerson") + " " + m.get("theme"));
        assertTrue(m.get("receivers").contains("\"name\":\"张三\""));
        findIn(c, "SHYK");
    }

    @Test
    public void sysUserAddsAReviewMeeting() throws Exception {
        ActivityController<SysOrganLifeActivity_> c = list(4);
        NewMeeting2Activity a = next(c.get(), NewMeeting2Activity_.class);
        set(a, "评议", R.id.meetTheme);
        a.findViewById(R.id.submit).performClick();
        // With no excellent member picked, the toast is expected at once, with no network round.
        assertEquals("请选择优秀党员！", ShadowToast.getTextOfLatestToast());
        View p = picker(a, R.id.excellentMember);
        // Row 3 is 张三, whose id 3 appears in excellent below.
        row(p.findViewById(R.id.xrecycleview), 3).performClick();
        p.findViewById(R.id.confirm).performClick();
        p = picker(a, R.id.qualifiedMember);
        row(p.findViewById(R.id.xrecycleview), 1).performClick();
        p.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        addPicture(a);
        a.findViewById(R.id.submit).performClick();
        waitFor(a::isFinishing);
        Map<String, String> m = saved.get(0);
        assertEquals("MZPY 评议 7", m.get("meetingType") + " " + m.get("theme") + " " + m.get("fileIds"));
        // The sortLetters field is stripped first so that only id and name are compared.
        assertEquals("[{\"id\":3,\"name\":\"张三\"}]", m.get("excellent").replace(",\"sortLetters\":\"Z\"", ""));
        assertTrue(m.get("qualified").contains("李四"));
        // No one was picked as unqualified, and this is expected to be sent as an empty JSON
        // array.
        assertEquals("[]", m.get("unqualified"));
        findIn(c, "MZPY");
    }

    @Test
    public void failedUploadSavesNothingAndEachSubmitSendsItsOwnPictures() throws Exception {
        NewMeetingActivity a = next(list(3).get(), NewMeetingActivity_.class);
        set(a, "x", R.id.meetTheme, R.id.address, R.id.emcee, R.id.meetPrepare);
        // A status 1 reply without data is expected to leave the picker with only its two other
        // rows and bot_root visible.
        replies.put("getPartyMemberList", "{\"status\":1}");
        a.findViewById(R.id.joiner).performClick();
        ShadowLooper.idleMainLooper();
        View none = a.getSupportFragmentManager().findFragmentByTag(MeetJoinerFragment.TAG).getView();
        waitFor(() -> none.findViewById(R.id.bot_root).getVisibility() == View.VISIBLE);
        assertEquals(2, ((RecyclerView) none.findViewById(R.id.xrecycleview)).getAdapter().getItemCount());
        // Back closes the picker; the override is then cleared so the next opening gets the three
        // members.
        a.onBackPressed();
        replies.clear();
        View p = picker(a, R.id.joiner);
        row(p.findViewById(R.id.xrecycleview), 1).performClick();
        p.findViewById(R.id.confirm).performClick();
        // A review-meeting screen is opened as well, so the loop below checks both screen types.
        NewMeeting2Activity b = next(list(4).get(), NewMeeting2Activity_.class);
        set(b, "x", R.id.meetTheme);
        p = picker(b, R.id.excellentMember);
        row(p.findViewById(R.id.xrecycleview), 1).performClick();
        p.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Each pass runs an upload failure with a desc, an unparseable upload reply, two save
        // failures and then a save without the picture; saved is cleared first so only that pass's
        // saves are counted.
        for (Activity m : new Activity[]{a, b}) {
            saved.clear();
            addPicture(m);
            replies.put("uploadFile", "{\"status\":0,\"desc\":\"上传失败\"}");
            submitUntil(m, "上传失败");
            replies.put("uploadFile", "oops");
            submitUntil(m, "服务器数据异常");
            replies.clear();
            // With only the save overridden, uploads take the normal route and return 7, while
            // each save attempt is recorded and answered with status 0.
            replies.put("saveMeeting", "{\"status\":0,\"desc\":\"保存失败\"}");
            submitUntil(m, "保存失败");
            submitUntil(m, "保存失败");
            replies.clear();
            row(m.findViewById(R.id.photo_recy), 0).performClick(); // the picture is removed in its preview
            // The preview returns an empty localPicItem list, which leaves the meeting without
            // pictures.
            shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("localPicItem", new ArrayList<PicItem>()));
            m.findViewById(R.id.submit).performClick();
            waitFor(m::isFinishing);
            List<String> ids = new ArrayList<>();
            for (Map<String, String> s : saved) ids.add(s.get("fileIds"));
            // The two failed saves each sent the uploaded id 7 and the final save sent no fileIds;
            // the failed uploads added nothing, because the upload overrides never touch saved.
            assertEquals("[7, 7, null]", ids.toString());
        }
    }

    @Test
    public void memberSeesTheMeetings() throws Exception {
        // A save with only a theme has no meetingType, so it is listed only for requests without
        // one, and its typeCode is null.
        saved.add(Collections.singletonMap("theme", "党课"));
        OrganLifeActivity a = Robolectric.buildActivity(OrganLifeActivity_.class).setup().get();
        RecyclerView list = a.findViewById(R.id.xrecycleview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The uri built from the theme is passed as _url, and the missing typeCode makes
        // getStringExtra return null.
        assertEquals("http://h/党课 null", i.getStringExtra("_url") + " " + i.getStringExtra("typeCode"));
    }

    @Test
    public void selectionKeptByIdAndSelectAllTakesTheShown() throws Exception {
        NewMeetingActivity a = next(list(3).get(), NewMeetingActivity_.class);
        View p = picker(a, R.id.joiner);
        RecyclerView list = p.findViewById(R.id.xrecycleview);
        row(list, 3).performClick(); // 张三
        set(a, "l", R.id.filter_edit);
        p.findViewById(R.id.isAllSelector).performClick(); // 李四, the only one shown
        set(a, "", R.id.filter_edit);
        // Rows 1 to 3 after the filter is cleared: 李四 and 张三 are checked and 王五 is not, so the
        // earlier pick survived the filter and select all only took the shown member.
        boolean[] checked = new boolean[3];
        for (int i = 0; i < 3; i++) checked[i] = ((CheckBox) row(list, i + 1).findViewById(R.id.check)).isChecked();
        assertArrayEquals(new boolean[]{true, false, true}, checked);
        p.findViewById(R.id.lookSel).performClick();
        // With only the selected members shown, two members plus two other rows make 4.
        assertEquals(4, list.getAdapter().getItemCount());
        p.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Names follow the order they were selected, 张三 then 李四, followed by the count 2.
        assertEquals("张三,李四 2", text(a, R.id.joiner) + " " + text(a, R.id.peoples));
        // On this tab the problems-and-opinions block is hidden and the reform block is shown.
        assertEquals(View.GONE, a.findViewById(R.id.meetProblemsOpinionsLy).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.meetReformLy).getVisibility());
    }

    @Test
    public void democraticLifeNeedsItsFieldsAndAsksDgwMembers() throws Exception {
        NewMeetingActivity a = next(list(2).get(), NewMeetingActivity_.class);
        // Expected toasts in the order the checks run: theme, joiners, then the two
        // democratic-life counts.
        String[] toasts = {"请填写会议主题！", "请选择参会者！", "请填写通报上年度民主生活会整改落实问题（条）！", "请填写会上提出相互批评意见（条）！"};
        a.findViewById(R.id.submit).performClick();
        assertEquals(toasts[0], ShadowToast.getTextOfLatestToast());
        set(a, "x", R.id.meetTheme, R.id.address, R.id.emcee, R.id.meetPrepare);
        a.findViewById(R.id.submit).performClick();
        assertEquals(toasts[1], ShadowToast.getTextOfLatestToast());
        View p = picker(a, R.id.joiner);
        // This tab asks for members with type DGW and the user's organId 101.
        assertEquals("DGW 101", asked.get(0).get("type") + " " + asked.get(0).get("organId"));
        row(p.findViewById(R.id.xrecycleview), 1).performClick();
        p.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.submit).performClick();
        assertEquals(toasts[2], ShadowToast.getTextOfLatestToast());
        set(a, "1", R.id.meetProblems);
        a.findViewById(R.id.submit).performClick();
        assertEquals(toasts[3], ShadowToast.getTextOfLatestToast());
        // Every submit stopped at a check, so nothing reached the save.
        assertTrue(saved.isEmpty());
    }
}
