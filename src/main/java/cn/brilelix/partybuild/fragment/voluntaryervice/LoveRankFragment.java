/*
 * Gives UrlPageFragment the LoveRank row type and adapter; the concrete tab subclasses add only
 * their layout.
 */
package cn.brilelix.partybuild.fragment.voluntaryervice;

import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.voluntaryservice.love.LoveRankAdapter;
import cn.brilelix.partybuild.data.voluntaryservice.LoveRank;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * One love-list ranking from _url, in the server's order.
 */
@EFragment
public abstract class LoveRankFragment extends UrlPageFragment<LoveRank> {

    @Override
    protected Type itemsType() {
        // The anonymous subclass keeps List<LoveRank> past erasure, so Gson builds LoveRank rows.
        return new TypeToken<List<LoveRank>>() {
        }.getType();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter holds mItems itself, so rows parsed later show once it refreshes.
        return new LoveRankAdapter(getActivity(), mItems);
    }
}
