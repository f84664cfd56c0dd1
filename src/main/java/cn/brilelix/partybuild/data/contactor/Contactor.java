package cn.brilelix.partybuild.data.contactor;

/**
 * A visit object of a member for a year, with its visits so far.
 */
public class Contactor {
    private int id;
    private String visitObjectName;
    private String phone;
    private int visits;
    private int isCompleted;

    public int getId() {
        return id;
    }

    public String getVisitObjectName() {
        return visitObjectName;
    }

    public String getPhone() {
        return phone;
    }

    public int getVisits() {
        return visits;
    }

    public int getIsCompleted() {
        return isCompleted;
    }
}
