/*
 * Lists, by enterprise name, the guide objects the server returns for the logged-in member and the
 * year passed in; a tap stores the chosen object and closes the screen. setViews reads the member
 * id and starts loadData in the background. parseMessages runs on the UI thread and fills
 * mInstrCompanys and an ArrayAdapter of names in the same order. onItemClick relies on that order
 * to map a list position back to its object.
 */
package cn.brilelix.partybuild.activity.visitcontact;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.data.instructor.InstrCompany;
import cn.brilelix.partybuild.data.server.InstrCompanyServer;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.Constants;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pick a guide object of the year: the pick is stored with InstrCompanyServer for
 * InstructorAddActivity.onResume and the screen closes.
 */
@EActivity(R.layout.activity_contact)
public class ContactActivity extends ToolBarBaseActivity implements AdapterView.OnItemClickListener {
    private static final String LOAD = "ContactActivity_loadData";
    @Extra
    int year;
    @ViewById
    ListView list;
    /**
     * Parallel to the names shown in the list: index i here is row i there.
     */
    private final List<InstrCompany> mInstrCompanys = new ArrayList<>();
    private final UserServer mUserServer = new UserServer();
    private final InstrCompanyServer mInstrCompanyServer = new InstrCompanyServer();

    @AfterViews
    void setViews() {
        setBarTitle("选择指导对象", Gravity.CENTER);
        list.setOnItemClickListener(this);
        // The id is read on the UI thread and passed as a plain int, so the background task never
        // touches the Realm user object.
        loadData(mUserServer.queryUserFromRealm().getPartyMemberId());
    }

    @Background(id = LOAD)
    void loadData(int partyMemberId) {
        Map<String, Object> map = new HashMap<>();
        map.put("partyMemberId", partyMemberId);
        map.put("year", year);
        String servData = NetHelper.getByFieldMap(Constants.getPartyGuideObjectList, getRetrofit(), map);
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseMessages(servData);
        }
    }

    @UiThread
    void parseMessages(String servData) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // A status of 0, or no status at all since optInt then gives 0, shows the server's
            // desc and leaves the list empty.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
                return;
            }
            List<InstrCompany> companys = new Gson().fromJson(jsonObject.optString("data"), new TypeToken<List<InstrCompany>>() {}.getType());
            List<String> names = new ArrayList<>();
            // Objects and names are appended in one loop so their positions stay aligned; this
            // runs once per screen, so nothing is cleared first.
            for (InstrCompany company : companys) {
                mInstrCompanys.add(company);
                names.add(company.getAccreditEnterpriseName());
            }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pick is written through mInstrCompanyServer before finish, so it is already stored
        // when the next screen reads it.
        mInstrCompanyServer.addInstrCompanyToRealm(mInstrCompanys.get(position));
        finish();
    }

    @Override
    protected void onDestroy() {
        BackgroundExecutor.cancelAll(LOAD, true);
        // Both Realm helpers are closed here, after the pending load has been cancelled.
        mUserServer.closeRealm();
        mInstrCompanyServer.closeRealm();
        super.onDestroy();
    }
}
