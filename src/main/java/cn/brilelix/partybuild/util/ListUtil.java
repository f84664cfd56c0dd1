package cn.brilelix.partybuild.util;

import android.text.TextUtils;

import java.util.List;

public class ListUtil {
    /** The items joined by ";", as a Cookie header takes them; null gives "". */
    public static String list2String(List<String> list) {
        return list == null ? "" : TextUtils.join(";", list);
    }
}
