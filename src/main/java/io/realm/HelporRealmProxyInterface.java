/*
 * Declares the Realm proxy accessor pairs for a help record, one realmGet$ and one realmSet$
 * method for each of 11 fields, linking a party member to a help object for a given year.
 */
package io.realm;

public interface HelporRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$partyMemberId();
    public void realmSet$partyMemberId(int value);
    public String realmGet$partyMemberName();
    public void realmSet$partyMemberName(String value);
    public int realmGet$helps();
    public void realmSet$helps(int value);
    public int realmGet$helpObjectId();
    public void realmSet$helpObjectId(int value);
    public String realmGet$helpObjectName();
    public void realmSet$helpObjectName(String value);
    public String realmGet$helpYear();
    public void realmSet$helpYear(String value);
    /**
     * isCompleted is stored as an int, not a boolean, so callers pass a number rather than true or
     * false.
     */
    public int realmGet$isCompleted();
    public void realmSet$isCompleted(int value);
    public String realmGet$recordStatus();
    public void realmSet$recordStatus(String value);
    public String realmGet$parentLinkIds();
    public void realmSet$parentLinkIds(String value);
    public String realmGet$sortLetters();
    public void realmSet$sortLetters(String value);
}
