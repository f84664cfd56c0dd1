/*
 * Robolectric tests for the guide-record screens, run against a local mock server set up through
 * VisitContactTest.serve, whose static saved and replies collections they read and stub. The
 * answer below builds its replies from one counter, guides, so a save that reaches the server
 * changes both the object list's effective count and whether the record page has a row. Tests
 * drive real activities in turn (home, add form, contact picker, record list, record detail) and
 * follow each started intent to build the next screen.
 */
package cn.brilelix.partybuild.activity.instructor;

import static cn.brilelix.partybuild.activity.visitcontact.VisitContactTest.row;
import static cn.brilelix.partybuild.activity.visitcontact.VisitContactTest.saved;
import static cn.brilelix.partybuild.activity.visitcontact.VisitContactTest.replies;
import static cn.brilelix.partybuild.activity.visitcontact.VisitContactTest.serve;
import static cn.brilelix.partybuild.Waits.waitFor;
import static cn.brilelix.partybuild.activity.help.HelpTest.failUploadsThenRefuseTheSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.visitcontact.ContactActivity_;
import cn.brilelix.partybuild.activity.visitcontact.VisitContactTest;
import cn.brilelix.partybuild.data.server.InstrCompanyServer;
import cn.brilelix.partybuild.picture.data.PicItem;

import java.io.File;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstructorTest {
    /**
     * serve starts this on a fixed local port, and stop shuts it down so the next test can bind
     * that port again.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Counts saves that reached the answer; requests served from replies never call data, so a
     * refused save leaves it unchanged.
     */
    private int guides;

    @Before
    public void start() throws Exception {
        serve(server, new VisitContactTest.Answer() {
            @Override
            public String data(String path, String body) {
                // This check comes before the other branches, so any path naming save is counted
                // whatever reply it then gets.
                if (path.contains("save")) {
                    guides++;
                }
                if (path.contains("uploadFile")) {
                    return "[{\"fileId\":12}]";
                }
                if (path.contains("RecordPage")) {
                    // While guides is 0 the data array is empty; after one save it holds record 5,
                    // which the detail screen opens by id.
                    return "{\"pageCount\":1,\"data\":[" + (guides > 0 ? "{\"id\":5,\"guideTitle\":\"指导建党\"}" : "") + "]}";
                }
                // Object 901 reports guides effective out of 4 due, so it stays unfinished until
                // four saves; 902 has 2 of 2 and counts as finished, which the filter test relies
                // on.
                return "[{\"id\":901,\"accreditEnterpriseName\":\"示范科技\",\"objectYearEffectGuides\":" + guides
                        + ",\"objectYearShouldGuides\":4},{\"id\":902,\"accreditEnterpriseName\":\"示范物流\",\"objectYearEffectGuides\":2,\"objectYearShouldGuides\":2}]";
            }
        });
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aGuideRecordAddedShowsInTheLists() throws Exception {
        InstructorActivity home = Robolectric.buildActivity(InstructorActivity_.class).setup().get();
        home.findViewById(R.id.add_record).performClick();
        ActivityController<InstructorAddActivity_> form = Robolectric.buildActivity(InstructorAddActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup();
        InstructorAddActivity add = form.get();
        add.findViewById(R.id.name).performClick();
        final ContactActivity_ pick = Robolectric.buildActivity(ContactActivity_.class, shadowOf(add).getNextStartedActivity()).setup().get();
        final ListView names = pick.findViewById(R.id.list);
        // The picker loads its contacts over the network, so its adapter is set only after the
        // reply arrives.
        waitFor(() -> names.getAdapter() != null);
        names.performItemClick(null, 0, 0);
        assertTrue(pick.isFinishing());
        // Cycling the form through pause and resume lets the checks below see the name as it
        // stands after the picker has closed.
        form.pause().resume();
        // Picking must not leave companies in the Realm store.
        assertTrue(new InstrCompanyServer().queryInstrCompanysFromRealm().isEmpty());
        assertEquals("示范科技", ((TextView) add.findViewById(R.id.name)).getText().toString());

        add.findViewById(R.id.submit).performClick();
        // Submitting with no detail stops at this toast.
        assertEquals("请填写指导详情！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.question_detail)).setText("帮助梳理党员名单");
        ((EditText) add.findViewById(R.id.subject)).setText("指导建党");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // The first stored POST body must name the object picked in row 0; the body doubles as the
        // failure message, so a mismatch shows what was sent.
        assertTrue(saved.get(0), saved.get(0).contains("guideObjectId=901"));

        home.findViewById(R.id.look_record).performClick();
        final InstructorRecordActivity list = Robolectric.buildActivity(InstructorRecordActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Both objects are shown here; row 0 then shows one guide, the count the answer returns
        // after the single save.
        waitFor(() -> list.mShowInstrCompanyList.size() == 2);
        assertEquals("已指导1次", ((TextView) row(list, 0).findViewById(R.id.has_finish)).getText().toString());
        row(list, 0).performClick();
        final InstructorRecordInfoActivity info = Robolectric.buildActivity(InstructorRecordInfoActivity_.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // There is one record because guides is now above 0; clicking it must open a page titled
        // from guideTitle whose url ends with that record's id.
        waitFor(() -> info.mGuideInfoList.size() == 1);
        row(info, 0).performClick();
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals("指导建党", page.getStringExtra("_title"));
        assertTrue(page.getStringExtra("_url").endsWith("partyGuideDetail?id=5"));
    }

    @Test
    public void aFailedUploadSavesNoRecordAndAResubmitSendsOnlyItsOwnIds() throws Exception {
        InstructorAddActivity add = Robolectric.buildActivity(InstructorAddActivity_.class, new Intent().putExtra("guideObjectId", 901)).setup().get();
        // Putting a picture at index 0 makes the submit upload it before saving.
        add.miniPicItem.add(0, new PicItem("pic", File.createTempFile("pic", ".jpg").getPath()));
        ((EditText) add.findViewById(R.id.question_detail)).setText("帮助梳理党员名单");
        ((EditText) add.findViewById(R.id.subject)).setText("指导建党");
        // The helper gets the form, the shared replies map and the path segment of the save.
        failUploadsThenRefuseTheSave(add, replies, "save");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // Exactly one save reached the answer.
        assertEquals(1, guides);
        // Wrapping the body in & makes the match cover one whole parameter: fileIds=12 passes,
        // while fileIds=12%2C12 or afileIds=12 would not.
        assertTrue(("&" + saved.get(saved.size() - 1) + "&").contains("&fileIds=12&"));
    }

    /** A list that notes whether each addAll runs on the main thread. */
    static <T> List<T> noting(final List<Boolean> onMain) {
        // Only addAll is recorded; single add calls pass through unnoted.
        return new ArrayList<T>() {
            @Override
            public boolean addAll(Collection<? extends T> c) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                return super.addAll(c);
            }
        };
    }

    @Test
    public void listsFillOnTheMainThreadAndRepliesWithoutTheirListShowNoRows() throws Exception {
        // Both page endpoints answer with status 1 but no list: the object page has no data at
        // all, and the record page has data without a data array.
        replies.put("getPartyGuideObjectPage", "{\"status\":1}");
        replies.put("getPartyGuideRecordPage", "{\"status\":1,\"data\":{\"pageCount\":0}}");
        final List<Boolean> onMain = new CopyOnWriteArrayList<>();
        // The activity is built but not set up, so its lists can be swapped before onCreate fills
        // them.
        final ActivityController<InstructorRecordActivity_> objects = Robolectric.buildActivity(InstructorRecordActivity_.class);
        objects.get().mInstrCompanyList = noting(onMain);
        ActivityController<InstructorRecordInfoActivity_> records = Robolectric.buildActivity(InstructorRecordInfoActivity_.class);
        records.get().mGuideInfoList = noting(onMain);
        for (ActivityController<?> screen : Arrays.asList(objects, records)) {
            // Each screen must show its empty view when the reply has no list.
            final View noData = screen.setup().get().findViewById(R.id.noData);
            waitFor(() -> noData.getVisibility() == View.VISIBLE);
        }
        // With the stubs cleared, the reload on resume gets the two objects from the answer.
        replies.clear();
        objects.pause().resume();
        waitFor(() -> objects.get().mShowInstrCompanyList.size() == 2);
        // Three addAll calls happened across both screens and the reload, and each ran on the main
        // looper.
        assertEquals(Arrays.asList(true, true, true), onMain);
    }

    @Test
    public void finishedWhenEffectiveGuidesReachTheDueCountAndSearchGoesOverTheFullList() throws Exception {
        final InstructorRecordActivity list = Robolectric.buildActivity(InstructorRecordActivity_.class,
                new Intent().putExtra("flag", "personal")).setup().get();
        // Waits on the full list; the shown list is a filtered view of it.
        waitFor(() -> list.mInstrCompanyList.size() == 2);
        assertEquals("示范科技", list.mShowInstrCompanyList.get(0).getAccreditEnterpriseName());
        // By default only 901 shows, because its 0 of 4 guides leaves it unfinished.
        assertEquals(1, list.mShowInstrCompanyList.size());
        list.findViewById(R.id.state).performClick();
        ((RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.state_root)).check(R.id.finish);
        // Choosing finished swaps in 902, whose effective count equals its due count.
        assertEquals("示范物流", list.mShowInstrCompanyList.get(0).getAccreditEnterpriseName());
        assertEquals(1, list.mShowInstrCompanyList.size());
        ((EditText) list.findViewById(R.id.keyword)).setText("示范");
        list.findViewById(R.id.search).performClick();
        // A keyword that matches both names finds both, so the search runs over the full list
        // rather than the finished-only view.
        assertEquals(2, list.mShowInstrCompanyList.size());
    }
}
