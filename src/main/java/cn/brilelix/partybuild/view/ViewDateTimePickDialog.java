/*
 * Builds one SimpleDateFormat from the two flags, parses the starting text into a Calendar with
 * it, and shows pickers seeded from that Calendar. On confirm, the picker values are written back
 * into the same Calendar and formatted into the target. A later dialog from this object therefore
 * starts from the last choice.
 */
package cn.brilelix.partybuild.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog picking a date (yyyy-MM-dd), a time (HH:mm) or both, starting from the given text
 * (now when it can't be read), and writing the choice into a TextView.
 */
public class ViewDateTimePickDialog {

    private final Activity activity;
    private final boolean hasDate;
    private final boolean hasTime;
    private final SimpleDateFormat format;
    private final Calendar calendar = Calendar.getInstance();

    public ViewDateTimePickDialog(Activity activity, boolean hasDate, boolean hasTime, String initDateTime) {
        this.activity = activity;
        this.hasDate = hasDate;
        this.hasTime = hasTime;
        // Both flags give "yyyy-MM-dd HH:mm", date only gives "yyyy-MM-dd", and time only gives
        // "HH:mm". The same pattern parses the input and formats the result.
        format = new SimpleDateFormat((hasDate ? "yyyy-MM-dd" : "") + (hasDate && hasTime ? " " : "")
                + (hasTime ? "HH:mm" : ""), Locale.CHINA);
        try {
            calendar.setTime(format.parse(initDateTime));
        } catch (ParseException e) {
            // keeps now
        }
    }

    public AlertDialog dateTimePicKDialog(final TextView target) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        final TimePicker timePicker = new TimePicker(activity);
        if (hasDate) {
            // Calendar and DatePicker both count months from 0, so no adjustment is needed.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);
            root.addView(datePicker);
        }
        if (hasTime) {
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            root.addView(timePicker);
        }
        // Both pickers exist even when only one is added, and the listener reads only those the
        // flags include.
        return new AlertDialog.Builder(activity)
                .setView(root)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (hasDate) {
                        // Sets only the date and keeps the Calendar's hour and minute.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    }
                    if (hasTime) {
                        // Seconds and other fields keep their values; the format never shows them.
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    }
                    target.setText(format.format(calendar.getTime()));
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
