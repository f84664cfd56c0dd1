/*
 * Holds one picture's name, path and server file id, and carries them between components as a
 * Parcelable.
 */
package cn.brilelix.partybuild.picture.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of a form: its name, its local path or address, and its file id once on the server.
 */
public class PicItem implements Parcelable {
    private String name;
    private String path;
    /**
     * Stays 0 until setFileId is called.
     */
    private int fileId;

    public PicItem() {
    }

    public PicItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as name, path, fileId, and createFromParcel must read them back in the same
        // order.
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(fileId);
    }

    public static final Creator<PicItem> CREATOR = new Creator<PicItem>() {
        @Override
        public PicItem createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the first readString fills name and the
            // second fills path.
            PicItem item = new PicItem(in.readString(), in.readString());
            // Set directly because no constructor takes the id.
            item.fileId = in.readInt();
            return item;
        }

        @Override
        public PicItem[] newArray(int size) {
            return new PicItem[size];
        }
    };
}
