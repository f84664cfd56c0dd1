package cn.brilelix.partybuild.data.information;

/**
 * An information column (one tab): its title and the address of its articles.
 */
public class InfoType {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
