package cn.brilelix.partybuild.data.instructor;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A guide object (company) with its effective and due guides of the year; the one picked is kept
 * in Realm for the guide form.
 */
public class InstrCompany extends RealmObject {
    @PrimaryKey
    private int id;
    private String accreditEnterpriseName;
    private int objectYearEffectGuides;
    private int objectYearShouldGuides;

    public int getId() {
        return id;
    }

    public String getAccreditEnterpriseName() {
        return accreditEnterpriseName;
    }

    public int getObjectYearEffectGuides() {
        return objectYearEffectGuides;
    }

    public int getObjectYearShouldGuides() {
        return objectYearShouldGuides;
    }
}
