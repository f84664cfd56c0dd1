/*
 * Loads the member's help objects for the year extra in two steps. fetchHelpors takes the member
 * id from the stored user, and parseHelpors turns the JSON answer into Helpor objects. Both are
 * static so RecordHelpActivity can reuse them. showHelpors gives each object a sort letter and
 * keeps the whole set in mAllHelpors. filterData then copies the matches into mHelpors, the list
 * the adapter shows, sorted with IComparator. The side bar jumps to the first row of a letter, the
 * search box refilters on every edit, and a tap acts according to flag and then closes the screen.
 */
package cn.brilelix.partybuild.activity.help;

import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.activity.base.XrecycleviewActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.help.HelporAdapter;
import cn.brilelix.partybuild.data.help.Helpor;
import cn.brilelix.partybuild.data.server.HelporServer;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.help.HelpFragment;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.pinyinsort.CharacterParser;
import cn.brilelix.partybuild.util.pinyinsort.ClearEditText;
import cn.brilelix.partybuild.util.pinyinsort.IComparator;
import cn.brilelix.partybuild.util.pinyinsort.SideBar;

/**
 * Picks one of the member's help objects. Opened from HelpFragment it opens AddHelpActivity;
 * otherwise it stores the pick for AddHelpActivity.onResume and closes.
 */
@EActivity(R.layout.activity_helpor)
public class HelporActivity extends XrecycleviewActivity {
    /**
     * Compared with HelpFragment's simple class name to decide what a tap does.
     */
    @Extra
    String flag;
    /**
     * Sent to the server with the request and passed on to AddHelpActivity.
     */
    @Extra
    int year;
    @ViewById
    TextView dialog;
    @ViewById
    SideBar sidrbar;
    @ViewById(R.id.filter_edit)
    ClearEditText mClearEditText;

    private HelporAdapter mHelporAdapter;
    /**
     * Every loaded object; filtering reads from here, so no object is lost while the search text
     * narrows the list.
     */
    private List<Helpor> mAllHelpors = new ArrayList<>();
    /**
     * The same list object the adapter holds, so it is cleared and refilled in place, never
     * reassigned.
     */
    private List<Helpor> mHelpors = new ArrayList<>();

    @Override
    protected void setUpViews() {
        super.setUpViews();
        setBarTitle("选择帮扶对象", Gravity.CENTER);
        sidrbar.setTextView(dialog);
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // A position of -1 means no row for that letter; otherwise the scroll goes to
                // position + 1, one past the adapter position.
                int position = mHelporAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    ((LinearLayoutManager) xrecycleview.getLayoutManager()).scrollToPositionWithOffset(position + 1, 0);
                }
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit clears and rebuilds mHelpors from mAllHelpors.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected BaseAdapter createAdapter() {
        mHelporAdapter = new HelporAdapter(this, mHelpors);
        return mHelporAdapter;
    }

    @Override
    @Background(id = "HelporActivity_loadData")
    protected void loadData() {
        // Runs on a background thread under an id that onDestroy cancels.
        String servData = fetchHelpors(this, year);
        // An answer of "interrupted" ends the load with no toast and no change to the views.
        if ("interrupted".equals(servData)) {
            return;
        }
        // An empty or null answer counts as a failed load.
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            showHelpors(parseHelpors(this, servData));
        }
    }

    static String fetchHelpors(BaseActivity activity, int year) {
        UserServer userServer = new UserServer();
        Map<String, Object> map = new HashMap<>();
        // The stored user is read from Realm and the Realm is closed before the network call, so
        // it is not held open during the request.
        map.put("memberId", userServer.queryUserFromRealm().getPartyMemberId());
        map.put("year", year);
        userServer.closeRealm();
        return NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/help/getPatryHelpObjects", activity.getRetrofit(), map);
    }

    static List<Helpor> parseHelpors(BaseActivity activity, String servData) {
        List<Helpor> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // The status is compared as text. optInt answers 0 when status is missing or not a
            // number, so such answers show desc; any nonzero status has its data parsed.
            if (!"0".equals("" + jsonObject.optInt("status"))) {
                list.addAll(new Gson().<List<Helpor>>fromJson(jsonObject.optString("data"), new TypeToken<List<Helpor>>() {
                }.getType()));
            } else {
                activity.showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            // A malformed answer is logged and gives an empty list, which refreshView shows as no
            // data.
            Loger.e("json parse error-->>" + e.getMessage());
        }
        return list;
    }

    /**
     * Runs on the UI thread because it changes the lists the adapter reads.
     */
    @UiThread
    void showHelpors(List<Helpor> list) {
        CharacterParser characterParser = CharacterParser.getInstance();
        for (Helpor helpor : list) {
            // The letter is the first character of the spelling, upper-cased: a spelling starting
            // with z gives "Z", while a digit or a symbol fails the A–Z test and becomes "#".
            String sortString = characterParser.getSpelling(helpor.getHelpObjectName()).substring(0, 1).toUpperCase();
            helpor.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
        }
        mAllHelpors.clear();
        mAllHelpors.addAll(list);
        // The current search text is applied again, so a reload keeps the filter the user typed.
        filterData(mClearEditText.getText().toString());
        refreshView();
    }

    private void filterData(String filterStr) {
        CharacterParser characterParser = CharacterParser.getInstance();
        mHelpors.clear();
        for (Helpor helpor : mAllHelpors) {
            String name = helpor.getHelpObjectName();
            // A name matches when it contains the text or its spelling starts with it; empty text
            // matches every name, since contains("") is true.
            if (name.contains(filterStr) || characterParser.getSpelling(name).startsWith(filterStr)) {
                mHelpors.add(helpor);
            }
        }
        Collections.sort(mHelpors, new IComparator());
        mHelporAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        Helpor helpor = (Helpor) o;
        // The flag is compared with the simple class name, so any caller that passes another value
        // or none takes the store-and-close branch.
        if (HelpFragment.class.getSimpleName().equals(flag)) {
            Map<String, Object> map = new HashMap<>();
            map.put("helpObjectName", helpor.getHelpObjectName());
            map.put("partyHelpId", helpor.getId());
            map.put("year", year);
            openActivity(AddHelpActivity_.class, map);
        } else {
            HelporServer helporServer = new HelporServer();
            helporServer.addHelporToRealm(helpor);
            helporServer.closeRealm();
        }
        // Both branches close the picker.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the load by its id; true interrupts a fetch that is already running.
        BackgroundExecutor.cancelAll("HelporActivity_loadData", true);
        super.onDestroy();
    }
}
