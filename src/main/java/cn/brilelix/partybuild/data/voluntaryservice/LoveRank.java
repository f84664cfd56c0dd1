package cn.brilelix.partybuild.data.voluntaryservice;

/** One row of a love-list ranking: who, where from, and the count in its unit. */
public class LoveRank {
    private String name;
    private String organName;
    private String count;
    private String unit;

    public String getName() {
        return name;
    }

    public String getOrganName() {
        return organName;
    }

    public String getCount() {
        return count;
    }

    public String getUnit() {
        return unit;
    }
}
