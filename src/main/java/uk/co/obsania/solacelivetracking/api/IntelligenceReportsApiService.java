package uk.co.obsania.solacelivetracking.api;

import java.util.List;

import kb.g0_2;

import retrofit2.Call;

import uk.co.obsania.solacelivetracking.model.IntelligenceReportData;
import uk.co.obsania.solacelivetracking.model.WordPressSolacePost;

import yb.f_2;
import yb.t_2;

/**
 * Interface for intelligence reports API.
 */
public interface IntelligenceReportsApiService {
    /**
     * The paths start with a slash, so they resolve against the root of the base URL host.
     */
    @f_2("/wp-json/wp/v2/posts")
    Call<List<WordPressSolacePost>> getSolaceNews();

    /**
     * The media id is fixed in the path, so this always fetches the same file.
     */
    @f_2("/fileDownload?mediaId=cd3b3aff-428d-4307-8e3f-a9a3454654a4")
    Call<IntelligenceReportData> getReports();

    @f_2("/fileDownload")
    Call<g0_2> getReportMedia(@t_2("mediaId") String id);
}
