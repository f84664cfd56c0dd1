/*
 * Extends OrganLifeActivity with one tab per meeting type, so the listed meetings are filtered by
 * the selected type. Selecting a tab stores its index and reloads. pageParams sends the type's
 * code, and pageArgs passes a meeting's type on when that meeting is opened. addMeeting opens one
 * of two creation screens for the current type.
 */
package cn.brilelix.partybuild.admin.activity.organlife;

import android.support.design.widget.TabLayout;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.organlife.OrganLifeActivity;
import cn.brilelix.partybuild.data.organlife.Meeting;
import cn.brilelix.partybuild.net.Constants;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The organisation's meetings of the type chosen in the tabs; adds a meeting of that type.
 */
@EActivity(R.layout.activity_sys_organ_life)
public class SysOrganLifeActivity extends OrganLifeActivity {
    /**
     * Each row holds a tab label and the code sent as meetingType. The tab position indexes this
     * array, so tab order must match row order.
     */
    static final String[][] TYPES = {{"三会一课", "SHYK"}, {"党工委会议", "DGW"}, {"民主生活会", "MZSHH"},
            {"组织生活会", "ZZSHH"}, {"民主评议党员", "MZPY"}};
    /** The type that reviews members (excellent, qualified, basically qualified, unqualified). */
    static final String REVIEW_TYPE = "MZPY";

    @ViewById
    TabLayout typeTabs;
    /**
     * Index into TYPES of the selected tab; it starts at 0, the first tab.
     */
    private int typeIndex;

    @Override
    protected void setUpViews() {
        super.setUpViews();
        // Tabs are added in TYPES order, and TabLayout selects the first one, which matches
        // typeIndex 0. The listener is attached after the tabs exist, so adding them does not
        // trigger reload.
        for (String[] type : TYPES) typeTabs.addTab(typeTabs.newTab().setText(type[0]));
        typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before reload, so the refreshed list is built from this tab's type.
                typeIndex = tab.getPosition();
                reload();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected String pageUrl() {
        return Constants.getMobilePage2;
    }

    @Override
    protected Map<String, Object> pageParams() {
        Map<String, Object> map = super.pageParams();
        // Adds the selected tab's code; for example, the third tab sends "MZSHH".
        map.put("meetingType", TYPES[typeIndex][1]);
        return map;
    }

    @Override
    protected Map<String, Object> pageArgs(Meeting meeting) {
        Map<String, Object> map = super.pageArgs(meeting);
        // Passes the meeting's own type name and code to the page opened for it.
        map.put("typeName", meeting.getTypeName());
        map.put("typeCode", meeting.getTypeCode());
        return map;
    }

    @Click
    void addMeeting() {
        Map<String, Object> map = new HashMap<>();
        map.put("organId", organId);
        map.put("typeName", TYPES[typeIndex][0]);
        map.put("typeCode", TYPES[typeIndex][1]);
        // The review type opens NewMeeting2Activity_, and every other type opens
        // NewMeetingActivity_. Both get organId and the current tab's name and code.
        openActivity(REVIEW_TYPE.equals(TYPES[typeIndex][1]) ? NewMeeting2Activity_.class : NewMeetingActivity_.class, map);
    }
}
