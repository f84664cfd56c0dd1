package cn.brilelix.partybuild.util;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/** The app's stored settings; AndroidAnnotations generates Prefs_. */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface Prefs {
    /** "account,password" of the last login. */
    String accountAndpassword();

    boolean isRemPwd();

    /** The gesture password, starting with the account it belongs to. */
    String lockPwd();

    /** The server's Set-Cookie headers, joined by ListUtil.list2String. */
    String cookies();
}
