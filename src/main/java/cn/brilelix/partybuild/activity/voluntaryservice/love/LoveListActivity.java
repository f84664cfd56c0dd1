/*
 * Shows a tab page of ranking lists whose tabs come from the server. loadData fetches VolLoveType
 * entries on a background thread, parseMenus turns the JSON into the shared types list, and
 * refreshView rebuilds the tab adapter from that list on the UI thread. Each entry's classify
 * value picks one of four fragment classes; its url goes to that fragment as the "_url" argument
 * and its title becomes the tab label. Startup and refreshData both run this same load-then-build
 * path, and onDestroy cancels a pending load by its task id.
 */
package cn.brilelix.partybuild.activity.voluntaryservice.love;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseTabActivity;
import cn.brilelix.partybuild.data.voluntaryservice.VolLoveType;
import cn.brilelix.partybuild.fragment.voluntaryervice.LoveVolActiNumsFragment_;
import cn.brilelix.partybuild.fragment.voluntaryervice.LoveVolTimeFragment_;
import cn.brilelix.partybuild.fragment.voluntaryervice.LoveWishClaimFragment_;
import cn.brilelix.partybuild.fragment.voluntaryervice.LoveWishFinishFragment_;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.MSaveList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_tab_layout)
public class LoveListActivity extends BaseTabActivity {

    @ViewById
    View segmentation;
    /**
     * Shared by parseMenus, which replaces its contents, and setTabFragment, which reads it; both
     * run on the UI thread.
     */
    List<VolLoveType> types = new MSaveList<>();

    @Override
    protected void setUpViews() {
        super.setUpViews();
        setBarTitle("爱心榜", Gravity.CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        segmentation.setVisibility(View.VISIBLE);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.color999),
                ContextCompat.getColor(this, R.color.colorRed));
        // loadData returns as soon as its work is queued, so the setTabFragment call after it sees
        // whatever types held before, which is empty on first start; the tabs for the new data are
        // built later by refreshView.
        loadData();
        setTabFragment();
    }

    @Background(id = "LoveListActivity_loadData")
    void loadData() {
        String servData = NetHelper.getNoField("http://partybuild.example:8000/mobile/volunteer/getVolLoveList", mRetrofit);
        // A result of "interrupted" is dropped without any error UI, so a load cancelled by
        // onDestroy ends quietly.
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            // Both calls are posted to the UI thread in this order, so the types list is filled
            // before the tabs are rebuilt from it.
            parseMenus(servData);
            refreshView();
        }
    }

    @UiThread
    void parseMenus(String servData) {
        List<VolLoveType> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Any status other than 0 counts as success; optInt gives 0 when the field is missing
            // or not a number, so such a reply takes the error branch and shows desc.
            if (!"0".equals(jsonObject.optInt("status") + "")) {
                String data = jsonObject.optString("data");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<VolLoveType>>() {
                }.getType();
                List<VolLoveType> loveTypes = gson.fromJson(data, listType);
                if (loveTypes != null) list.addAll(loveTypes);
            } else {
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
        // On an error status or bad JSON the new list is empty, so types ends up empty and
        // setTabFragment then leaves the existing tabs in place.
        types.clear();
        types.addAll(list);
    }

    private void setTabFragment() {
        if (mTabPageAdapter != null) {
            // The adapter is cleared only when there are new types, so an empty or failed load
            // keeps the current tabs instead of showing none.
            if (types.size() > 0) {
                mTabPageAdapter.clear();
            }
            for (VolLoveType loveType : types) {
                Fragment fragment = null;
                switch (loveType.getClassify()) {
                    case "VolTime":
                        fragment = new LoveVolTimeFragment_();
                        break;
                    case "VolActiNums":
                        fragment = new LoveVolActiNumsFragment_();
                        break;
                    case "WishClaim":
                        fragment = new LoveWishClaimFragment_();
                        break;
                    case "WishFinish":
                        fragment = new LoveWishFinishFragment_();
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("_url", loveType.getUrl());
                // A classify value outside the four cases leaves fragment null, and that entry
                // gets no tab.
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    mTabPageAdapter.addFragment(fragment, loveType.getTitle());
                }
            }
            mTabPageAdapter.notifyDataSetChanged();
        }
    }

    @UiThread
    protected void refreshView() {
        setTabFragment();
    }

    @Override
    protected void refreshData() {
        loadData();
        setTabFragment();
    }

    @Override
    protected void onDestroy() {
        BackgroundExecutor.cancelAll("LoveListActivity_loadData", true);
        super.onDestroy();
    }
}
