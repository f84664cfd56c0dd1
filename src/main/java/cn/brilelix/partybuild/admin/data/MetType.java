package cn.brilelix.partybuild.admin.data;

/**
 * A second-level meeting type: its shown text and the value sent as the type.
 */
public class MetType {
    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
