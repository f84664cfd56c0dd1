/*
 * A plain data object with getters only, holding a help record's date, place, step and finished
 * flag as int.
 */
package cn.brilelix.partybuild.data.help;

/**
 * One help record of a help object.
 */
public class HelpRecord {
    private int id;
    private String helpDate;
    private String helpAddress;
    private String helpStep;
    private int isFinished;

    public int getId() {
        return id;
    }

    public String getHelpDate() {
        return helpDate;
    }

    public String getHelpAddress() {
        return helpAddress;
    }

    public String getHelpStep() {
        return helpStep;
    }

    public int getIsFinished() {
        return isFinished;
    }
}
