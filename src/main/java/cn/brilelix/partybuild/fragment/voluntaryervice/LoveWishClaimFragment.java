package cn.brilelix.partybuild.fragment.voluntaryervice;

import cn.brilelix.partybuild.R;

import org.androidannotations.annotations.EFragment;

/** The love-list tab ranking by 认领心愿数. */
@EFragment(R.layout.xrecycleview)
public class LoveWishClaimFragment extends LoveRankFragment {
}
