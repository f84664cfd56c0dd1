package cn.brilelix.partybuild.data.home;

import java.util.List;

/**
 * One section of the home list: showType 1 is the navigation grid, 2 the carousel; a column from
 * the server (infoListByColumn) has its title, address and articles.
 */
public class HomeData {
    private String title;
    private String url;
    private int showType;
    private List<Article> mobileVOs;

    public HomeData(List<Article> mobileVOs, int showType) {
        this.mobileVOs = mobileVOs;
        this.showType = showType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getShowType() {
        return showType;
    }

    public List<Article> getMobileVOs() {
        return mobileVOs;
    }
}
