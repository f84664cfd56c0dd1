/*
 * Builds MyTabView without an activity and checks which tab ids its listener reports as tabs are
 * clicked and as the bottom bar switches to the system set.
 */
package cn.brilelix.partybuild.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.brilelix.partybuild.R;

@RunWith(RobolectricTestRunner.class)
public class MyTabViewTest {

    @Test
    public void reportsTabsAndSwitchesBars() {
        MyTabView tabs = new MyTabView(RuntimeEnvironment.getApplication(), null);
        List<Integer> reported = new ArrayList<>();
        tabs.setOnCheckedChangeListener(reported::add);

        tabs.findViewById(R.id.connectTab).performClick();
        tabs.findViewById(R.id.connectTab).performClick();
        tabs.findViewById(R.id.personalTab).performClick();
        // Clicking the already checked tab again is expected to report nothing, so connectTab
        // appears once.
        assertEquals(java.util.Arrays.asList(R.id.connectTab, R.id.personalTab), reported);
        assertTrue(((android.view.ViewGroup) tabs.findViewById(R.id.personalTab)).getChildAt(0).isSelected());

        tabs.showSystem(true);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.bottomBarSystemRoot).getVisibility());
        // The member bar is expected to be INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.bottomBarMemberRoot).getVisibility());
        tabs.findViewById(R.id.sysAdminCenterTab).performClick();
        // A tab on the system bar reports through the same listener, as the third entry.
        assertEquals(R.id.sysAdminCenterTab, (int) reported.get(2));
    }
}
