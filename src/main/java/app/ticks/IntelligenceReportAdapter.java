/*
 * Binds intelligence reports into cells with a title, an optional excerpt, a publication date and
 * an image downloaded from the server. BaseRecyclerAdapter supplies the list and calls bindItem;
 * this class creates IntelligenceReportViewHolder cells and fills them. Each bind shows a
 * placeholder, tags the image view with the report, downloads the bitmap off the main thread and
 * posts it back, applying it only if the tag still holds the same report.
 */
package app.ticks;

import app.geofence.AppUtils;
import app.geofence.BitmapLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.io.IOException;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.ServerConfig;
import uk.co.obsania.solacelivetracking.model.IntelligenceReport;

public class IntelligenceReportAdapter
        extends BaseRecyclerAdapter<IntelligenceReport> {

    public IntelligenceReportAdapter(SearchDataSource<IntelligenceReport> cellSource,
                                List<IntelligenceReport> initialList) {
        super(cellSource, initialList);
    }

    @Override
    protected void bindItem(BaseViewHolder vh, int position, IntelligenceReport item) {

        var holder = (IntelligenceReportViewHolder) vh;

        holder.titleView.setText(item.getTitle());

        Context context = vh.itemView.getContext();
        String excerpt = item.getExcerpt();

        // Only a null excerpt hides the detail view; an empty string leaves it visible.
        if (excerpt != null) {
            holder.detailView.setVisibility(View.VISIBLE);
        } else {
            holder.detailView.setVisibility(View.GONE);
        }

        holder.detailView.setText(excerpt);
        holder.publishedView.setText("Published on: " + AppUtils.formatDayMonthYear(item.getDate()));

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.placeholder_420);

        holder.imageView.setImageDrawable(drawable);
        // The tag records which report this image view shows; rebinding to another report replaces
        // it, and the identity check below uses that to drop a late bitmap.
        holder.imageView.setTag(item);

        // Load image on background thread
        AsyncTask.execute(() -> {
            try {

                // Joins ServerConfig.host with the report's image id as the mediaId query
                // parameter.
                String url = "https://" + ServerConfig.host + "/FileDownload?mediaId=" + item.getImage();

                Bitmap bitmap = BitmapLoader.downloadBitmap(url);

                // Views may only be changed on the main thread, so the result is posted to a
                // Handler on the main Looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(() -> {
                    // A reference comparison: the bitmap is applied only if the view is still
                    // tagged with this same report object.
                    if (holder.imageView.getTag() == item) {
                        applyBitmap(holder, bitmap);
                    }
                });
            } catch (IOException e) {
                // After a download error the placeholder stays.
                e.printStackTrace();
            }
        });
    }

    private static void applyBitmap(IntelligenceReportViewHolder holder, Bitmap bitmap) {
        holder.imageView.setImageBitmap(bitmap);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var inflater = LayoutInflater.from(parent.getContext());
        var view = inflater.inflate(R.layout.cell_solace_report, parent, false);
        return new IntelligenceReportViewHolder(view, this);
    }

    public static class IntelligenceReportViewHolder extends BaseViewHolder {

        private final ImageView imageView;
        private final TextView titleView;
        private final TextView detailView;
        private final TextView publishedView;

        public IntelligenceReportViewHolder(View itemView, BaseRecyclerAdapter<?> adapter) {
            super(itemView, adapter);

            imageView = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.titleTextView);
            detailView = itemView.findViewById(R.id.detailTextView);
            publishedView = itemView.findViewById(R.id.publishedTextView);
        }

    }

}
