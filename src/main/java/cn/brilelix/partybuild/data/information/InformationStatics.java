package cn.brilelix.partybuild.data.information;

/**
 * One row of the publishing ranking: who added articles and how many this month and this year.
 */
public class InformationStatics {
    private String appendPerson;
    private int monthCount;
    private int yearCount;

    public String getAppendPerson() {
        return appendPerson;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public int getYearCount() {
        return yearCount;
    }
}
