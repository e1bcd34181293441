package com.jalverex.android.tableviewV2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * A class that represents an index of row Item in a TableView.
 */
public class IndexPath implements Parcelable {
    public final int section;
    public final int row;

    /**
     * Construct an index path
     *
     * @param section The zero-based section number
     * @param row     The zero-based row number
     */
    public IndexPath(int section, int row) {
        this(section, row, true);
    }

    /**
     * @param section              The section number
     * @param row                  The row number; -1 denotes a Header
     * @param requestArgumentCheck Request argument check
     */
    IndexPath(int section, int row, boolean requestArgumentCheck) {
        // Package-private callers may pass false to skip the check, so a row of -1 (Header) or a
        // row equal to the section's Cell count (Footer) can be stored. The public constructor
        // always checks.
        if (requestArgumentCheck) {
            if (section < 0) {
                throw new IllegalArgumentException("Section must be >= 0");
            }
            if (row < 0) {
                throw new IllegalArgumentException("Row must be >= 0");
            }
        }
        this.section = section;
        this.row = row;
    }

    /**
     * Two paths are equal only when both section and row match. Null and other types are never
     * equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null) return false;
        if (o instanceof IndexPath) {
            IndexPath indexPath = (IndexPath) o;
            return indexPath.section == section && indexPath.row == row;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * section + row;
    }

    /**
     * Reads section then row, the same order writeToParcel writes them. No range check is done, so
     * Header and Footer paths survive parcelling.
     */
    private IndexPath(Parcel in) {
        this.section = in.readInt();
        this.row = in.readInt();
    }

    public static final Creator<IndexPath> CREATOR = new Creator<IndexPath>() {
        @Override
        public IndexPath createFromParcel(Parcel in) {
            return new IndexPath(in);
        }

        @Override
        public IndexPath[] newArray(int size) {
            return new IndexPath[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeInt(section);
        dest.writeInt(row);
    }
}
