/*
 * Carries one saved picture through a Parcel. The Creator rebuilds each item by reading its fields
 * in exactly the order writeToParcel writes them, so the two must change together.
 */
package star.weddinganniversary.photoframe.photoframe.phototree.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved picture: its title, file path, size in bytes and date added (seconds).
 */
public class ItemData implements Parcelable {
    public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {
        @Override
        public ItemData createFromParcel(Parcel in) {
            // Reads title, path, size, date and the selected flag in write order; the boolean
            // comes back from an int, where any nonzero value means true.
            return new ItemData(in.readString(), in.readString(), in.readInt(), in.readLong(), in.readInt() != 0);
        }

        @Override
        public ItemData[] newArray(int size) {
            return new ItemData[size];
        }
    };

    public String title;
    public String path;
    public int size;
    public long dateAdded;
    public boolean selected;

    public ItemData(String title, String path, int size, long dateAdded, boolean selected) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.dateAdded = dateAdded;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
        dest.writeInt(size);
        dest.writeLong(dateAdded);
        // The boolean goes out as 1 or 0, matched by the read in CREATOR; changing the order or a
        // type on one side only garbles every field after it.
        dest.writeInt(selected ? 1 : 0);
    }
}
