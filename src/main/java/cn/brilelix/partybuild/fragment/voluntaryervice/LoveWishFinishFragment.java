package cn.brilelix.partybuild.fragment.voluntaryervice;

import cn.brilelix.partybuild.R;

import org.androidannotations.annotations.EFragment;

/** The love-list tab ranking by 完成心愿数. */
@EFragment(R.layout.xrecycleview)
public class LoveWishFinishFragment extends LoveRankFragment {
}
