/*
 * Parcelable holder for a shape given as path strings plus its width, height and an index. Only
 * those four travel through a Parcel. The Path list does not, so it is null after unparcelling,
 * and the three-argument constructor also leaves it null.
 */
package star.weddinganniversary.photoframe.photoframe.lib.collageview.helpers.svg;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SVGItem implements Parcelable {
  public static final Creator<SVGItem> CREATOR = new SVGItemCreator();
  public ArrayList<String> pathStrings;
  public ArrayList<Path> paths;
  public int index = 0;
  public float width;
  public float height;

  public SVGItem() {
    this.pathStrings = new ArrayList<String>();
    this.paths = new ArrayList<Path>();
  }

  public SVGItem(ArrayList<String> pathStrings, float width, float height) {
    this.pathStrings = pathStrings;
    this.width = width;
    this.height = height;
  }

  /**
   * Reads in the same order writeToParcel writes: index, path strings, width, height; changing one
   * order without the other mixes up the fields.
   */
  public SVGItem(Parcel parcel) {
    this.index = parcel.readInt();
    this.pathStrings = parcel.createStringArrayList();
    this.width = parcel.readFloat();
    this.height = parcel.readFloat();
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Sets both lists to null rather than leaving them empty, so they must be reassigned before the
   * item is used again.
   */
  public void reset() {
    if (this.paths != null) {
      this.paths.clear();
      this.paths = null;
    }
    if (this.pathStrings != null) {
      this.pathStrings.clear();
      this.pathStrings = null;
    }
    this.index = 0;
    this.height = 0.0F;
    this.width = 0.0F;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(this.index);
    parcel.writeStringList(this.pathStrings);
    parcel.writeFloat(this.width);
    parcel.writeFloat(this.height);
  }

  public static class SVGItemCreator implements Parcelable.Creator<SVGItem> {

    public SVGItem createFromParcel(Parcel parcel) {
      return new SVGItem(parcel);
    }

    public SVGItem[] newArray(int size) {
      return new SVGItem[size];
    }
  }
}
