/*
 * Opens the help-record list for help object 501 against StandInServer and reads the private
 * mHelpRecords list by reflection, polling its size rather than the views. The first load fills 10
 * records and loading more adds an 11th. Deleting the first record through the confirm dialog
 * makes the list reload to 10, with that record's id gone.
 */
package cn.brilelix.partybuild.activity.help;

import static cn.brilelix.partybuild.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import cn.brilelix.partybuild.StandInServer;
import cn.brilelix.partybuild.data.help.HelpRecord;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The help records of a seeded help object, paged and deleted through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpRecordsStandInTest {


    @Test
    @SuppressWarnings("unchecked")
    public void pagesThroughTheRecordsAndADeletedOneIsGoneOnReload() throws Exception {
        try (StandInServer ignored = new StandInServer()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpRecordsActivity_.class)
                    .putExtra("helpObjectName", "孙福贵").putExtra("partyHelpId", 501);
            HelpRecordsActivity records = Robolectric.buildActivity(HelpRecordsActivity_.class, intent).setup().get();
            // Reflection reaches the private list. The test keeps this one reference across
            // reloads, so it only passes if the screen updates that list in place.
            Field field = HelpRecordsActivity.class.getDeclaredField("mHelpRecords");
            field.setAccessible(true);
            List<HelpRecord> shown = (List<HelpRecord>) field.get(records);
            waitFor(() -> shown.size() == 10);
            records.onLoadMore();
            waitFor(() -> shown.size() == 11);
            assertEquals(11, shown.size());

            HelpRecord first = shown.get(0);
            records.onDelClickListener(first);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait also requires a new first element, so it cannot pass on the old list before
            // the reload lands.
            waitFor(() -> shown.size() == 10 && shown.get(0) != first);
            assertEquals(10, shown.size());
            for (HelpRecord record : shown) {
                assertFalse(record.getId() == first.getId());
            }
        }
    }
}
