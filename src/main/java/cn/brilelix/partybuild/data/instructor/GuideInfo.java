/*
 * Read-only holder of one guide entry: an id, a title and a date, with getters and no setters.
 */
package cn.brilelix.partybuild.data.instructor;

/**
 * One guide record of a guide object.
 */
public class GuideInfo {
    private int id;
    private String guideTitle;
    private String guideDate;

    public int getId() {
        return id;
    }

    public String getGuideTitle() {
        return guideTitle;
    }

    public String getGuideDate() {
        return guideDate;
    }
}
