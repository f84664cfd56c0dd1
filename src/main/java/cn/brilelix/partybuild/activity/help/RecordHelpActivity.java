/*
 * Uses HelporActivity's static helpers for the same request and parsing, for the year extra, but
 * shows the rows as they come, without sort letters, filtering or ordering. A tap opens
 * HelpRecordsActivity for that object.
 */
package cn.brilelix.partybuild.activity.help;

import android.text.TextUtils;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.XrecycleviewActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.help.RecordHelpAdapter;
import cn.brilelix.partybuild.data.help.Helpor;

/** The member's help objects of a year; a row opens that object's records. */
@EActivity(R.layout.activity_xrecycleview)
public class RecordHelpActivity extends XrecycleviewActivity {
    @Extra
    int year;
    /**
     * Held by the adapter, so it is refilled in place.
     */
    private List<Helpor> mHelpors = new ArrayList<>();

    @Override
    protected void setUpViews() {
        super.setUpViews();
        setBarTitle("帮扶记录", Gravity.CENTER);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new RecordHelpAdapter(this, mHelpors);
    }

    @Override
    @Background(id = "RecordHelpActivity_loadData")
    protected void loadData() {
        // Sends the same member id and year request as the picker.
        String servData = HelporActivity.fetchHelpors(this, year);
        // An "interrupted" answer ends quietly, as in HelporActivity.
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            showHelpors(HelporActivity.parseHelpors(this, servData));
        }
    }

    @UiThread
    void showHelpors(List<Helpor> list) {
        // Cleared and refilled on the UI thread, so the adapter never reads a half-built list.
        mHelpors.clear();
        mHelpors.addAll(list);
        refreshView();
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        Helpor helpor = (Helpor) o;
        Map<String, Object> map = new HashMap<>();
        map.put("helpObjectName", helpor.getHelpObjectName());
        // Only the name and id are passed on; unlike the picker, the year is not forwarded.
        map.put("partyHelpId", helpor.getId());
        openActivity(HelpRecordsActivity_.class, map);
    }

    @Override
    protected void onDestroy() {
        // Cancels the load by its id so it does not finish after the screen is gone.
        BackgroundExecutor.cancelAll("RecordHelpActivity_loadData", true);
        super.onDestroy();
    }
}
