/*
 * Exercises the help-record screens end to end against a MockWebServer on loopback port 8000 whose
 * dispatcher keeps help records in memory. Requests go to answer, which merges query and body
 * parameters into one form, counts uploads and saves, hands out file ids, and stores, lists,
 * fetches and deletes records. A test can replace any reply through replies, keyed by the last
 * path segment. Helpers move between activities by building the next started intent, lay out lists
 * at a fixed size so rows exist, and find rows by their text.
 */
package cn.brilelix.partybuild.activity.help;

import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.picture.activity.PhotoFolderSelectActivity_;
import cn.brilelix.partybuild.picture.activity.SelectPreviewActivity_;
import cn.brilelix.partybuild.picture.data.PicItem;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.*;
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
public class HelpTest {
    private final MockWebServer server = new MockWebServer();
    // the server's help records by id, the number of uploads and of saves, and whole replies by last path segment
    private final Map<Integer, JSONObject> records = Collections.synchronizedMap(new LinkedHashMap<Integer, JSONObject>());
    private int uploads, saves;
    private final Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();

    @Before
    public void start() throws Exception {
        // Stores a user with a party member id in Realm before any screen opens.
        new UserServer().addUserToRealm(new Gson().fromJson("{userId:1,partyMemberId:3001,personName:'张建国'}", User.class));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                try {
                    // An override keyed by the last path segment wins and is sent as is; otherwise
                    // the data from answer is wrapped with status 1.
                    String reply = replies.get(r.getRequestUrl().encodedPath().replaceAll(".*/", ""));
                    return new MockResponse().setBody(reply != null ? reply : "{\"status\":1,\"data\":" + answer(r) + "}");
                } catch (Exception e) {
                    // Any exception in answer becomes a 500, for example a fetch for an id that is
                    // not in records.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8000);
    }

    private String answer(RecordedRequest r) throws Exception {
        String path = r.getRequestUrl().encodedPath(), body = r.getBody().readUtf8();
        JSONObject form = new JSONObject();
        // A request without a query has a null encodedQuery, which becomes the text null. That
        // text has no '=' and is skipped like any parameter without a value. Keys stay encoded;
        // values are URL-decoded.
        for (String p : (r.getRequestUrl().encodedQuery() + "&" + body).split("&")) {
            String[] kv = p.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        if (path.endsWith("getHelpBaseInfo")) return "{rate:50,shouldHelp:2,finishedHelpObject:1}";
        if (path.endsWith("getPatryHelpObjects")) return "[{id:501,helpObjectName:'孙福贵'},{id:502,helpObjectName:'钱秀英'}]";
        if (path.endsWith("uploadFile")) {
            uploads++;
            JSONArray ids = new JSONArray();
            // One id per file part. For example, two filename= occurrences split the body into
            // three pieces, giving 9001 and 9002. Each upload restarts its ids at 9001.
            for (int i = 1; i < body.split("filename=").length; i++) ids.put(new JSONObject().put("fileId", 9000 + i));
            return ids.toString();
        }
        if (path.endsWith("updateHelpRecord")) {
            saves++;
            // A save without an id is treated as new and gets id 700. The whole form replaces the
            // stored record, so any field not sent is dropped.
            form.put("id", form.optInt("id", 700));
            records.put(form.getInt("id"), form);
        } else if (path.endsWith("getHelpRecordPage")) {
            JSONArray list = new JSONArray();
            // Matches partyHelpId as text, so seeded records must store it as a string, as the
            // parsed forms do.
            for (JSONObject o : records.values()) if (o.getString("partyHelpId").equals(form.get("partyHelpId"))) list.put(o);
            return "{pageCount:1,data:" + list + "}";
        } else if (path.endsWith("getHelpRecordById")) {
            // Copies the record and expands its fileIds into file entries, each named by its id,
            // with a uri under the partybuild.example host.
            JSONObject o = new JSONObject(records.get(form.getInt("helpRecordId")).toString());
            JSONArray files = new JSONArray();
            for (String id : o.getString("fileIds").split(","))
                files.put(new JSONObject().put("fileId", id).put("fileName", id).put("uri", "http://partybuild.example:8000/f/" + id));
            return o.put("files", files).toString();
        } else if (path.endsWith("delHelpRecord")) records.remove(form.getInt("id"));
        return "null";
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }


    /**
     * Asserts which activity was started next and builds it from that intent, so callers must read
     * intents in the order the app started them.
     */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static RecyclerView laid(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Measures and lays out at 480 by 4000 so the list creates child views for its rows;
        // counts and lookups use these children, not adapter items.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    static int count(Activity a) {
        return laid(a, R.id.xrecycleview).getChildCount();
    }

    static View row(Activity a, String text) {
        RecyclerView rv = laid(a, R.id.xrecycleview);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> out = new ArrayList<>();
            rv.getChildAt(i).findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) return rv.getChildAt(i);
        }
        // Fails with the missing text if no laid-out child shows it.
        throw new AssertionError(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void picksAnObjectAddsARecordWithTwoPicturesFindsUpdatesAndDeletesIt() throws Exception {
        // Two empty image files in external storage are what the folder picker lists.
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        for (String f : new String[]{"a.png", "b.jpg"}) new FileOutputStream(new File(dir, f)).close();
        final HelpActivity help = Robolectric.buildActivity(HelpActivity_.class, new Intent().putExtra("_title", "结对帮扶")).setup().get();
        // The finish rate comes from the base-info reply's rate of 50.
        waitFor(() -> "50%".equals(text(help, R.id.finish_rate)));
        help.findViewById(R.id.add_record).performClick();
        final HelporActivity helpor = next(help, HelporActivity_.class);
        // More than three children means the object rows have arrived alongside the list's extra
        // children.
        waitFor(() -> count(helpor) > 3);
        row(helpor, "钱秀英").performClick();
        assertTrue(helpor.isFinishing());

        final AddHelpActivity add = next(helpor, AddHelpActivity_.class);
        // The first cell is the add cell; the first item of its dialog opens the folder picker.
        add.onAdapterItemClickListen(add.miniPicItem.get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        final PhotoFolderSelectActivity_ pick = next(add, PhotoFolderSelectActivity_.class);
        waitFor(() -> laid(pick, R.id.photo_recy).getChildCount() == 2);
        laid(pick, R.id.photo_recy).getChildAt(0).performClick();
        laid(pick, R.id.photo_recy).getChildAt(1).performClick();
        pick.findViewById(R.id.submit).performClick();
        // The picker's result is delivered to the form by hand. It adds the two pictures before
        // the add cell, which stays last.
        shadowOf(add).receiveResult(new Intent(add, PhotoFolderSelectActivity_.class), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals(3, add.miniPicItem.size());
        assertEquals("default_selector010", add.miniPicItem.get(2).getName());
        type(add, R.id.address, "幸福小区");
        type(add, R.id.question_detail, "送米面油");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // The save carried both uploaded ids and the object picked in the list, 502.
        assertEquals("9001,9002", records.get(700).getString("fileIds"));
        assertEquals("502", records.get(700).getString("partyHelpId"));

        help.findViewById(R.id.look_record).performClick();
        final RecordHelpActivity rec = next(help, RecordHelpActivity_.class);
        waitFor(() -> count(rec) > 3);
        row(rec, "钱秀英").performClick();
        final HelpRecordsActivity list = next(rec, HelpRecordsActivity_.class);
        waitFor(() -> count(list) > 2);
        row(list, "送米面油").performClick();

        final UpdateHelpActivity upd = next(list, UpdateHelpActivity_.class);
        // Two files from fileIds plus the add cell.
        waitFor(() -> upd.miniPicItem.size() == 3);
        assertEquals("幸福小区", text(upd, R.id.address));
        upd.onAdapterItemClickListen(upd.miniPicItem.get(0));
        SelectPreviewActivity_ preview = next(upd, SelectPreviewActivity_.class);
        preview.findViewById(R.id.del).performClick();
        // Deleting the first picture in the preview and returning leaves only the second file.
        shadowOf(upd).receiveResult(new Intent(upd, SelectPreviewActivity_.class), Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        type(upd, R.id.address, "和平小区");
        upd.findViewById(R.id.submit).performClick();
        waitFor(upd::isFinishing);
        assertEquals("和平小区", records.get(700).getString("helpAddress"));
        assertEquals("9002", records.get(700).getString("fileIds"));
        // Only the first submit uploaded; the update kept a file that was already on the server
        // and sent no upload.
        assertEquals(1, uploads);

        row(list, "送米面油").findViewById(R.id.del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting removes the record on the server, and the reloaded list is left with only its
        // two non-record children.
        waitFor(() -> records.isEmpty() && count(list) == 2);
    }

    /** Submits the form with the upload failing, then unreadable, then with the save refused. */
    public static void failUploadsThenRefuseTheSave(Activity form, Map<String, String> replies, String save) throws Exception {
        // Each step holds the path to override, the reply body and the expected toast. The html
        // body cannot be parsed, so it gives the data-error toast.
        String[][] steps = {{"uploadFile", "{\"status\":0,\"desc\":\"上传失败\"}", "上传失败"},
                {"uploadFile", "<html>", "服务器数据异常"}, {save, "{\"status\":0,\"desc\":\"保存失败\"}", "保存失败"}};
        for (String[] step : steps) {
            // Clears the previous override so only this step's request fails; in the last step the
            // upload is answered normally.
            replies.clear();
            replies.put(step[0], step[1]);
            form.findViewById(R.id.submit).performClick();
            // Toast texts differ from step to step, so each wait ends only on the toast of the
            // current submit.
            waitFor(() -> step[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        // Leaves the next submit to the normal answers.
        replies.clear();
    }

    @Test
    public void aFailedUploadSavesNoRecordAndAResubmitSendsOnlyItsOwnIds() throws Exception {
        AddHelpActivity add = Robolectric.buildActivity(AddHelpActivity_.class, new Intent().putExtra("partyHelpId", 501)).setup().get();
        add.miniPicItem.add(0, new PicItem("pic", File.createTempFile("pic", ".jpg").getPath()));
        type(add, R.id.address, "幸福小区");
        type(add, R.id.question_detail, "送米面油");
        // The refused save in the last step never reaches answer, so it is not counted in saves.
        failUploadsThenRefuseTheSave(add, replies, "updateHelpRecord");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // Only the final save is counted. It carries just the id from its own upload, not ids from
        // earlier attempts.
        assertEquals(1, saves);
        assertEquals("9001", records.get(700).getString("fileIds"));
    }

    @Test
    public void anUpdateWhoseUploadFailsSavesNothing() throws Exception {
        // A stored record with one file, so the update screen starts with that file plus the add
        // cell.
        records.put(700, new JSONObject("{id:700,partyHelpId:'501',helpAddress:'幸福小区',helpStep:'送米面油',fileIds:'9005'}"));
        final UpdateHelpActivity upd = Robolectric.buildActivity(UpdateHelpActivity_.class, new Intent().putExtra("helpRecordId", 700)).setup().get();
        waitFor(() -> upd.miniPicItem.size() == 2);
        // The new picture goes before the add cell.
        upd.miniPicItem.add(1, new PicItem("pic", File.createTempFile("pic", ".jpg").getPath()));
        failUploadsThenRefuseTheSave(upd, replies, "updateHelpRecord");
        upd.findViewById(R.id.submit).performClick();
        waitFor(upd::isFinishing);
        assertEquals(1, saves);
        // The kept file id comes first, then the id of the one new upload.
        assertEquals("9005,9001", records.get(700).getString("fileIds"));
    }

    @Test
    public void repliesWithoutTheirDataShowNoRowsOrTheDataError() throws Exception {
        // A page reply with pageCount 0 and no data list shows the empty view.
        replies.put("getHelpRecordPage", "{\"status\":1,\"data\":{\"pageCount\":0}}");
        final Activity list = Robolectric.buildActivity(HelpRecordsActivity_.class, new Intent().putExtra("partyHelpId", 501)).setup().get();
        waitFor(() -> list.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        replies.put("getHelpRecordById", "{\"status\":1}");
        replies.put("getHelpBaseInfo", "{\"status\":1}");
        // Both screens get a status-1 reply without data and show the data-error toast. Resetting
        // the toasts keeps the first screen's toast from satisfying the second wait.
        for (Class<? extends Activity> screen : Arrays.asList(UpdateHelpActivity_.class, HelpActivity_.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(screen, new Intent().putExtra("_title", "结对帮扶")).setup();
            waitFor(() -> "服务器数据异常".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void formNeedsPlaceAndMeasuresAndTakesAPickStoredByHelporActivity() throws Exception {
        // The controller is kept so the form can be paused and resumed later.
        ActivityController<AddHelpActivity_> form = Robolectric.buildActivity(AddHelpActivity_.class).setup();
        final AddHelpActivity add = form.get();
        add.findViewById(R.id.submit).performClick();
        assertEquals("请填写帮扶地点！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.address, "幸福小区");
        add.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请填写帮扶措施！", ShadowToast.getTextOfLatestToast());
        // Failed validation sends no request.
        assertEquals(0, server.getRequestCount());

        add.findViewById(R.id.layout_name).performClick();
        final HelporActivity helpor = next(add, HelporActivity_.class);
        waitFor(() -> count(helpor) > 3);
        // The filter text reduces the list to three children.
        type(helpor, R.id.filter_edit, "sun");
        assertEquals(3, count(helpor));
        row(helpor, "孙福贵").performClick();
        // Resuming makes the form read the pick made on the other screen.
        form.pause().resume();
        assertEquals("孙福贵", text(add, R.id.name));
        // partyHelpId is the picked object's id from the object list.
        assertEquals(501, add.partyHelpId);
    }

    @Test
    public void cameraThumbnailIsKeptAsAFileBeforeTheAddCell() throws Exception {
        // The thumbnail is written to external storage, so the storage must be reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AddHelpActivity add = Robolectric.buildActivity(AddHelpActivity_.class).setup().get();
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Request code 1 with a bitmap under data takes the camera-result path. The bitmap is
        // saved to a file placed before the add cell.
        add.onActivityResult(1, Activity.RESULT_OK, shot);
        assertTrue(new File(add.miniPicItem.get(0).getPath()).length() > 0);
        assertEquals("default_selector010", add.miniPicItem.get(1).getName());
    }

    @Test
    public void previewReturnsTheRestUnderTheKeyItCameIn() {
        ArrayList<PicItem> pics = new ArrayList<>(Arrays.asList(new PicItem("a", "/a.png"), new PicItem("b", "/b.png")));
        // index selects which picture the preview shows and deletes.
        Intent in = new Intent().putParcelableArrayListExtra("localPicItem", pics).putExtra("index", 1);
        Activity preview = Robolectric.buildActivity(SelectPreviewActivity_.class, in).setup().get();
        preview.findViewById(R.id.del).performClick();
        // The remaining pictures come back under the same localPicItem key they were sent in.
        ArrayList<PicItem> rest = shadowOf(preview).getResultIntent().getParcelableArrayListExtra("localPicItem");
        assertEquals("a", rest.get(0).getName());
        assertEquals(1, rest.size());
    }
}
