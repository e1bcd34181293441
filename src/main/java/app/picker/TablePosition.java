package app.picker;

import android.os.Parcel;
import android.os.Parcelable;

public class TablePosition implements Parcelable {
  public final int section;
  public final int row;

  /**
   * Both indexes must be non-negative, otherwise IllegalArgumentException is thrown.
   */
  public TablePosition(int section, int row) {

    if (section< 0) {
      throw new IllegalArgumentException("Section must be >= 0");
    }

    if (row < 0) {
      throw new IllegalArgumentException("Row must be >= 0");
    }

    this.section = section;
    this.row = row;
  }

  /**
   * Reads section and then row, the order writeToParcel writes them. This path skips the range
   * checks.
   */
  private TablePosition(Parcel source) {
    section = source.readInt();
    row = source.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object object) {
    if (object == null) {
      return false;
    }

    // instanceof also accepts subclasses as equal when section and row match.
    if (object instanceof TablePosition) {
      TablePosition other = (TablePosition) object;
      return other.section == section && other.row == row;
    }

    return false;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order must match the private Parcel constructor.
    out.writeInt(section);
    out.writeInt(row);
  }

  public static final Parcelable.Creator<TablePosition> CREATOR = new Parcelable.Creator<TablePosition>() {
    /**
     * Construct an object from the parcel. Implementations should not recycle the Parcel since they do not own it.
     *
     * @param source the parcel to read from
     * @return A new instance of the object
     */
    @Override
    public TablePosition createFromParcel(Parcel source) {
      return new TablePosition(source);
    }

    @Override
    public TablePosition[] newArray(int size) {
      return new TablePosition[size];
    }
  };
}
