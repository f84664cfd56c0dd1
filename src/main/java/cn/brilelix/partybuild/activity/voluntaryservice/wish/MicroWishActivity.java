/*
 * Shows micro wishes in four fixed tabs, each a MicroWishFragment_ given a list URL in its "_url"
 * argument. loadData fills the titles locally and synchronously, so setTabFragment, called right
 * after it, builds all four tabs at once. The first title maps to the unfiltered list, and the
 * others add a wishStatus filter of UnClaim, Claim or Finish. The options menu item opens
 * MyWishActivity_.
 */
package cn.brilelix.partybuild.activity.voluntaryservice.wish;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseTabActivity;
import cn.brilelix.partybuild.fragment.voluntaryervice.MicroWishFragment;
import cn.brilelix.partybuild.fragment.voluntaryervice.MicroWishFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EActivity(R.layout.activity_tab_layout)
@OptionsMenu(R.menu.mywish_menu)
public class MicroWishActivity extends BaseTabActivity {

    List<String> types = new ArrayList<>();

    @Override
    protected void setUpViews() {
        super.setUpViews();
        setBarTitle("微心愿", Gravity.CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        loadData();
        setTabFragment();
    }

    /**
     * Each call appends four more titles rather than replacing them; it is called only from
     * setUpViews.
     */
    void loadData(){
        types.add("全部");
        types.add("未认领");
        types.add("已认领");
        types.add("已完成");
    }

    private void setTabFragment(){
        if (mTabPageAdapter != null) {
            // Clearing first means each call rebuilds the tabs from types instead of adding to the
            // ones already there.
            if (types.size() > 0) {
                mTabPageAdapter.clear();
            }
            for (String title : types){
                MicroWishFragment fragment = new MicroWishFragment_();
                Bundle bundle = new Bundle();
                // The case strings must match the titles added in loadData exactly; a title with
                // no matching case would get a bundle with no "_url".
                switch (title){
                    case "全部":
                        bundle.putString("_url", "http://partybuild.example:8000/mobile/microWish/getMicroWishPage");
                        break;
                    case "未认领":
                        bundle.putString("_url",
                                "http://partybuild.example:8000/mobile/microWish/getMicroWishPage?wishStatus=UnClaim");
                        break;
                    case "已认领":
                        bundle.putString("_url",
                                "http://partybuild.example:8000/mobile/microWish/getMicroWishPage?wishStatus=Claim");
                        break;
                    case "已完成":
                        bundle.putString("_url",
                                "http://partybuild.example:8000/mobile/microWish/getMicroWishPage?wishStatus=Finish");
                        break;
                }
                fragment.setArguments(bundle);
                mTabPageAdapter.addFragment(fragment, title);
            }
            mTabPageAdapter.notifyDataSetChanged();
        }
    }

    @OptionsItem(R.id.my_wish)
    boolean myWish(){
        openActivity(MyWishActivity_.class);
        // Returning false reports the menu event as not consumed after the activity has been
        // opened.
        return false;
    }
}
