/*
 * Pages through the pictures of whichever list extra came in, starting at index. The delete button
 * removes the current picture, and after every change the remaining list is set as the result
 * under the same key, so leaving the screen any way hands back the current list. Removing the last
 * picture finishes the screen.
 */
package cn.brilelix.partybuild.picture.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.picture.adapter.PhotoMiniAdapter;
import cn.brilelix.partybuild.picture.data.PicItem;

/**
 * Shows the pictures under "miniPicItem" or "localPicItem" from "index"; one can be removed; the
 * rest go back under the key they came in.
 */
@EActivity(R.layout.activity_select_preview)
public class SelectPreviewActivity extends ToolBarBaseActivity {
    @Extra
    int index;
    @Extra
    ArrayList<PicItem> miniPicItem;
    @Extra
    ArrayList<PicItem> localPicItem;
    @ViewById
    ViewPager pager;
    private ArrayList<PicItem> mItems;
    private String key;

    @AfterViews
    void setViews() {
        // When both extras are given, miniPicItem wins.
        key = miniPicItem != null ? "miniPicItem" : "localPicItem";
        // Deletions edit this extra list in place.
        mItems = miniPicItem != null ? miniPicItem : localPicItem;
        // Used only to draw each picture into its view.
        final PhotoMiniAdapter pics = new PhotoMiniAdapter(this, mItems);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView view = new SimpleDraweeView(container.getContext());
                pics.show(mItems.get(position), view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }

            @Override
            public int getItemPosition(Object o) {
                // POSITION_NONE makes the pager rebuild every page after a deletion, so pictures
                // after the removed one move up.
                return POSITION_NONE;
            }
        });
        pager.setCurrentItem(index);
        changed();
    }

    private void changed() {
        setBarTitle("预览（共" + mItems.size() + "张）", Gravity.CENTER);
        // The result is reset on each change, so the returned list matches what is shown.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(key, mItems));
    }

    @Click
    void del() {
        if (!mItems.isEmpty()) {
            // Example: with three pictures and the second showing, it is removed, the title reads
            // 共2张, and the third moves into its page.
            mItems.remove(pager.getCurrentItem());
            pager.getAdapter().notifyDataSetChanged();
            changed();
        }
        // An empty list closes the screen, and its result, already set by changed, is then the
        // empty list.
        if (mItems.isEmpty()) {
            finish();
        }
    }
}
