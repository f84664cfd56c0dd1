/*
 * Tracks one touch gesture over a 3x3 grid and appends each newly hit dot's number to pattern. Hit
 * dots are redrawn red and joined by lines in hit order, and the finished string goes to the
 * listener on release. The pattern stays drawn until clearPattern or the next touch-down.
 */
package cn.brilelix.partybuild.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots; a finger drawn across them makes a pattern of dot numbers 1-9, reported to
 * the listener when the finger lifts.
 */
public class LockPatternView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private OnPatternListener mOnPatternListener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void clearPattern() {
        pattern.setLength(0);
        invalidate();
    }

    private float centre(int index, int size) {
        // Centre of a cell along one side: size 300 gives 50, 150 and 250.
        return size * (2 * index + 1) / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pattern.setLength(0);
        }
        int col = (int) (event.getX() * 3 / getWidth());
        int row = (int) (event.getY() * 3 / getHeight());
        if (col >= 0 && col < 3 && row >= 0 && row < 3
                && Math.hypot(event.getX() - centre(col, getWidth()), event.getY() - centre(row, getHeight())) < getWidth() / 8f) {
            // Row 1, column 2 gives '6'.
            char dot = (char) ('1' + row * 3 + col);
            // Each dot is taken only once, and going back over it is ignored.
            if (pattern.indexOf(String.valueOf(dot)) < 0) {
                pattern.append(dot);
                invalidate();
            }
        }
        // A tap or stroke that hit no dot reports nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && pattern.length() > 0 && mOnPatternListener != null) {
            mOnPatternListener.onPatternDetected(pattern.toString());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            paint.setColor(pattern.indexOf(String.valueOf((char) ('1' + i))) >= 0 ? 0xFFC62828 : 0xFF9E9E9E);
            // Dots use the default fill style, with radius width/12.
            canvas.drawCircle(centre(i % 3, getWidth()), centre(i / 3, getHeight()), getWidth() / 12f, paint);
        }
        paint.setColor(0xFFC62828);
        // Lines join consecutive dots in the order they were hit.
        for (int i = 1; i < pattern.length(); i++) {
            int a = pattern.charAt(i - 1) - '1';
            int b = pattern.charAt(i) - '1';
            canvas.drawLine(centre(a % 3, getWidth()), centre(a / 3, getHeight()),
                    centre(b % 3, getWidth()), centre(b / 3, getHeight()), paint);
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }
}
