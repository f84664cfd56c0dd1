/*
 * Declares the accessor pairs through which Realm proxy classes read and write the stored fields
 * of an article record, one realmGet$ and one realmSet$ method for each of 16 fields. Model code
 * goes through these methods instead of touching the fields directly.
 */
package io.realm;

public interface ArticleRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$img();
    public void realmSet$img(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$date();
    public void realmSet$date(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public int realmGet$imgRes();
    public void realmSet$imgRes(int value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public String realmGet$summary();
    public void realmSet$summary(String value);
    public String realmGet$time();
    public void realmSet$time(String value);
    /**
     * checked is the only boolean here and, being primitive, can hold no null.
     */
    public boolean realmGet$checked();
    public void realmSet$checked(boolean value);
    public String realmGet$classify();
    public void realmSet$classify(String value);
    public String realmGet$action();
    public void realmSet$action(String value);
    public int realmGet$loginType();
    public void realmSet$loginType(int value);
    public int realmGet$columnId();
    public void realmSet$columnId(int value);
    public int realmGet$readNums();
    public void realmSet$readNums(int value);
}
