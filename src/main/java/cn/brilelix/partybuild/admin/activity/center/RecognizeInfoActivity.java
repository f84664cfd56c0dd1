/*
 * Shows a read-only sheet of one party organisation's details. After the views are injected,
 * setViews shows a progress dialog, reads the organ id from the user stored through UserServer and
 * starts loadData on a background thread. loadData requests Constants.getOrgan with that id. The
 * response goes to parseMessages on the UI thread, which closes the dialog and copies each JSON
 * field into its text view. onDestroy closes the UserServer Realm and cancels any pending load by
 * the same id given to @Background.
 */
package cn.brilelix.partybuild.admin.activity.center;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.Constants;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_recognize_info)
public class RecognizeInfoActivity extends ToolBarBaseActivity {

    @ViewById(R.id.superior_branch_ly)
    LinearLayout superiorBranchLy;

    @ViewById(R.id.superior_branch)
    TextView superiorBranch;

    @ViewById(R.id.number)
    TextView number;

    @ViewById(R.id.code)
    TextView code;

    @ViewById(R.id.full_name)
    TextView fullName;

    @ViewById(R.id.abbreviation)
    TextView abbreviation;

    @ViewById(R.id.category)
    TextView category;

    @ViewById(R.id.type)
    TextView type;

    @ViewById(R.id.establishment_date)
    TextView establishmentDate;

    @ViewById(R.id.present_address)
    TextView changeCycle;

    @ViewById(R.id.election_date)
    TextView electionDate;

    @ViewById(R.id.expiry_date)
    TextView expiryDate;

    @ViewById(R.id.code_number)
    TextView codeNumber;

    @ViewById(R.id.members_count)
    TextView membersCount;

    @ViewById(R.id.subordinate_branch_count)
    TextView subordinateBranchCount;

    @ViewById(R.id.address)
    TextView address;

    @ViewById(R.id.contact_information)
    TextView contactInformation;

    @ViewById(R.id.activity_outlay)
    TextView activityOutlay;

    @ViewById(R.id.activity_site)
    TextView activitySite;

    @ViewById(R.id.territorial_relations)
    TextView territorialRelations;

    @ViewById(R.id.administrative_division)
    TextView administrativeDivision;

    @ViewById(R.id.name_of_unit)
    TextView nameOfUnit;

    @ViewById(R.id.brief_introduction)
    TextView briefIntroduction;

    /**
     * This server object reads the current user in setViews and is closed in onDestroy.
     */
    UserServer mUserServer = new UserServer();

    /**
     * The id is set in setViews before loadData starts, so the background request reads the value
     * taken from the stored user.
     */
    private int organId;

    @AfterViews
    void setViews() {
        setBarTitle("组织信息管理", Gravity.CENTER);
        showProgressDialog(R.string.please_wait, R.string.loding);
        // queryUserFromRealm is called here on the UI thread, before the background task starts.
        organId=mUserServer.queryUserFromRealm().getOrganId();
        loadData();
    }

    /**
     * This id must match the one passed to BackgroundExecutor.cancelAll in onDestroy, or closing
     * the screen will not cancel the request.
     */
    @Background(id = "RecognizeInfoActivity_loadData")
    void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("organId",organId);
        String servData = NetHelper.getByFieldMap(Constants.getOrgan, getRetrofit(), map);
        // A result of "interrupted" ends the method without any UI call. An empty result goes to
        // loadError, and any other text is parsed.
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
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // optInt returns 0 when "status" is missing or not a number. So any status other than
            // 0 fills the views, while a 0 or missing status shows the "desc" text as a toast.
            if (!"0".equals("" + jsonObject.optInt("status"))) {

                JSONObject organObj = jsonObject.optJSONObject("data");
                if (organObj != null) {

                    // When there is no parent name, the row gets the F5 background instead of
                    // text.
                    if (!checkIsNull(organObj.optString("parentName"))){
                        superiorBranch.setText(organObj.optString("parentName"));
                    }else{
                        superiorBranchLy.setBackgroundColor(ContextCompat.getColor(this, R.color.colorF5));
                    }
                    // Numeric fields use optInt, so a missing value shows as "0" rather than being
                    // skipped the way string fields are.
                    number.setText(""+organObj.optInt("sortNum"));

                    if (!checkIsNull(organObj.optString("code"))){
                        code.setText(organObj.optString("code"));
                    }
                    if (!checkIsNull(organObj.optString("name"))){
                        fullName.setText(organObj.optString("name"));
                    }
                    if (!checkIsNull(organObj.optString("shortName"))){
                        abbreviation.setText(organObj.optString("shortName"));
                    }
                    if (!checkIsNull(organObj.optString("category"))){
                        category.setText(organObj.optString("category"));
                    }
                    if (!checkIsNull(organObj.optString("type"))){
                        type.setText(organObj.optString("type"));
                    }
                    if (!checkIsNull(organObj.optString("approveCreateDate"))){
                        establishmentDate.setText(organObj.optString("approveCreateDate"));
                    }

                    // The change cycle is a number of years, used below for the expiry date, and
                    // it is shown in the view bound to present_address.
                    changeCycle.setText(""+organObj.optInt("changeCycle"));

                    if (!checkIsNull(organObj.optString("leaderElectDate"))){
                        String electDate = organObj.optString("leaderElectDate");
                        electionDate.setText(electDate);

                        // The expiry year is the election date's first four characters, which must
                        // be a year in digits, plus the change cycle. Everything after the year is
                        // kept as is, so "2015-06-20" with a cycle of 3 gives "2018-06-20".
                        int year = Integer.valueOf(electDate.substring(0,4))+organObj.optInt("changeCycle");
                        String expiry = year + electDate.substring(4,electDate.length());
                        expiryDate.setText(expiry);

                    }

                    if (!checkIsNull(organObj.optString("approveCreateDocNum"))){
                        codeNumber.setText(organObj.optString("approveCreateDocNum"));
                    }

                    membersCount.setText(""+organObj.optInt("partyPersonNum"));
                    subordinateBranchCount.setText(""+organObj.optInt("subOrganNum"));
                    if (!checkIsNull(organObj.optString("address"))){
                        address.setText(organObj.optString("address"));
                    }
                    if (!checkIsNull(organObj.optString("phone"))){
                        contactInformation.setText(organObj.optString("phone"));
                    }

                    activityOutlay.setText(""+organObj.optInt("workFunds"));
                    activitySite.setText(""+organObj.optInt("workFieldSize"));

                    if (!checkIsNull(organObj.optString("dependRelation"))){
                        territorialRelations.setText(organObj.optString("dependRelation"));
                    }
                    if (!checkIsNull(organObj.optString("govRegion"))){
                        administrativeDivision.setText(organObj.optString("govRegion"));
                    }

                    if (!checkIsNull(organObj.optString("unitNames"))){
                        nameOfUnit.setText(organObj.optString("unitNames"));
                    }
                    if (!checkIsNull(organObj.optString("summary"))){
                        briefIntroduction.setText(organObj.optString("summary"));
                    }
                }
            } else {
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            // A malformed body is only logged; the dialog was already dismissed at the top of the
            // method.
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }


    /**
     * Both an empty string and the literal "null" count as absent, since optString can return
     * "null" for a JSON null value.
     */
    private boolean checkIsNull(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }



    @Override
    protected void onDestroy() {
        // The Realm is closed before the background task is cancelled. Passing true to cancelAll
        // also interrupts a load that is already running.
        mUserServer.closeRealm();
        BackgroundExecutor.cancelAll("RecognizeInfoActivity_loadData", true);
        super.onDestroy();
    }
}
