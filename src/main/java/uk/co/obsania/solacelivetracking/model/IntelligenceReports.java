package uk.co.obsania.solacelivetracking.model;

import java.util.List;

/**
 * This class is just a data class for passing around intelligence data.
 */
public class IntelligenceReports
{

    /**
     * Both lists are kept as passed. final fixes only the references, not the list contents.
     */
    public final List<WordPressPost> solaceReports;
    public final List<WordPressPost> posts;

    /**
     * Constructor, taking in the Solace Reports posts and the posts.
     *
     * @param solaceReports Solace Reports posts.
     * @param posts Posts.
     */
    public IntelligenceReports(List<WordPressPost> solaceReports, List<WordPressPost> posts)
    {
        this.solaceReports = solaceReports;
        this.posts = posts;
    }

}
