/*
 * Persists one article as a Realm row keyed by its title. The row holds display fields such as
 * summary, content, image resource or URL, read count and a checked flag, each reached through a
 * plain getter and setter. Four static lists sit beside the fields and are shared through the
 * class rather than stored per article. They form a selected and unselected pair, plus a second
 * pair with the Sys suffix.
 */
package cn.brilelix.partybuild.data.home;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Article extends RealmObject {
    /**
     * Being the primary key, the title identifies the row, so at most one stored article exists
     * per title.
     */
    @PrimaryKey
    private String title;
    /**
     * Holds a local resource id set by the two-argument constructor, while img holds a separate
     * string reference.
     */
    private int imgRes;
    private String time;
    private String content;
    private String type;
    private boolean checked;
    private String url;
    private String img;
    private String date;
    private int id;
    private int columnId;
    private String summary;
    private String action;
    private int readNums;
    private String classify;
    private int loginType;


    /**
     * These lists are static, so they belong to the class: every caller that reads or edits them
     * sees the same contents, and nothing in this class clears them.
     */
    public static List<Article> selectedArticleList = new ArrayList<>();
    public static List<Article> unselectedArticleList = new ArrayList<>();
    //系统管理员模块
    public static List<Article> selectedArticleListSys = new ArrayList<>();
    public static List<Article> unselectedArticleListSys = new ArrayList<>();

    /**
     * Realm model classes need a public no-argument constructor to build instances, so it is kept
     * next to the convenience constructor.
     */
    public Article() {
    }

    /**
     * Builds an unmanaged article with only a title and an image resource; every other field keeps
     * its Java default of null, 0 or false.
     */
    public Article(String title, int imgRes) {
        setTitle(title);
        setImgRes(imgRes);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns false until setChecked(true) is called, as a new article starts unchecked.
     */
    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getReadNums() {
        return readNums;
    }

    public void setReadNums(int readNums) {
        this.readNums = readNums;
    }

    /**
     * Prints only the title, which is enough to tell rows apart because the title is the key.
     */
    @Override
    public String toString() {
        return "Article{" +
                "title='" + title + '\'' +
                '}';
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
