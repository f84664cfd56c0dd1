package cn.brilelix.partybuild.commoninterface;

import cn.brilelix.partybuild.data.home.Article;

/** Column tiles report here: a tapped tile, and a long press. */
public interface OnTabsInteractionListener {
    void onTabInteraction(Article childData);

    void onLongClick();
}
