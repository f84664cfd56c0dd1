package cn.brilelix.partybuild.commoninterface;

import android.view.animation.Animation;

/** An AnimationListener that does nothing; override only the callbacks needed. */
public class AnimationListenerImpl implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
