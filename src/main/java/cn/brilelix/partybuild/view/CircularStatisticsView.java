/*
 * Draws a grey full ring, a red arc over it sized by Val.angle, the finished/total counts, and the
 * two labels centred below them. setVal and setLabel each trigger a redraw.
 */
package cn.brilelix.partybuild.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring of what is finished against what is due: the finished part as an arc, the two counts
 * and their labels in the middle.
 */
public class CircularStatisticsView extends View {

    public static class Val {
        final int finished;
        final int total;
        /**
         * Sweep in degrees, clamped to 0..360, with NaN read as 0.
         */
        final float angle;

        public Val(int finished, int total) {
            // 3 of 4 gives 270, 5 of 4 gives 450 clamped to 360, and a total of 0 gives 0 instead
            // of dividing by zero.
            this(finished, total, total > 0 ? 360f * finished / total : 0);
        }

        public Val(int finished, int total, float angle) {
            this.finished = finished;
            this.total = total;
            this.angle = Float.isNaN(angle) ? 0 : Math.max(0, Math.min(360, angle));
        }
    }

    private Val val = new Val(0, 0);
    /**
     * Must hold at least two entries, because onDraw reads label[0] and label[1].
     */
    private String[] label = {"已完成", "应完成"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVal(Val val) {
        this.val = val;
        invalidate();
    }

    public void setLabel(String[] label) {
        this.label = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A stroke is centred on its path, so insetting by a full stroke leaves half a stroke of
        // margin. A 240x300 view gives size 240, stroke 20 and a ring of radius 100 around (120,
        // 150).
        oval.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.RED);
        // The arc starts at 12 o'clock and sweeps clockwise.
        canvas.drawArc(oval, -90, val.angle, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 6);
        canvas.drawText(val.finished + "/" + val.total, cx, cy, paint);
        paint.setColor(Color.GRAY);
        paint.setTextSize(size / 12);
        canvas.drawText(label[0] + "/" + label[1], cx, cy + size / 6, paint);
    }
}
