/*
 * Spinner adapter that shows a text label for each item of a mixed list, choosing the text by the
 * item's runtime type. Country, FeedCategory and Media items supply their names, and Strings are
 * shown as they are. Any other type, or a null name, shows N/A. Each call inflates a fresh row and
 * sets a font loaded from assets.
 */
package app.ticks;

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

public class LabelAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private List<?> items;

    public LabelAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays tied to its item only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View mySpinner = LayoutInflater.from(context).inflate(R.layout.spinner_customized, parent, false);
        TextView spinnerText = mySpinner.findViewById(R.id.spinner_item_subText);

        String s = "N/A";
        if (items.get(position) instanceof Country) {
            Country country = (Country) items.get(position);
            if (country.getCountryName() != null) {
                s = country.getCountryName();
            }
        } else if (items.get(position) instanceof FeedCategory) {
            FeedCategory feedCategory = (FeedCategory) items.get(position);
            if (feedCategory.getCategoryName() != null) {
                s = feedCategory.getCategoryName();
            }
        } else if (items.get(position) instanceof String) {
            s = (String) items.get(position);
        } else if (items.get(position) instanceof Media) {
            Media media = (Media) items.get(position);
            if (media.getMediaName() != null) {
                s = media.getMediaName();
            }
        }

        spinnerText.setText(s);
        // The path is relative to the app's assets folder. If the file is missing, createFromAsset
        // throws.
        spinnerText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf"));
        return mySpinner;
    }
}
