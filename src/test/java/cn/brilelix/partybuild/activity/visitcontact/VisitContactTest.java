/*
 * Robolectric tests for the visit-record screens, plus the mock-server helpers that InstructorTest
 * reuses. serve clears the shared saved and replies collections, logs a member in through Realm
 * and installs a dispatcher. The dispatcher answers each request either from replies or through an
 * Answer wrapped in a status 1 envelope. Tests read saved to check what forms posted and put stubs
 * in replies to force other outcomes, while row binds list rows through the screen's adapter so
 * they can be read and clicked.
 */
package cn.brilelix.partybuild.activity.visitcontact;

import static cn.brilelix.partybuild.Waits.waitFor;
import static cn.brilelix.partybuild.activity.help.HelpTest.failUploadsThenRefuseTheSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.picture.data.PicItem;

import com.google.gson.Gson;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisitContactTest {
    /** Bodies of the requests whose path starts with one of the save paths. */
    public static final List<String> saved = new CopyOnWriteArrayList<>();
    /** Whole replies by last path segment, served instead of answer(path). */
    public static final Map<String, String> replies = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    /** Serves replies or else answer(path) for every request and keeps the bodies of answered posts. */
    public static MockWebServer serve(MockWebServer server, final Answer answer) throws Exception {
        // Both collections are static and shared across test classes, so they are cleared here;
        // stale bodies would shift the indexes tests read.
        saved.clear();
        replies.clear();
        // A member with partyMemberId 3001 is in Realm before any screen starts.
        new UserServer().addUserToRealm(new Gson().fromJson("{partyMemberId:3001}", User.class));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String reply = replies.get(r.getRequestUrl().encodedPath().replaceAll(".*/", ""));
                if (reply != null) {
                    // Stubbed replies go out as given, without the envelope, and their bodies are
                    // neither read nor stored.
                    return new MockResponse().setBody(reply);
                }
                String body = r.getBody().readUtf8();
                if ("POST".equals(r.getMethod())) {
                    saved.add(body);
                }
                // r.getPath() keeps the query string, so the answer's contains checks also see
                // query parameters.
                return new MockResponse().setBody("{\"status\":1,\"data\":" + answer.data(r.getPath(), body) + "}");
            }
        });
        // The address and port are fixed, so the caller must shut the server down before another
        // test starts one.
        server.start(InetAddress.getByName("127.0.0.1"), 8000);
        return server;
    }

    /**
     * Supplies the JSON placed in the envelope's data field, given the request path and body.
     */
    public interface Answer {
        String data(String path, String body);
    }


    /** The list's row at position, bound by the screen's own adapter. */
    public static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.xrecycleview);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The adapter index is position + 1, so screen position 0 binds adapter item 1; a fresh
        // holder is created and bound, so clicks reach the listeners set in onBindViewHolder.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position + 1));
        adapter.onBindViewHolder(holder, position + 1);
        return holder.itemView;
    }

    /**
     * Counts updateVisitRecord requests that reached the answer; the list reply returns it as the
     * contact's visits.
     */
    private int visits;

    @Before
    public void start() throws Exception {
        serve(server, new Answer() {
            @Override
            public String data(String path, String body) {
                if (path.contains("uploadFile")) {
                    // Each upload returns two file ids, so a save must send both.
                    return "[{\"fileId\":12},{\"fileId\":34}]";
                }
                if (path.contains("updateVisitRecord")) {
                    visits++;
                }
                return "[{\"id\":701,\"visitObjectName\":\"高玉兰\",\"phone\":\"139\",\"visits\":" + visits + ",\"isCompleted\":0}]";
            }
        });
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aVisitRecordAddedShowsInTheList() throws Exception {
        ActivityController<VisitContactActivity_> list = Robolectric.buildActivity(VisitContactActivity_.class,
                new Intent().putExtra("_title", "走访联系")).setup();
        final VisitContactActivity a = list.get();
        waitFor(() -> a.mContactors.size() == 1);
        // The phone number is shown in parentheses.
        assertEquals("(139)", ((TextView) row(a, 0).findViewById(R.id.phone)).getText().toString());
        row(a, 0).findViewById(R.id.add).performClick();

        final AddContactActivity add = Robolectric.buildActivity(AddContactActivity_.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("高玉兰", ((TextView) add.findViewById(R.id.name)).getText().toString());
        add.findViewById(R.id.submit).performClick();
        // Validation checks the address first, then the content, and each failure stops the submit
        // with its own toast.
        assertEquals("请填写走访地点！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.address)).setText("幸福小区");
        add.findViewById(R.id.submit).performClick();
        assertEquals("请填写走访内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.question_detail)).setText("了解近况");
        File pic = File.createTempFile("pic", ".jpg");
        add.miniPicItem.add(0, new PicItem("pic", pic.getPath()));
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // One upload POST and one save POST.
        assertEquals(2, saved.size());
        // The ids are sent comma-joined and form-encoded, with the contact id taken from the list
        // row.
        assertTrue(saved.get(1), saved.get(1).contains("fileIds=12%2C34") && saved.get(1).contains("partyVisitId=701"));

        // Resuming reloads the list, and the answer now reports one visit.
        list.pause().resume();
        waitFor(() -> a.mContactors.get(0).getVisits() == 1);
        assertEquals("已走访1次", ((TextView) row(a, 0).findViewById(R.id.has_finish)).getText().toString());
    }

    @Test
    public void aFailedUploadSavesNoVisitAndAResubmitSendsOnlyItsOwnIds() throws Exception {
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity_.class, new Intent().putExtra("partyVisitId", 701)).setup().get();
        add.miniPicItem.add(0, new PicItem("pic", File.createTempFile("pic", ".jpg").getPath()));
        ((EditText) add.findViewById(R.id.address)).setText("幸福小区");
        ((EditText) add.findViewById(R.id.question_detail)).setText("了解近况");
        // Same helper as the instructor test, keyed on this screen's save path.
        failUploadsThenRefuseTheSave(add, replies, "updateVisitRecord");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // Only one save reached the answer.
        assertEquals(1, visits);
        // The last body must carry this submit's two ids as one whole parameter.
        assertTrue(("&" + saved.get(saved.size() - 1) + "&").contains("&fileIds=12%2C34&"));
    }
}
