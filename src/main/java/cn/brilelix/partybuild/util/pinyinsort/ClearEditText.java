/*
 * Shows a clear icon in the right compound drawable slot whenever the field is focused and holds
 * text, and empties the field when a touch is released over that icon. Focus changes and text
 * changes both refresh the slot.
 */
package cn.brilelix.partybuild.util.pinyinsort;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An edit box showing a clear icon at its end while focused and not empty; tapping it clears.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable clear;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the drawable's own bounds, so the icon is sized here: 20px
        // text gives a 30px square.
        int size = (int) (getTextSize() * 1.5f);
        clear.setBounds(0, 0, size, size);
    }

    private void updateClear() {
        // Skips the update while clear is still unassigned, as it is during the superclass
        // constructor.
        if (clear != null) {
            Drawable[] d = getCompoundDrawables();
            setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clear : null, d[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        updateClear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
