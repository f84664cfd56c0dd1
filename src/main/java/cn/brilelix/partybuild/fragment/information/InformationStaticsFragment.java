/*
 * Shows a one-page ranking table of how many articles each person added this month and this year.
 * setViews labels and colours the header row and marks the list as having no more pages. loadData
 * fetches the tab URL on a background thread, then parseStatics and refreshView run on the UI
 * thread. parseStatics replaces the rows in the list shared with the adapter. onDestroy cancels
 * any pending fetch by its task id.
 */
package cn.brilelix.partybuild.fragment.information;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.information.InformationStaticsAdapter;
import cn.brilelix.partybuild.data.information.InformationStatics;
import cn.brilelix.partybuild.fragment.base.BaseRecycleFragment;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_information_statics)
public class InformationStaticsFragment extends
        BaseRecycleFragment {
    @FragmentArg
    String _url;
    @ViewById
    TextView num, name, monthCount, yearCount;
    @ViewById
    LinearLayout header;
    private List<InformationStatics> mInformationStaticss = new ArrayList<>();

    @AfterViews
    void setViews() {
        // The whole ranking arrives in one reply, so the footer shows there is nothing more to
        // load instead of offering another page.
        setNoMoreFooter();
        // Column headings are set in code, in this order: number, person who added, month total,
        // year total.
        num.setText("序号");
        name.setText("添加人");
        monthCount.setText("本月发文总数");
        yearCount.setText("本年度发文总数");
        // The white heading text matches the red header background set below.
        num.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
        name.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
        monthCount.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
        yearCount.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
        header.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorRed));
        xrecycleview.setPadding(0, 0, 0, 8);
        getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter holds this same list, so parseStatics changes it in place.
        return new InformationStaticsAdapter(getActivity(), mInformationStaticss);
    }

    @Background(id = "InformationStaticsFragment_loadData")
    @Override
    protected void loadData() {

        // No page fields are sent. The URL that InformationFragment builds already asks for page 0
        // with 20 rows, so every fetch returns that same first page.
        String servData = NetHelper.getNoField(_url, ((BaseActivity) getActivity()).getRetrofit());
        if (!"interrupted".equals(servData)) {//判断是否退出本页面
            if (TextUtils.isEmpty(servData)) {
                loadError();
                return;
            }
            parseStatics(servData);
            refreshView();
        }

    }

    @UiThread
    void parseStatics(String servData) {
        List<InformationStatics> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(servData);
            String status = jsonObject.optInt("status") + "";
            // A status of 0, or a missing status read as 0, shows the server's desc message and
            // leaves the table empty.
            if (!"0".equals(status)) {
                // The rows sit one level deeper than in the menu reply, under data.data.
                String data = jsonObject.optJSONObject("data").optString("data");

                Gson gson = new Gson();
                Type listType = new TypeToken<List<InformationStatics>>() {
                }.getType();
                List<InformationStatics> ts = gson.fromJson(data, listType);
                list.addAll(ts);
            } else {
                showToastInUI(getActivity(), jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            // On malformed JSON the previous rows are kept and the error state is shown.
            loadError();
            return;
        }
        // A parsed reply replaces the list whole, since no page index is consulted here.
        mInformationStaticss.clear();
        mInformationStaticss.addAll(list);
    }

    @Override
    public void onDestroy() {
        // Cancels a queued ranking fetch and interrupts one that is already running.
        BackgroundExecutor.cancelAll("InformationStaticsFragment_loadData", true);
        super.onDestroy();
    }
}
