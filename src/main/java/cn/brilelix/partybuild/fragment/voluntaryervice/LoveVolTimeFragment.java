package cn.brilelix.partybuild.fragment.voluntaryervice;

import cn.brilelix.partybuild.R;

import org.androidannotations.annotations.EFragment;

/** The love-list tab ranking by 志愿时长. */
@EFragment(R.layout.xrecycleview)
public class LoveVolTimeFragment extends LoveRankFragment {
}
