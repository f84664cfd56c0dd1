/*
 * Lists the micro-wishes claimed by the current user in a paged recycler view, with a status
 * filter popup and a title search. setUpViews resolves the user id. loadData fetches one page off
 * the UI thread using the current title, user id and status filter, and parseMessages merges the
 * JSON result into mMicroWishs, the list the adapter shares. Changing the filter or searching
 * updates wishStatus or wishTitle and calls reload, so the next request carries the new values.
 * onDestroy cancels a pending fetch by the same id given to loadData.
 */
package cn.brilelix.partybuild.activity.voluntaryservice.wish;

import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.WebViewActivity_;
import cn.brilelix.partybuild.activity.base.XrecycleviewActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.voluntaryservice.wish.MyWishAdapter;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.data.voluntaryservice.MicroWish;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.view.ViewPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_mywish)
public class MyWishActivity extends XrecycleviewActivity {
    /**
     * View made visible while the status popup is open and hidden again when the popup is
     * dismissed.
     */
    @ViewById
    View blank;
    @ViewById
    EditText edit;
    @ViewById
    TextView state;

    /**
     * Launch extra; the value "personal" makes the list start filtered to claimed, unfinished
     * wishes.
     */
    @Extra
    String flag;

    private ViewPopupWindow mPop;

    /**
     * Backing list handed to MyWishAdapter; parseMessages clears and refills it in place, so the
     * adapter sees changes without being recreated.
     */
    private List<MicroWish> mMicroWishs = new ArrayList<>();
    /**
     * Search text sent as wishTitle; null until search() is clicked.
     */
    private String wishTitle;
    /**
     * Status filter sent to the server: null or empty means no filter, otherwise "Claim" or
     * "Finish".
     */
    private String wishStatus;

    UserServer mUserServer = new UserServer();
    /**
     * Sent as recivePersonId: the party member id for system users, the user id for everyone else.
     */
    int userId;

    @Override
    protected void setUpViews() {
        User user = mUserServer.queryUserFromRealm();
        if (User.isSys(user)) {
            userId = user.getPartyMemberId();
        } else {
            userId = user.getUserId();
        }

        super.setUpViews();
        setBarTitle("我认领的心愿", Gravity.CENTER);

        // With flag "personal" the first request already carries "Claim" and the label reads
        // unfinished; any other flag leaves wishStatus null, so all statuses load.
        if ("personal".equals(flag)) {
            state.setText("未完成");
            wishStatus = "Claim";
        }
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new MyWishAdapter(this, mMicroWishs);
    }

    /**
     * Runs off the UI thread under this id so onDestroy can cancel it.
     */
    @Background(id = "MyWishActivity_loadData")
    @Override
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageIndex", mPageManager.getPageIndex());
        map.put("pageSize", mPageManager.getPageSize());
        map.put("wishTitle", wishTitle);
        map.put("recivePersonId", userId);
        // An empty or null status is left out of the query, which is how the all filter is
        // expressed.
        if (!TextUtils.isEmpty(wishStatus)) {
            map.put("wishStatus", wishStatus);
        }
        String servData = NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/microWish/getMicroWishPage",
                mRetrofit, map);
        // The "interrupted" result ends the call silently, with neither error display nor parsing.
        if ("interrupted".equals(servData)) {
            return;
        }
        // An empty response counts as a failure and goes to loadError.
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseMessages(servData);
            refreshView();
        }
    }

    @Override
    protected void refreshView() {
        super.refreshView();

        if (mMicroWishs.isEmpty()) {

        }
    }

    @UiThread
    void parseMessages(String servData) {
        List<MicroWish> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Status 0 is treated as a server-side failure and only its desc text is toasted; any
            // other status reads data.pageCount and the wish list in data.data.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                jsonObject = jsonObject.optJSONObject("data");
                if (jsonObject != null) {
                    mPageManager.setPageCount(jsonObject.optInt("pageCount"));
                    String data = jsonObject.optString("data");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<MicroWish> type, so
                    // Gson builds MicroWish elements.
                    Type listType = new TypeToken<List<MicroWish>>() {
                    }.getType();
                    List<MicroWish> wishes = gson.fromJson(data, listType);
                    list.addAll(wishes);
                }
            }

        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }

        // Page index 0 means a fresh load, so old rows are dropped; later pages append. A failed
        // or unparsable response still reaches here, so page 0 then ends up empty.
        if (mPageManager.getPageIndex() == 0) {
            mMicroWishs.clear();
        }
        mMicroWishs.addAll(list);
    }

    @Click
    void state(View view) {
        // A new popup is inflated on every click; its dismiss listener hides blank again.
        View popView = getLayoutInflater().inflate(R.layout.popup_mywish_state, null);
        mPop = new ViewPopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop.showAsDropDown(view, 0, 0);
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showView(blank, View.GONE);
            }
        });

        RadioGroup stateRoot = popView.findViewById(R.id.state_root);
        stateRoot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each choice sets both the label and wishStatus before reload, so the reloaded
                // first page uses the new filter; the all choice sets an empty string, which
                // loadData omits.
                if (checkedId == R.id.all) {
                    state.setText("全   部");
                    wishStatus = "";
                } else if (checkedId == R.id.finish) {
                    state.setText("已完成");
                    wishStatus = "Finish";
                } else {
                    state.setText("未完成");
                    wishStatus = "Claim";
                }

                reload();
                mPop.dismiss();
            }
        });

        showView(blank, View.VISIBLE);
    }

    @Click
    void search() {
        // Trimmed, so a search of only spaces sends an empty title.
        wishTitle = edit.getText().toString().trim();
        reload();
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        super.onAdapterItemClickListen(o);
        // Items are expected to be MicroWish; the web view receives the wish title and uri through
        // the _title and _url extras.
        MicroWish microWish = (MicroWish) o;
        Map<String, Object> map = new HashMap<>();
        map.put("_title", microWish.getWishTitle());
        map.put("_url", microWish.getUri());
        openActivity(WebViewActivity_.class, map);
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm used by queryUserFromRealm and cancels a still-running loadData,
        // interrupting it, before the activity is torn down.
        mUserServer.closeRealm();
        BackgroundExecutor.cancelAll("MyWishActivity_loadData", true);
        super.onDestroy();
    }
}
