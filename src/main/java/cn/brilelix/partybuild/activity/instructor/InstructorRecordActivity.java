/*
 * Lists the enterprises a party member guides for one year, with a completion filter and a name
 * search over the loaded list. loadData fetches the list in the background, then parseMessages
 * runs on the UI thread and calls refreshView. parseMessages replaces the full list and rebuilds
 * the shown list from the current status label. The adapter is bound to the shown list, so the
 * filter, the search and the popup all clear and refill that same list. Tapping an item opens its
 * details with its id, effective guide count and name.
 */
package cn.brilelix.partybuild.activity.instructor;

import android.app.ActionBar;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.XrecycleviewActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.instructor.InstructorRecordAdapter;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.instructor.InstrCompany;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.view.ViewPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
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

@EActivity(R.layout.activity_record_contact)
public class InstructorRecordActivity extends XrecycleviewActivity {

    UserServer mUserServer = new UserServer();
    /**
     * The first list holds everything from the server and the second the filtered subset. The
     * adapter keeps a reference to the second, so it is changed in place and never reassigned.
     */
    List<InstrCompany> mInstrCompanyList = new ArrayList<>(), mShowInstrCompanyList = new ArrayList<>();//指导对象列表

    private int partyMemberId;
    private ViewPopupWindow mPop;
    @Extra
    String flag;
    @Extra
    int year;
    @ViewById
    View blank;
    @ViewById
    EditText keyword;
    @ViewById
    TextView state;
    @ViewById(R.id.content_root)
    FrameLayout contentRoot;

    @Override
    protected void setUpViews() {
        setBarTitle("指导记录", Gravity.CENTER);
        User user = mUserServer.queryUserFromRealm();
        partyMemberId = user.getPartyMemberId();
        setNoMoreFooter();
        // For the "personal" flag the label starts as unfinished, and parseMessages reads the
        // label to choose the first subset shown.
        if ("personal".equals(flag)) {
            state.setText("未完成");
        }
        super.setUpViews();
    }


    @Override
    public void onDestroy() {
        BackgroundExecutor.cancelAll(instructorRecordActivity_loadData, true);
        mUserServer.closeRealm();
        if (mPop != null) {
            mPop.dismiss();
        }
        BackgroundExecutor.cancelAll(instructorRecordActivity_loadData, true);
        super.onDestroy();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new InstructorRecordAdapter(this, mShowInstrCompanyList);
    }

    private final static String instructorRecordActivity_loadData = "InstructorRecordActivity_loadData";

    /**
     * 请求指导对象列表
     */
    @Override
    @Background(id = instructorRecordActivity_loadData)
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("partyMemberId", partyMemberId);
        // A year of 0, when no extra was passed, falls back to the current calendar year.
        if (year != 0) {
            map.put("year", year);
        } else {
            map.put("year", Calendar.getInstance().get(Calendar.YEAR));
        }
        String servData = NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/partyGuide/getPartyGuideObjectPage", getRetrofit(), map);
        // "interrupted" means onDestroy cancelled the request, so nothing else runs.
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseMessages(servData);
            refreshView();
        }
    }

    @UiThread
    void parseMessages(String servData) {
        List<InstrCompany> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // On status 0 the toast shows and the empty list still replaces the old data below, so
            // the screen shows no entries.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                // The data array is decoded with Gson into InstrCompany objects; a null result
                // adds nothing.
                String data = jsonObject.optString("data").trim();
                if (data != null) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<InstrCompany>>() {}.getType();
                    List<InstrCompany> companies = gson.fromJson(data, listType);
                    if (companies != null)
                        list.addAll(companies);
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            loadError();
            return;
        }
        mInstrCompanyList.clear();
        mInstrCompanyList.addAll(list);
        Loger.d(mInstrCompanyList.size());
        mShowInstrCompanyList.clear();
        // The label picks the subset. An entry counts as finished when its effective guides reach
        // its required guides, so 3 of 3 is finished and 2 of 3 is not. Any other label text shows
        // everything.
        if ("已完成".equals(state.getText())) {
            for (InstrCompany company : mInstrCompanyList) {
                if (company.getObjectYearEffectGuides() >= company.getObjectYearShouldGuides()) {
                    mShowInstrCompanyList.add(company);
                }
            }
        } else if ("未完成".equals(state.getText())) {
            for (InstrCompany company : mInstrCompanyList) {
                if (company.getObjectYearEffectGuides() < company.getObjectYearShouldGuides()) {
                    mShowInstrCompanyList.add(company);
                }
            }
        } else {
            mShowInstrCompanyList.addAll(mInstrCompanyList);
        }
    }

    @Click(R.id.search)
    void search() {
        // Matches a substring of the enterprise name across the full list, whatever the status
        // label says. An empty keyword matches every entry that has a name, and entries without a
        // name never match.
        String _keyword = keyword.getText().toString().trim();
        mShowInstrCompanyList.clear();
        for (InstrCompany company : mInstrCompanyList) {
            if (!TextUtils.isEmpty(company.getAccreditEnterpriseName())) {
                if (company.getAccreditEnterpriseName().contains(_keyword)) {
                    mShowInstrCompanyList.add(company);
                }
            }
        }
        refreshView();
    }

    /**
     * 状态筛选
     */
    @Click
    void state() {
        // A new popup is built on each tap, and mPop always refers to the latest one so onDestroy
        // can dismiss it.
        View popView = getLayoutInflater().inflate(R.layout.popup_record_contact_state, null);
        mPop = new ViewPopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mPop.showAtLocation(contentRoot, Gravity.BOTTOM, 0, 0);
        // The blank overlay shows while the popup is open and hides on any kind of dismissal.
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showView(blank, View.GONE);
            }
        });
        //遮罩层
        popView.findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPop.dismiss();
            }
        });

        popView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPop.dismiss();
            }
        });

        RadioGroup stateRoot = popView.findViewById(R.id.state_root);
        stateRoot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // A choice rebuilds the shown list with the same rule as parseMessages and sets
                // the matching label, so a later reload keeps the filter. Any id other than all or
                // finish is treated as unfinished.
                mShowInstrCompanyList.clear();
                if (checkedId == R.id.all) {
                    mShowInstrCompanyList.addAll(mInstrCompanyList);
                    state.setText("全   部");
                } else if (checkedId == R.id.finish) {
                    for (InstrCompany company : mInstrCompanyList) {
                        if (company.getObjectYearEffectGuides() >= company.getObjectYearShouldGuides()) {
                            mShowInstrCompanyList.add(company);
                        }
                    }
                    state.setText("已完成");
                } else {
                    for (InstrCompany company : mInstrCompanyList) {
                        if (company.getObjectYearEffectGuides() < company.getObjectYearShouldGuides()) {
                            mShowInstrCompanyList.add(company);
                        }
                    }
                    state.setText("未完成");
                }
                refreshView();
                mPop.dismiss();
            }
        });
        showView(blank, View.VISIBLE);
    }

    /**
     * 跳转指导记录详情
     */
    @Override
    public void onAdapterItemClickListen(Object item) {
        super.onAdapterItemClickListen(item);
        InstrCompany instrCompany = (InstrCompany) item;
        // The details screen gets the id, the effective guide count as objectYearGuides and the
        // enterprise name.
        Map<String, Object> map = new HashMap<>();
        map.put("guideObjectId",instrCompany.getId());
        map.put("objectYearGuides",instrCompany.getObjectYearEffectGuides());
        map.put("accreditEnterpriseName", instrCompany.getAccreditEnterpriseName());
        openActivity(InstructorRecordInfoActivity_.class, map);
    }


}
