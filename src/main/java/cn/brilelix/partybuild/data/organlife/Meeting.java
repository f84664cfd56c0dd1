package cn.brilelix.partybuild.data.organlife;

/**
 * A meeting of the organisation as the meeting lists show it; uri is its page.
 */
public class Meeting {
    private String theme;
    private String timeStr;
    private String typeName;
    private String typeCode;
    private String uri;

    public String getTheme() {
        return theme;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getUri() {
        return uri;
    }
}
