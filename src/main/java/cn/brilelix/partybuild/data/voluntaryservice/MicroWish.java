package cn.brilelix.partybuild.data.voluntaryservice;

/**
 * A micro wish: its title, content, status (Claim, Finish, ...) and detail page.
 */
public class MicroWish {
    private int id;
    private String wishTitle;
    private String wishContent;
    private String wishStatus;
    private String uri;

    public int getId() {
        return id;
    }

    public String getWishTitle() {
        return wishTitle;
    }

    public String getWishContent() {
        return wishContent;
    }

    public String getWishStatus() {
        return wishStatus;
    }

    public String getUri() {
        return uri;
    }
}
