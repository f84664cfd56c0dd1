package cn.brilelix.partybuild.fragment.voluntaryervice;

import cn.brilelix.partybuild.R;

import org.androidannotations.annotations.EFragment;

/** The love-list tab ranking by 参与活动次数. */
@EFragment(R.layout.xrecycleview)
public class LoveVolActiNumsFragment extends LoveRankFragment {
}
