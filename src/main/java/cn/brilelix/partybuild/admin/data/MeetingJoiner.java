package cn.brilelix.partybuild.admin.data;

import cn.brilelix.partybuild.util.pinyinsort.IComparator;

/**
 * A member who can join a meeting; sortLetters is the letter it is grouped under.
 */
public class MeetingJoiner implements IComparator.Sortable {
    private int id;
    private String name;
    private String sortLetters;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
