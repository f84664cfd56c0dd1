/*
 * Robolectric tests for two admin-centre screens shown to a PartyOrgan user. The setup stores that
 * user before each test. Each test then builds an activity, polls with waitFor until the
 * asynchronous load has filled a field, and compares the shown text. The first test reads its
 * replies from a StandInServer held open by try-with-resources. The second queues two replies on a
 * MockWebServer at port 8000, so the first activity gets the member data and the second, built
 * later, gets the error reply.
 */
package cn.brilelix.partybuild.admin;

import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.StandInServer;
import cn.brilelix.partybuild.admin.activity.center.RecognizeInfoActivity_;
import cn.brilelix.partybuild.admin.activity.organinfo.OrganInfoActivity_;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;

import android.app.Activity;

import com.google.gson.Gson;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AdminCenterTest {

    /**
     * Runs before each test so the screens find a logged-in user; userId 2002 is the value the
     * organ info request is later expected to send as its query.
     */
    @Before
    public void storeSystemUser() {
        new UserServer().addUserToRealm(new Gson().fromJson(
                "{\"userId\":2002,\"organId\":101,\"userType\":\"PartyOrgan\"}", User.class));
    }


    /**
     * Reads a TextView's current text as a String; a cast failure is thrown if the id names a view
     * of another type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recognizeInfoShowsTheSeededOrganisation() throws Exception {
        try (StandInServer ignored = new StandInServer()) {
            Activity activity = Robolectric.buildActivity(RecognizeInfoActivity_.class).setup().get();
            // The field starts empty and is filled after the reply arrives, so polling for
            // non-empty text makes the asserts below wait for the load.
            waitFor(() -> !text(activity, R.id.full_name).isEmpty());
            assertEquals("示范社区党委", text(activity, R.id.full_name));
            assertEquals("2022-04-15", text(activity, R.id.election_date));
            assertEquals("2027-04-15", text(activity, R.id.expiry_date));
        }
    }

    @Test
    public void organInfoShowsTheFieldsAndTheServersDesc() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer hands out queued responses in order, so this one serves the first
            // activity; sex 1 is expected to show as 女, and the literal string "null" for idCard
            // is expected to show as empty text.
            server.enqueue(new MockResponse().setBody("{\"status\":1,\"data\":{\"name\":\"李红梅\",\"sex\":1,\"idCard\":\"null\"}}"));
            server.enqueue(new MockResponse().setBody("{\"status\":0,\"desc\":\"用户不存在\"}"));
            server.start(8000);
            Activity activity = Robolectric.buildActivity(OrganInfoActivity_.class).setup().get();
            waitFor(() -> !text(activity, R.id.name).isEmpty());
            assertEquals("女", text(activity, R.id.sex));
            assertEquals("", text(activity, R.id.id_number));
            // takeRequest returns the first recorded request, so this checks that the user id from
            // the setup was sent as the only query parameter.
            assertEquals("userId=2002", server.takeRequest().getRequestUrl().query());

            // A second activity takes the second queued reply, whose status 0 is expected to
            // surface its desc as a toast.
            Robolectric.buildActivity(OrganInfoActivity_.class).setup();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        }
    }
}
