/*
 * Binds WordPress posts into cells with a title, a plain-text excerpt, a publication date and the
 * post's image. BaseRecyclerAdapter supplies the list and calls bindItem; this class creates
 * PostViewHolder cells. Each bind shows a placeholder, asks WordPressMediaApiManager for the image
 * and applies the returned bitmap only if the holder is still at the position it was bound for.
 */
package app.ticks;

import app.geofence.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.api.wordPress.WordPressMediaApiManager;
import uk.co.obsania.solacelivetracking.model.WordPressSolacePost;

public class WordPressPostAdapter
        extends BaseRecyclerAdapter<WordPressSolacePost> {

    public WordPressPostAdapter(SearchDataSource<WordPressSolacePost> cellSource,
                                List<WordPressSolacePost> initialList) {
        super(cellSource, initialList);
    }

    @Override
    protected void bindItem(BaseViewHolder vh, int position, WordPressSolacePost item) {

        var holder = (PostViewHolder) vh;

        holder.titleView.setText(item.getTitle());

        Context context = vh.itemView.getContext();
        String rawExcerpt = item.getExcerpt();
        // Converts HTML to plain text so tags do not show; a null excerpt becomes an empty string.
        String excerpt = rawExcerpt == null ? "" : Html.fromHtml(rawExcerpt).toString();

        // The detail view is hidden when the text is blank after trimming, as for an excerpt of
        // markup with no text.
        if (!excerpt.trim().isEmpty()) {
            holder.detailView.setVisibility(View.VISIBLE);
        } else {
            holder.detailView.setVisibility(View.GONE);
        }

        holder.detailView.setText(excerpt);
        holder.publishedView.setText("Published on: " + AppUtils.formatDayMonthYear(item.getParsedDate()));

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.placeholder_420);

        // The placeholder covers the wait and stays if no bitmap is applied.
        holder.imageView.setImageDrawable(drawable);

        // Fetch the post's image and apply it if the holder still shows this position
        WordPressMediaApiManager.fetchMedia(item, bitmap ->
                applyBitmapIfCurrent(holder, position, bitmap));
    }

    private static void applyBitmapIfCurrent(
            PostViewHolder holder,
            int expectedPosition,
            Bitmap bitmap
    ) {
        // A mismatch, including NO_POSITION after removal, means the holder now shows another row
        // or none, so the bitmap is dropped.
        if (holder.getAdapterPosition() != expectedPosition) {
            return; // ViewHolder recycled
        }
        holder.imageView.setImageBitmap(bitmap);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var inflater = LayoutInflater.from(parent.getContext());
        // Uses the same cell layout as the intelligence report list.
        var view = inflater.inflate(R.layout.cell_solace_report, parent, false);
        return new PostViewHolder(view, this);
    }

    public static class PostViewHolder extends BaseViewHolder {

        private final ImageView imageView;
        private final TextView titleView;
        private final TextView detailView;
        private final TextView publishedView;

        /**
         * Looks up the four views once so every bind can reuse them.
         */
        public PostViewHolder(View itemView, BaseRecyclerAdapter<?> adapter) {
            super(itemView, adapter);

            imageView = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.titleTextView);
            detailView = itemView.findViewById(R.id.detailTextView);
            publishedView = itemView.findViewById(R.id.publishedTextView);
        }

    }

}
