package cn.brilelix.partybuild.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An edit box that puts the cursor after its text when it gains focus, so a filled-in account
 * can be continued or corrected.
 */
public class FocusEditView extends AppCompatEditText {

    public FocusEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        if (focused) {
            setSelection(length());
        }
    }
}
