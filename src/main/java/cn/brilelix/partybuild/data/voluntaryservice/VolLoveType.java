package cn.brilelix.partybuild.data.voluntaryservice;

/**
 * A tab of the love list: its title, ranking kind (classify) and the ranking's address.
 */
public class VolLoveType {
    private String title;
    private String classify;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getClassify() {
        return classify;
    }

    public String getUrl() {
        return url;
    }
}
