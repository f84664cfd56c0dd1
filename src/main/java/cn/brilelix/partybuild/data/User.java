package cn.brilelix.partybuild.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The logged-in user as the login reply sends it.
 */
public class User extends RealmObject {
    @PrimaryKey
    private int userId;
    private int partyMemberId;
    private int organId;
    private String userType;
    private String parentLinkIds;
    private String personName;

    /**
     * Every user type other than "PartyMember" is a system (administration) user.
     */
    public static boolean isSys(User user) {
        return !"PartyMember".equals(user.getUserType());
    }

    public int getUserId() {
        return userId;
    }

    public int getPartyMemberId() {
        return partyMemberId;
    }

    public int getOrganId() {
        return organId;
    }

    public String getUserType() {
        return userType;
    }

    public String getParentLinkIds() {
        return parentLinkIds;
    }

    public String getPersonName() {
        return personName;
    }
}
