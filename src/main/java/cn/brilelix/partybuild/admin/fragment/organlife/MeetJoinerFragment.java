/*
 * Shows a server-loaded member list for choosing meeting participants, sorted by the pinyin
 * initial of each name. It offers a letter sidebar, live text filtering, select-all, and a toggle
 * between all members and already chosen ones. mAllSourceDateList keeps the last loaded list,
 * mMeetingJoinerList is the displayed subset the adapter holds, and selList records choices by id
 * so they survive filtering. The adapter's selection flags are indexed by display position, so
 * every change to the displayed list is followed by a sort, initOldSelState and a redraw. Callers
 * set a SleJoinerListener, and optionally a preselection, before the user confirms.
 */
package cn.brilelix.partybuild.admin.fragment.organlife;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.admin.adapter.organlife.MeetingJoinerAdapter;
import cn.brilelix.partybuild.admin.data.MeetingJoiner;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.base.BaseRecycleFragment;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.pinyinsort.CharacterParser;
import cn.brilelix.partybuild.util.pinyinsort.ClearEditText;
import cn.brilelix.partybuild.util.pinyinsort.IComparator;
import cn.brilelix.partybuild.util.pinyinsort.SideBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_meettype2_joiner)
public class MeetJoinerFragment extends BaseRecycleFragment {
    public static final String TAG = MeetJoinerFragment.class.getSimpleName();

    /**
     * Fragment argument that decides which request parameters loadData sends.
     */
    @FragmentArg
    String type;
    @ViewById
    TextView lookSel;
    @ViewById
    TextView dialog;
    @ViewById
    SideBar sidrbar;
    @ViewById(R.id.filter_edit)
    ClearEditText mClearEditText;
    @ViewById(R.id.bot_root)
    LinearLayout botRoot;

    private long organId;
    private String parentLinkIds;

    private CharacterParser characterParser;
    private IComparator contactorComparator;
    private MeetingJoinerAdapter mMeetingJoinerAdapter;


    /**
     * The full list from the last load; filterData and lookSel refill the displayed list from it.
     */
    private List<MeetingJoiner> mAllSourceDateList = new ArrayList<>();
    /**
     * Shared with the adapter; its positions index the adapter's selection flags.
     */
    private List<MeetingJoiner> mMeetingJoinerList = new ArrayList<>();
    /**
     * Selection kept by member id across filtering and view switches. It is filled by
     * setSelMeetingJoiner, changed by taps and select-all, and handed out by confirm.
     */
    List<MeetingJoiner> selList = new ArrayList<>();
    UserServer mUserServer = new UserServer();

    @Override
    protected void setUpViews() {
        // Requires a user record in Realm; its organ id and parent link ids feed the request
        // parameters in loadData.
        User user = mUserServer.queryUserFromRealm();
        organId = user.getOrganId();
        parentLinkIds = user.getParentLinkIds();

        setNoMoreFooter();
        characterParser = CharacterParser.getInstance();
        contactorComparator = new IComparator();
        super.setUpViews();
        xrecycleview.setBackgroundColor(Color.WHITE);
        sidrbar.setTextView(dialog);

        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // A result of -1 means no member has that letter, and nothing scrolls; otherwise
                // the list scrolls to one past the returned position.
                int position = mMeetingJoinerAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    ((LinearLayoutManager) xrecycleview.getLayoutManager()).scrollToPositionWithOffset(position + 1, 0);
                }
            }
        });

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every text change, including when the field is cleared, which
                // restores the full list.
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
        mMeetingJoinerAdapter = new MeetingJoinerAdapter(getActivity(), mMeetingJoinerList);
        return mMeetingJoinerAdapter;
    }

    @Override
    @Background(id = "MeetJoinerFragment_loadData")
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        // DGW and MZSHH both request type DGW scoped by organId; every other type is sent as is,
        // scoped by parentLinkIds.
        if ("DGW".equals(type) || "MZSHH".equals(type)) {
            //党工委,民主生活会(对象和党工委一样)
            map.put("type", "DGW");
            map.put("organId", organId);
        } else {
            map.put("type", type);
            map.put("parentLinkIds", parentLinkIds);
        }
        String servData = NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/organLife/getPartyMemberList", ((BaseActivity) getActivity()).getRetrofit(), map);
        if (!"interrupted".equals(servData)) {
            if (TextUtils.isEmpty(servData)) loadError();
            else parseMessages(servData);
        }
    }

    @UiThread
    void parseMessages(String servData) {
        List<MeetingJoiner> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // A missing or zero status shows the server's desc toast, and the list below is then
            // emptied.
            if (!"0".equals(jsonObject.optInt("status") + "")) {
                String data = jsonObject.optString("data");
                if (data != null) {
                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<MeetingJoiner>>() {}.getType();
                    List<MeetingJoiner> joiners = gson.fromJson(data, listType);
                    if (joiners != null) list.addAll(joiners);
                }
            } else showToastInUI(getActivity(), jsonObject.optString("desc"));
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }

        mAllSourceDateList.clear();
        mAllSourceDateList.addAll(list);

        // The sort letter is the upper-cased first character of the name's spelling, or "#" when
        // that is not A to Z. A spelling starting with "wang" gives "W", and one starting with a
        // digit gives "#". An empty spelling would throw at substring.
        for (MeetingJoiner contacter : mAllSourceDateList) {
            String pinyin = characterParser.getSpelling(contacter.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) contacter.setSortLetters(sortString.toUpperCase());
            else contacter.setSortLetters("#");
        }

        // Every load resets the view to the full, unfiltered list.
        mMeetingJoinerList.clear();
        mMeetingJoinerList.addAll(mAllSourceDateList);
        Collections.sort(mMeetingJoinerList, contactorComparator);
        initOldSelState();
        refreshView();
        // The label is reset because the view is back in all-members mode, and lookSel reads this
        // label as its mode.
        lookSel.setText("查看已选");
        showView(botRoot, View.VISIBLE);
    }

    /**
     * Rebuilds the position-indexed flags: each displayed member is marked when an entry with the
     * same id is in selList. With displayed ids [3, 5] and selList holding id 5, the flags become
     * {0: false, 1: true}.
     */
    private void initOldSelState() {
        SparseBooleanArray isSelected = new SparseBooleanArray();
        for (int i = 0; i < mMeetingJoinerList.size(); i++) {
            boolean hasSel = false;
            for (MeetingJoiner joiner : selList) {
                if (joiner.getId() == mMeetingJoinerList.get(i).getId()) {
                    hasSel = true;
                    break;
                }
            }
            isSelected.put(i, hasSel);
        }
        mMeetingJoinerAdapter.setIsSelected(isSelected);
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void filterData(String filterStr) {
        // A member matches when the text occurs in the name or the name's spelling starts with it;
        // both tests are case-sensitive. Empty text shows the whole list.
        List<MeetingJoiner> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mAllSourceDateList;
        } else {
            filterDateList.clear();
            for (MeetingJoiner sortModel : mAllSourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr) != -1 || characterParser.getSpelling(name).startsWith(filterStr))
                    filterDateList.add(sortModel);
            }
        }

        mMeetingJoinerList.clear();
        mMeetingJoinerList.addAll(filterDateList);
        // Filtering always returns the view to all-members mode.
        lookSel.setText("查看已选");
        Collections.sort(mMeetingJoinerList, contactorComparator);
        initOldSelState();
        mMeetingJoinerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        // The displayed position is found by object identity and its flag is flipped. selList is
        // toggled separately by id, so a preset member held as a different object still deselects
        // correctly.
        MeetingJoiner meetingJoiner = (MeetingJoiner) o;
        SparseBooleanArray isSelected = mMeetingJoinerAdapter.getIsSelected();
        for (int i = 0; i < mMeetingJoinerList.size(); i++) {
            if (mMeetingJoinerList.get(i) == o) {
                isSelected.put(i, !isSelected.get(i));
                break;
            }
        }
        mMeetingJoinerAdapter.setIsSelected(isSelected);
        mMeetingJoinerAdapter.notifyDataSetChanged();

        boolean hasCache = false;
        for (MeetingJoiner joiner : selList) {
            if (joiner.getId() == meetingJoiner.getId()) {
                hasCache = true;
                break;
            }
        }

        if (hasCache) {
            for (MeetingJoiner joiner : selList) {
                if (joiner.getId() == meetingJoiner.getId()) {
                    // Breaking right after the removal stops the loop from continuing over the
                    // changed list.
                    selList.remove(joiner);
                    break;
                }
            }
        } else selList.add(meetingJoiner);
    }

    @Click
    void isAllSelector() {
        // Only the displayed, possibly filtered, members are affected, and chosen members hidden
        // by the filter stay in selList. With three shown and the first unselected, all three are
        // flagged and any missing ids are added once each; otherwise all three are cleared and
        // removed.
        SparseBooleanArray isSelected = mMeetingJoinerAdapter.getIsSelected();
        boolean hasSel = false;
        // the state of the first item decides whether to select or clear all
        if (isSelected.size() > 0 && isSelected.get(0)) {
            hasSel = true;
        }
        for (int i = 0; i < mMeetingJoinerList.size(); i++) isSelected.put(i, !hasSel);

        mMeetingJoinerAdapter.setIsSelected(isSelected);
        mMeetingJoinerAdapter.notifyDataSetChanged();

        if (!hasSel) {
            for (MeetingJoiner meetingJoiner : mMeetingJoinerList) {
                boolean hasCache = false;
                for (MeetingJoiner joiner : selList) {
                    if (joiner.getId() == meetingJoiner.getId()) {
                        hasCache = true;
                        break;
                    }
                }
                if (!hasCache) selList.add(meetingJoiner);
            }
        } else {
            for (MeetingJoiner meetingJoiner : mMeetingJoinerList) {
                boolean hasCache = false;
                for (MeetingJoiner joiner : selList) {
                    if (joiner.getId() == meetingJoiner.getId()) {
                        hasCache = true;
                        break;
                    }
                }

                if (hasCache) {
                    for (MeetingJoiner joiner : selList) {
                        if (joiner.getId() == meetingJoiner.getId()) {
                            selList.remove(joiner);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Click
    void confirm() {
        // An empty selection only shows a toast. Otherwise selList itself is passed to the
        // listener, which must have been set, and the screen closes.
        if (selList.isEmpty()) showToastInUI(getActivity(), "您没有任何选项！");
        else {
            mSleJoinerListener.OnSleJoinerListener(selList);
            back();
        }
    }

    /**
     * The button's own text holds the mode: in all-members mode it switches to showing only
     * selList, and otherwise back to the full list, ignoring any filter text. Flags are rebuilt
     * because positions change.
     */
    @Click
    void lookSel(View v) {
        mMeetingJoinerList.clear();
        TextView tv = (TextView) v;
        if ("查看已选".equals(tv.getText().toString().trim())) {
            tv.setText("查看全部");
            mMeetingJoinerList.addAll(selList);
        } else {
            tv.setText("查看已选");
            mMeetingJoinerList.addAll(mAllSourceDateList);
        }

        Collections.sort(mMeetingJoinerList, contactorComparator);
        initOldSelState();
        mMeetingJoinerAdapter.notifyDataSetChanged();
    }

    @Click
    void back() {
        getActivity().onBackPressed();
    }

    public interface SleJoinerListener {
        void OnSleJoinerListener(List<MeetingJoiner> list);
    }

    private SleJoinerListener mSleJoinerListener;

    public void setSleJoinerListener(SleJoinerListener sleJoinerListener) {
        this.mSleJoinerListener = sleJoinerListener;
    }

    /**
     * Copies the given members into selList; the flags reflect them on the next initOldSelState,
     * for example after the list loads.
     */
    public void setSelMeetingJoiner(List<MeetingJoiner> list) {
        selList.clear();
        selList.addAll(list);
    }


    @Override
    public void onDestroy() {
        // Uses the same id as loadData's @Background, so a pending or running load is cancelled
        // along with the fragment.
        BackgroundExecutor.cancelAll("MeetJoinerFragment_loadData", true);
        super.onDestroy();
    }
}
