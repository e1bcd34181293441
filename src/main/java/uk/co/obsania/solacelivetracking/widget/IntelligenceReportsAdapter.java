/*
 * Shows WordPress posts as list rows with a title, an optional excerpt, a publish date and an
 * image that loads in the background. DataAdapter receives the listener and the post list, and it
 * calls onCreateViewHolder and onBindViewHolder. Each bind first shows a placeholder image. It
 * then asks WordPressMediaApiManager for the post's media and applies the bitmap only if the
 * holder still sits at the position it was bound for.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.api.wordPress.WordPressMediaApiManager;
import uk.co.obsania.solacelivetracking.model.WordPressPost;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class IntelligenceReportsAdapter extends DataAdapter<WordPressPost> {

    public IntelligenceReportsAdapter(ViewHolderItemClickListener<WordPressPost> listener, List<WordPressPost> dataList) {
        super(listener, dataList);
    }

    /**
     * Looks up the four row views once, when the holder is created, so each bind only has to set
     * their content.
     */
    public static class ViewHolder extends DataAdapter.ViewHolder {
        private final ImageView imageView;
        private final TextView titleTextView;
        private final TextView detailTextView;
        private final TextView publishedTextView;

        public ViewHolder(View itemView, DataAdapter adapter) {
            super(itemView, adapter);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            detailTextView = (TextView) itemView.findViewById(R.id.detailTextView);
            publishedTextView = (TextView) itemView.findViewById(R.id.publishedTextView);
        }
    }

    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row to itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_solace_report, parent, false);
        return new ViewHolder(v, this);
    }

    @Override
    protected void onBindViewHolder(DataAdapter.ViewHolder viewHolder, int position, WordPressPost dataItem) {
        final ViewHolder currentHolder = (ViewHolder) viewHolder;
        currentHolder.titleTextView.setText(dataItem.getTitle());
        Context context = currentHolder.itemView.getContext();

        String excerptText = dataItem.getExcerpt();
        // Only a null excerpt hides the detail line; an empty string keeps the line visible with
        // no text in it.
        currentHolder.detailTextView.setVisibility(excerptText != null ? View.VISIBLE : View.GONE);
        currentHolder.detailTextView.setText(excerptText);
        currentHolder.publishedTextView.setText("Published on: " + Utilities.dateString(dataItem.getDate_gmt()));
        // Resetting to the placeholder before the fetch stops a recycled row from showing the
        // previous post's image until the new bitmap arrives.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.placeholder_420);
        currentHolder.imageView.setImageDrawable(drawable);
        WordPressMediaApiManager.fetchMedia(dataItem, new WordPressMediaApiManager.WordPressImageApiCallback() {
            @Override
            public void didFetchImage(Bitmap bitmap) {
                // Ignore results for holders that have been recycled to another position
                if (currentHolder.getAdapterPosition() != position)
                    return;
                currentHolder.imageView.setImageBitmap(bitmap);
            }
        });
    }
}
