/*
 * Checks that the date dialog starts at the date string it is given, and writes the picked date
 * into the TextView only when the positive button is pressed.
 */
package cn.brilelix.partybuild.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewDateTimePickDialogTest {

    @Test
    public void writesTheChosenDateIntoTheView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView time = new TextView(activity);
        time.setText("2020-02-03");

        AlertDialog dialog = new ViewDateTimePickDialog(activity, true, false, "2020-02-03").dateTimePicKDialog(time);
        DatePicker picker = (DatePicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(2020, picker.getYear());
        // DatePicker months count from zero, so 1 is the February of "2020-02-03".
        assertEquals(1, picker.getMonth());
        assertEquals(3, picker.getDayOfMonth());

        // Cancelling after moving the picker must leave the text of the view as it was.
        picker.updateDate(2021, 11, 5);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper, so any deferred click handling finishes before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertEquals("2020-02-03", time.getText().toString());

        dialog = new ViewDateTimePickDialog(activity, true, false, "2020-02-03").dateTimePicKDialog(time);
        ((DatePicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).updateDate(2021, 11, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Month 11 is written back as 12, and day 5 is padded to "05".
        assertEquals("2021-12-05", time.getText().toString());
    }
}
