/*
 * Holds the update reply's version, notes and APK path, and carries them between components as a
 * Parcelable.
 */
package cn.brilelix.partybuild.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The update reply (app/apk/version.txt): the newest version code, its notes and the APK address.
 */
public class UpdateBean implements Parcelable {
    private String version;
    private String desc;
    private String apkPath;

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public String getApkPath() {
        return apkPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are written in a fixed order. createFromParcel must read them in the
        // same order, or values end up in the wrong fields.
        dest.writeString(version);
        dest.writeString(desc);
        dest.writeString(apkPath);
    }

    public static final Creator<UpdateBean> CREATOR = new Creator<UpdateBean>() {
        @Override
        public UpdateBean createFromParcel(Parcel in) {
            // Built with the default constructor and fields assigned directly, since the class has
            // no setters.
            UpdateBean bean = new UpdateBean();
            bean.version = in.readString();
            bean.desc = in.readString();
            bean.apkPath = in.readString();
            return bean;
        }

        @Override
        public UpdateBean[] newArray(int size) {
            // Only allocates the array; its entries stay null until they are filled.
            return new UpdateBean[size];
        }
    };
}
