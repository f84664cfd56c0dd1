package cn.brilelix.partybuild.activity.base;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.brilelix.partybuild.R;

import org.androidannotations.annotations.EActivity;

/**
 * A screen whose layout includes @layout/toolbar: the toolbar is its action bar (menus show in
 * it), with a title set by setBarTitle and a home button that closes the screen.
 */
@EActivity
public abstract class ToolBarBaseActivity extends BaseActivity {

    private TextView barTitle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            barTitle = toolbar.findViewById(R.id.toolbar_title);
        }
    }

    /** Shows the screen's label (the app name unless the manifest gives one), centred. */
    protected void setBarTitle() {
        setBarTitle(String.valueOf(getTitle()), Gravity.CENTER);
    }

    /** Shows the title placed by gravity (Gravity.CENTER is 17). */
    protected void setBarTitle(String title, int gravity) {
        if (barTitle != null) {
            barTitle.setText(title);
            Toolbar.LayoutParams lp = (Toolbar.LayoutParams) barTitle.getLayoutParams();
            lp.gravity = gravity;
            barTitle.setLayoutParams(lp);
        }
    }

    protected void setHomeButton(boolean show) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
