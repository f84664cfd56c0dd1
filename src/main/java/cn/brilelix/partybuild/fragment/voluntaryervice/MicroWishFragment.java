/*
 * Lists wishes from the tab's URL through UrlPageFragment's paging, and opens a tapped wish's uri
 * in WebViewActivity with the wish title.
 */
package cn.brilelix.partybuild.fragment.voluntaryervice;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.WebViewActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.voluntaryservice.wish.MyWishAdapter;
import cn.brilelix.partybuild.data.voluntaryservice.MicroWish;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;

/**
 * The wishes of one status tab, a page at a time; a wish opens its page in the web view.
 */
@EFragment(R.layout.xrecycleview)
public class MicroWishFragment extends UrlPageFragment<MicroWish> {

    @Override
    protected Type itemsType() {
        // The TypeToken subclass carries the full List<MicroWish> type to Gson at runtime.
        return new TypeToken<List<MicroWish>>() {
        }.getType();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Shares mItems with the adapter, so parsed pages appear without building a new adapter.
        return new MyWishAdapter(getActivity(), mItems, false);
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        // The cast relies on the adapter passing back one of its MicroWish rows.
        MicroWish microWish = (MicroWish) o;
        Map<String, Object> map = new HashMap<>();
        map.put("_title", microWish.getWishTitle());
        map.put("_url", microWish.getUri());
        openActivity(WebViewActivity_.class, getActivity(), map);
    }
}
