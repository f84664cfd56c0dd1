/*
 * A Realm-stored record keyed on id. It implements IComparator.Sortable through sortLetters, so
 * lists of these can be sorted and grouped by letter. Most fields have no accessor here, and
 * sortLetters is the only field with a setter.
 */
package cn.brilelix.partybuild.data.help;

import cn.brilelix.partybuild.util.pinyinsort.IComparator;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A help object of a member for a year; the one picked is kept in Realm for the record form.
 */
public class Helpor extends RealmObject implements IComparator.Sortable {
    /**
     * As the primary key, Realm stores at most one Helpor per id.
     */
    @PrimaryKey
    private int id;
    private int partyMemberId;
    private String partyMemberName;
    private int helps;
    private int helpObjectId;
    private String helpObjectName;
    private String helpYear;
    private int isCompleted;
    private String recordStatus;
    private String parentLinkIds;
    private String sortLetters;

    public int getId() {
        return id;
    }

    public int getHelps() {
        return helps;
    }

    public String getHelpObjectName() {
        return helpObjectName;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * The only setter: the letter IComparator reads is assigned from outside this class.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
