/*
 * Two click handlers, bound by AndroidAnnotations to the views with ids microWish and loveList,
 * open the micro-wish and love-list screens.
 */
package cn.brilelix.partybuild.fragment.voluntaryervice;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.voluntaryservice.love.LoveListActivity_;
import cn.brilelix.partybuild.activity.voluntaryservice.wish.MicroWishActivity_;
import cn.brilelix.partybuild.fragment.base.BaseFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The volunteer service entries: micro wishes and the love list.
 */
@EFragment(R.layout.fragment_volu_service)
public class VoluServiceFragment extends BaseFragment {
    /**
     * Unlike PersonalFragment, this tag uses the simple class name.
     */
    public static final String TAG = VoluServiceFragment.class.getSimpleName();

    @Click
    void microWish() {
        openActivity(MicroWishActivity_.class, getActivity());
    }

    @Click
    void loveList() {
        openActivity(LoveListActivity_.class, getActivity());
    }
}
