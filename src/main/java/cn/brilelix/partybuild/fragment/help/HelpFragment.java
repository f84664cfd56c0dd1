/*
 * Shows a party member's help statistics for the year passed in as a fragment argument. On each
 * resume it reads the logged-in user from the local Realm user store and starts a background
 * request for that member and year. The reply is parsed on the UI thread into a completion-rate
 * label and the second circular chart, while the first chart keeps the zeros set in setViews. Both
 * buttons open their screens with the same year. onDestroy closes the user store and cancels any
 * running request by its background id.
 */
package cn.brilelix.partybuild.fragment.help;

import android.text.TextUtils;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.activity.help.HelporActivity_;
import cn.brilelix.partybuild.activity.help.RecordHelpActivity_;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.base.BaseFragment;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.view.CircularStatisticsView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_help)
public class HelpFragment extends BaseFragment {
    public static final String TAG = HelpFragment.class.getName();

    /**
     * Stays open for the fragment's whole life and is closed in onDestroy.
     */
    UserServer mUserServer = new UserServer();
    /**
     * Used in the server query and in both button handlers, so the statistics and the opened
     * screens all refer to the same year.
     */
    @FragmentArg
    int year;
    private int partyMemberId;//当前登录人ID


    @ViewById(R.id.circular_statistics)
    CircularStatisticsView mCircularStatisticsView;
    @ViewById(R.id.circular_statistics2)
    CircularStatisticsView mCircularStatisticsView2;
    @ViewById(R.id.finish_rate)
    TextView finishRate;
    @ViewById
    TextView member;


    @AfterViews
    void setViews() {

        // Zero values give the charts something to draw before any reply arrives.
        mCircularStatisticsView.setVal(new CircularStatisticsView.Val(0, 0));
        mCircularStatisticsView2.setVal(new CircularStatisticsView.Val(0, 0));
        // These two labels match the finished and due counts that parseMessages puts into this
        // chart.
        mCircularStatisticsView2.setLabel(new String[]{"实际帮扶", "应帮扶"});
    }

    @Override
    public void onResume() {
        // The member id must be set before loadData, which runs on a background thread and reads
        // this field, so the lookup comes before the call.
        User user = this.mUserServer.queryUserFromRealm();
        this.partyMemberId = user.getPartyMemberId();// 可以开始查询
        loadData();
        member.setText("党员" + user.getPersonName());
        super.onResume();//最后加载
    }


    /**
     * onDestroy cancels the task through this id.
     */
    @Background(id = "HelpFragment_loadData")
    void loadData() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberId", partyMemberId);//党员id
        params.put("year", year);
        String servData = NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/help/getHelpBaseInfo", ((BaseActivity) getActivity()).getRetrofit(), params);
        // A reply equal to "interrupted" is dropped without touching the UI. An empty reply
        // reports an error, and anything else is handed to the UI thread for parsing.
        if (!"interrupted".equals(servData)) {
            if (TextUtils.isEmpty(servData)) {
                loadError();
            } else {
                parseMessages(servData);
            }
        }
    }

    @UiThread
    void parseMessages(String servData) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // optInt gives 0 when status is missing or not numeric, so such replies also take the
            // toast branch with the server's desc text.
            int status = jsonObject.optInt("status");
            if ("0".equals(status + "")) {
                showToastInUI(getActivity(), jsonObject.optString("desc"));
            } else if (jsonObject.optJSONObject("data") == null) {
                loadError();
            } else {
                JSONObject object = jsonObject.optJSONObject("data");
                // A missing rate and the literal text "null" both show as 0%. Any other value gets
                // a percent sign, so rate "75" shows "75%".
                if (TextUtils.isEmpty(object.optString("rate")) || "null".equals(object.optString("rate"))) {
                    // The view fields are checked because this runs some time after the request
                    // was started, once the reply comes back.
                    if (finishRate != null) {
                        finishRate.setText("0%");
                    }
                } else {
                    if (finishRate != null) {
                        finishRate.setText(object.optString("rate") + "%");
                    }
                }

                int shouldHelp = object.optInt("shouldHelp");
                int finishedHelps = object.optInt("finishedHelpObject");

                if (mCircularStatisticsView2 != null) {
                    // The third argument is the sweep angle, the finished share of a full circle:
                    // 3 finished of 4 due gives 0.75 * 360 = 270. The float cast stops integer
                    // division from truncating 3/4 to 0.
                    mCircularStatisticsView2.setVal(new CircularStatisticsView.Val(finishedHelps, shouldHelp, ((float) finishedHelps / shouldHelp) * 360));
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
        }
    }

    @Click(R.id.add_record)
    void addRecord() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The "flag" entry carries this class's simple name, "HelpFragment", alongside the year.
        params.put("flag", HelpFragment.class.getSimpleName());
        params.put("year", year);
        openActivity(HelporActivity_.class, getActivity(), params);
    }

    @Click(R.id.look_record)
    void lookRecord() {
        openActivity(RecordHelpActivity_.class, getActivity(), "year", year);
    }

    @Override
    public void onDestroy() {
        this.mUserServer.closeRealm();
        // true interrupts a loadData that is already running. The id matches the one on its
        // @Background annotation.
        BackgroundExecutor.cancelAll("HelpFragment_loadData", true);
        super.onDestroy();
    }
}
