package cn.brilelix.partybuild.activity.instructor;

import static cn.brilelix.partybuild.activity.visitcontact.VisitContactTest.row;
import static cn.brilelix.partybuild.activity.visitcontact.VisitContactTest.saved;
import static cn.brilelix.partybuild.activity.visitcontact.VisitContactTest.serve;
import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.visitcontact.ContactActivity_;
import cn.brilelix.partybuild.activity.visitcontact.VisitContactTest;
import cn.brilelix.partybuild.data.server.InstrCompanyServer;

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
    private final MockWebServer server = new MockWebServer();
    private int guides;

    @Before
    public void start() throws Exception {
        serve(server, new VisitContactTest.Answer() {
            @Override
            public String data(String path, String body) {
                if (path.contains("save")) {
                    guides++;
                }
                if (path.contains("RecordPage")) {
                    return "{\"pageCount\":1,\"data\":[" + (guides > 0 ? "{\"id\":5,\"guideTitle\":\"指导建党\"}" : "") + "]}";
                }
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
        waitFor(() -> names.getAdapter() != null);
        names.performItemClick(null, 0, 0);
        assertTrue(pick.isFinishing());
        form.pause().resume();
        assertTrue(new InstrCompanyServer().queryInstrCompanysFromRealm().isEmpty());
        assertEquals("示范科技", ((TextView) add.findViewById(R.id.name)).getText().toString());

        add.findViewById(R.id.submit).performClick();
        assertEquals("请填写指导详情！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.question_detail)).setText("帮助梳理党员名单");
        ((EditText) add.findViewById(R.id.subject)).setText("指导建党");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        assertTrue(saved.get(0), saved.get(0).contains("guideObjectId=901"));

        home.findViewById(R.id.look_record).performClick();
        final InstructorRecordActivity list = Robolectric.buildActivity(InstructorRecordActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> list.mShowInstrCompanyList.size() == 2);
        assertEquals("已指导1次", ((TextView) row(list, 0).findViewById(R.id.has_finish)).getText().toString());
        row(list, 0).performClick();
        final InstructorRecordInfoActivity info = Robolectric.buildActivity(InstructorRecordInfoActivity_.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> info.mGuideInfoList.size() == 1);
        row(info, 0).performClick();
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals("指导建党", page.getStringExtra("_title"));
        assertTrue(page.getStringExtra("_url").endsWith("partyGuideDetail?id=5"));
    }

    @Test
    public void finishedWhenEffectiveGuidesReachTheDueCountAndSearchGoesOverTheFullList() throws Exception {
        final InstructorRecordActivity list = Robolectric.buildActivity(InstructorRecordActivity_.class,
                new Intent().putExtra("flag", "personal")).setup().get();
        waitFor(() -> list.mInstrCompanyList.size() == 2);
        assertEquals("示范科技", list.mShowInstrCompanyList.get(0).getAccreditEnterpriseName());
        assertEquals(1, list.mShowInstrCompanyList.size());
        list.findViewById(R.id.state).performClick();
        ((RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.state_root)).check(R.id.finish);
        assertEquals("示范物流", list.mShowInstrCompanyList.get(0).getAccreditEnterpriseName());
        assertEquals(1, list.mShowInstrCompanyList.size());
        ((EditText) list.findViewById(R.id.keyword)).setText("示范");
        list.findViewById(R.id.search).performClick();
        assertEquals(2, list.mShowInstrCompanyList.size());
    }
}
