/*
 * Builds a centred row in code, a small spinner followed by a loading label, filling the parent's
 * width.
 */
package cn.brilelix.partybuild.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The list footer shown while a further page loads (the list shows and hides it).
 */
public class MyLoadingMoreFooter extends LinearLayout {

    public MyLoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10dp in pixels (20px at density 2), used above and below the row and between spinner and
        // text.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载…");
        text.setPadding(pad, 0, 0, 0);
        addView(text);
    }
}
