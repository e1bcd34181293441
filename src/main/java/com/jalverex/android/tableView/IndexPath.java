/*
 * Immutable section and row pair that addresses a table cell. It compares by value and travels in
 * a Parcel as two ints, section first.
 */
package com.jalverex.android.tableView;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexPath implements Parcelable {
    public final int section;
    public final int row;

    public IndexPath(int section, int row) {
        // Both coordinates must be non-negative; the Parcel constructor does not repeat this
        // check.
        if (section < 0) {
            throw new IllegalArgumentException("Section must be >= 0");
        }
        if (row < 0) {
            throw new IllegalArgumentException("Row must be >= 0");
        }
        this.section = section;
        this.row = row;
    }

    @Override
    public boolean equals(Object i) {
        if (i == null) return false;
        if (i instanceof IndexPath) {
            return ((IndexPath) i).section == this.section && ((IndexPath) i).row == this.row;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // For example, (1,2) hashes to 31 + 2 = 33; equal paths always get equal hashes.
        return 31 * section + row;
    }

    public static final Parcelable.Creator<IndexPath> CREATOR
            = new Parcelable.Creator<IndexPath>() {
        public IndexPath createFromParcel(Parcel in) {
            return new IndexPath(in);
        }

        public IndexPath[] newArray(int size) {
            return new IndexPath[size];
        }
    };

    private IndexPath(Parcel in) {
        // Reads in the order writeToParcel writes: section, then row.
        this.section = in.readInt();
        this.row = in.readInt();
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeInt(this.section);
        out.writeInt(this.row);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
