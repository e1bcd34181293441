/*
 * Parcelable value for one FAQ entry, holding its title, answer and Category, so it can be passed
 * between fragments in argument Bundles.
 */
package app.faq;

import android.os.Parcel;
import android.os.Parcelable;

public class Faq implements Parcelable {
    private String title;
    private String answer;
    private Category category;

    public Faq(String title, String answer, Category category) {
        this.title = title;
        this.answer = answer;
        this.category = category;
    }

    public String getAnswer() {
        return answer;
    }

    public Category getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(answer);
        // writeParcelable writes the Category's class name before its fields. The order title,
        // answer, category must match the Parcel constructor.
        dest.writeParcelable(category, 0);
    }

    public static final Parcelable.Creator<Faq> CREATOR = new Parcelable.Creator<Faq>() {
        public Faq createFromParcel(Parcel source) {
            return new Faq(source);
        }

        public Faq[] newArray(int size) {
            return new Faq[size];
        }
    };

    private Faq(Parcel in) {
        title = in.readString();
        answer = in.readString();
        // Category's class loader is passed so that readParcelable can find Category's CREATOR
        // when unparcelling.
        category = in.readParcelable(Category.class.getClassLoader());
    }
}
