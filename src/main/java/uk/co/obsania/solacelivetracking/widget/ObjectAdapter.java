/*
 * Spinner adapter over a list of mixed objects, where each row shows a single text label. getView
 * works out the label from the runtime type of the element (Country, FeedCategory, String or
 * Media) and uses "N/A" when no name is found. getItem, getItemId and getPosition read the same
 * list by index or by equality.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Country;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.Media;

public class ObjectAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context forContext;
    private List<?> collection;

    public ObjectAdapter(Context context, List<?> collection) {
        forContext = context;
        this.collection = collection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Getting layout inflater
        LayoutInflater inflater = LayoutInflater.from(forContext);

        // Inflating spinner cell convert view
        convertView = inflater.inflate(R.layout.spinner_customized, parent, false);

        TextView subTextView = convertView.findViewById(R.id.spinner_item_subText);
        // This stays as the label for null elements, for types not checked below, and for names
        // that are null.
        String subText = "N/A";

        // The checks run in order Country, FeedCategory, String, Media; for example, a Country
        // whose getCountryName returns null still shows "N/A".
        if (collection.get(position) instanceof Country) {
            Country country = (Country)collection.get(position);
            if (country.getCountryName() != null) {
                subText = country.getCountryName();
            }
        } else if (collection.get(position) instanceof FeedCategory) {
            FeedCategory feedCategory = (FeedCategory)collection.get(position);
            if (feedCategory.getCategoryName() != null) {
                subText = feedCategory.getCategoryName();
            }
        } else if (collection.get(position) instanceof String) {
            subText = (String)collection.get(position);
        } else if (collection.get(position) instanceof Media) {
            Media media = (Media)collection.get(position);
            if (media.getMediaName() != null) {
                subText = media.getMediaName();
            }
        }

        subTextView.setText(subText);
        // The font is loaded from the app's assets on every call to getView.
        subTextView.setTypeface(Typeface.createFromAsset(forContext.getAssets(), "fonts/SourceSansPro-Regular.ttf"));
        return convertView;
    }

    public List<?> getCollection() {
        return collection;
    }

    @Override
    public int getCount() {
        return collection.size();
    }

    @Override
    public Object getItem(int i) {
        return collection.get(i);
    }

    // Returns the index of the given item in the collection
    public int getPosition(Object param) {
        // Matches with equals and returns -1 if the item is not in the list.
        return collection.indexOf(param);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position itself, so ids are not stable when the list is reordered.
        return i;
    }

}
