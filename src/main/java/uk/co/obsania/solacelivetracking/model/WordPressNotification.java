/*
 * Carries a post id and link between Android components by implementing Parcelable. CREATOR
 * rebuilds instances through the private Parcel constructor, which mirrors writeToParcel.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WordPressNotification implements Parcelable {

    public static final Parcelable.Creator<WordPressNotification> CREATOR = new Parcelable.Creator<WordPressNotification>() {

        @Override
        public WordPressNotification createFromParcel(Parcel in) {
            return new WordPressNotification(in);
        }

        @Override
        public WordPressNotification[] newArray(int size) {
            return new WordPressNotification[size];
        }
    };

    private final int postId;
    private final String postLink;

    public WordPressNotification(int postId, String postLink) {
        this.postId = postId;
        this.postLink = postLink;
    }

    /**
     * Reads in the same order writeToParcel writes, int then string. Changing one order without
     * the other scrambles the fields.
     */
    private WordPressNotification(Parcel parcel) {
        this.postId = parcel.readInt();
        this.postLink = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only an int and a string and no file descriptors.
        return 0;
    }

    public int getPostId() {
        return postId;
    }

    public String getPostLink() {
        return postLink;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(postId);
        out.writeString(postLink);
    }
}
