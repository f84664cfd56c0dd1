package cn.brilelix.partybuild.activity.base;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import cn.brilelix.partybuild.adapter.base.TabPageAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * A toolbar screen of tabs over pages (layout with tabLayout and viewPager): subclasses fill
 * mTabPageAdapter; refreshData runs when the screen comes back to the front.
 */
@EActivity
public abstract class BaseTabActivity extends ToolBarBaseActivity {

    @ViewById
    protected TabLayout tabLayout;
    @ViewById
    protected ViewPager viewPager;

    protected TabPageAdapter mTabPageAdapter;

    @AfterViews
    protected void setUpViews() {
        mTabPageAdapter = new TabPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mTabPageAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshData();
    }

    protected void refreshData() {
    }
}
