/*
 * Builds two adapters over lists the activity owns and shows one at a time in a single
 * RecyclerView, swapping adapters when the segment changes. Two independent Retrofit requests,
 * started at the end of onCreate, fill the lists. Each success refills its own list in place and
 * notifies its adapter, so the list on screen updates without being reattached. Each failure only
 * shows a short toast. Both adapters send a tapped row to openLink, which starts a view intent.
 */
package uk.co.obsania.solacelivetracking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.segmentControl.SegmentControl;

import app.ticks.IntelligenceReportAdapter;
import app.ticks.WordPressPostAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.obsania.solacelivetracking.api.ApiClient;
import uk.co.obsania.solacelivetracking.api.ApiManager;
import uk.co.obsania.solacelivetracking.api.IntelligenceReportsApiService;
import uk.co.obsania.solacelivetracking.api.OnResponse;
import uk.co.obsania.solacelivetracking.model.IntelligenceReport;
import uk.co.obsania.solacelivetracking.model.IntelligenceReportData;
import uk.co.obsania.solacelivetracking.model.WordPressNotification;
import uk.co.obsania.solacelivetracking.model.WordPressSolacePost;

/**
 * News and reports: segment 0 lists the blog's latest posts, segment 1 the intelligence reports
 * the server publishes. A row opens its link in the browser. A post push notification passes its
 * post under "com.solaceglobal.post", which is opened at once.
 */
public class ActivityIntelligenceReports extends CustomThemeActivity {

    /**
     * The adapters keep these same list objects, so the lists are final and refilled with clear
     * and addAll; assigning a new list would leave the adapters showing the old one.
     */
    private final List<WordPressSolacePost> posts = new ArrayList<>();
    private final List<IntelligenceReport> reports = new ArrayList<>();
    private WordPressPostAdapter postAdapter;
    private IntelligenceReportAdapter reportAdapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligence_reports);
        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("News And Reports");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both adapters must exist before the first showSegment call below, which would otherwise
        // set a null adapter.
        postAdapter = new WordPressPostAdapter((view, post) -> openLink(post.getLink()), posts);
        reportAdapter = new IntelligenceReportAdapter((view, report) -> openLink(report.getLink()), reports);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SegmentControl segmentControl = findViewById(R.id.segmentControl);
        // Switching segments only swaps the adapter, and both lists keep their data, so switching
        // back needs no reload.
        segmentControl.addSelectionListener((control, oldIndex, newIndex) -> showSegment(newIndex));
        // The listener fires only on later changes, so the starting selection is applied here
        // once.
        showSegment(segmentControl.getSelectedIndex());
        applyThemeColors();

        WordPressNotification post = getIntent().getParcelableExtra("com.solaceglobal.post");
        // The extra is still in the intent after a rotation or a restore, so checking for a null
        // saved state opens the post only on first creation.
        if (post != null && savedInstanceState == null) {
            openLink(post.getPostLink());
        }

        // The two requests run side by side and may finish in either order; each writes only its
        // own list and adapter.
        loadNews();
        loadReports();
    }

    private void showSegment(int index) {
        // Index 0 shows posts; every other index shows reports.
        recyclerView.setAdapter(index == 0 ? postAdapter : reportAdapter);
    }

    /**
     * The posts come from the blog's own host; the reports list is a file on the app's server.
     */
    private void loadNews() {
        Call<List<WordPressSolacePost>> call = new ApiClient()
                .getClient(this, uk.co.obsania.solacelivetracking.api.wordPress.Constants.DOMAIN)
                .create(IntelligenceReportsApiService.class)
                .getSolaceNews();

        new ApiManager().makeRequest(call, new OnResponse<List<WordPressSolacePost>>() {
            @Override
            public void onSuccess(Response<List<WordPressSolacePost>> response) {
                // Clearing first makes the list match the latest response instead of growing with
                // each load.
                posts.clear();
                posts.addAll(response.body());
                postAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Response<List<WordPressSolacePost>> response) {
                // A failed load leaves the list with whatever it held before, and both kinds of
                // failure show the same message.
                showLoadError("news");
            }

            @Override
            public void onCallFailure(Call<List<WordPressSolacePost>> call) {
                showLoadError("news");
            }
        });
    }

    private void loadReports() {
        Call<IntelligenceReportData> call = new ApiClient()
                .getClient(this, null)
                .create(IntelligenceReportsApiService.class)
                .getReports();

        new ApiManager().makeRequest(call, new OnResponse<IntelligenceReportData>() {
            @Override
            public void onSuccess(Response<IntelligenceReportData> response) {
                reports.clear();
                // The report rows sit in the data field of the response envelope.
                reports.addAll(response.body().getData());
                reportAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Response<IntelligenceReportData> response) {
                showLoadError("reports");
            }

            @Override
            public void onCallFailure(Call<IntelligenceReportData> call) {
                showLoadError("reports");
            }
        });
    }

    private void showLoadError(String what) {
        // For example, "news" gives "Failed to load news".
        Toast.makeText(this, "Failed to load " + what, Toast.LENGTH_SHORT).show();
    }

    private void openLink(String link) {
        try {
            // When no installed app can handle the view intent, the catch below shows a toast
            // instead of letting the exception escape.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "No browser app!", Toast.LENGTH_SHORT).show();
        }
    }
}
