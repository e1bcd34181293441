/*
 * Retrofit interface with three GET calls against the client's base URL, returning WordPress
 * posts, report data, or raw media bytes.
 */
package uk.co.obsania.solacelivetracking.api;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import uk.co.obsania.solacelivetracking.model.IntelligenceReportData;
import uk.co.obsania.solacelivetracking.model.WordPressSolacePost;

/**
 * Interface for intelligence reports API.
 */
public interface IntelligenceReportsApiService {
    /**
     * A leading slash makes Retrofit resolve each path from the host root, ignoring any path in
     * the base URL.
     */
    @GET("/wp-json/wp/v2/posts")
    Call<List<WordPressSolacePost>> getSolaceNews();

    /**
     * The media id is fixed in the annotation, so this call always fetches the same file.
     */
    @GET("/fileDownload?mediaId=cd3b3aff-428d-4307-8e3f-a9a3454654a4")
    Call<IntelligenceReportData> getReports();

    /**
     * A raw ResponseBody is returned unconverted; the caller must read or close it to release the
     * connection.
     */
    @GET("/fileDownload")
    Call<ResponseBody> getReportMedia(@Query("mediaId") String id);
}
