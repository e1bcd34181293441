/*
 * Holds a row's text, id and selection flag and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order: text, id,
 * then the flag as one byte. equals, hashCode and toString all cover the three fields.
 */
package app.ticks;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class TableRow implements android.os.Parcelable {

    private final String text;
    private final String id;
    /**
     * The only mutable field; because equals and hashCode include it, toggling it changes the
     * row's hash.
     */
    private boolean isSelected;

    public TableRow(String text, String id, boolean isSelected) {
        this.text = text;
        this.id = id;
        this.isSelected = isSelected;
    }

    public final String getId() {
        return this.id;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
       return 0;
    }

    public static final class TableRowCreator implements Parcelable.Creator<TableRow> {

        /**
         * Private, so CREATOR is the only instance.
         */
        private TableRowCreator() {}

        public TableRow createFromParcel(Parcel parcel) {
            return new TableRow(parcel);
        }

        public TableRow[] newArray(int i) {
            return new TableRow[i];
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.text);
        out.writeString(this.id);
        // Writes 1 when selected and 0 otherwise; the reader treats any non-zero byte as true.
        out.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public static final TableRowCreator CREATOR = new TableRowCreator();

    public TableRow(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in the order writeToParcel
        // wrote them.
        this(in.readString(), in.readString(), in.readByte() != 0);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TableRow)) {
            return false;
        }
        TableRow tableRow = (TableRow) obj;
        // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals.
        if (!Intrinsics.areEqual(this.text, tableRow.text) || !Intrinsics.areEqual(this.id, tableRow.id) || this.isSelected != tableRow.isSelected) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        String text = this.text;
        int i = 0;
        // Nulls hash as 0; for example, null text and id with the flag set gives (0*31 + 0)*31 + 1
        // = 1.
        int hashCode = (text != null ? text.hashCode() : 0) * 31;
        String id = this.id;
        if (id != null) {
            i = id.hashCode();
        }
        int result = (hashCode + i) * 31;
        boolean selected = this.isSelected;
        if (selected) {
            selected = true;
        }
        return result + (selected ? 1 : 0);
    }

    public String toString() {
        return "TableRow(text=" + this.text + ", id=" + this.id + ", isSelected=" + this.isSelected + ")";
    }
}
