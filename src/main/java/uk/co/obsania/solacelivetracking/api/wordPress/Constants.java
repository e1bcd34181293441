/*
 * Host name, REST paths for the report and post listings, and the shared query asking for the ten
 * newest published items on page one.
 */
package uk.co.obsania.solacelivetracking.api.wordPress;

public class Constants {
    public static final String DOMAIN = "www.blog-site.example";
    static final String PATH_SOLACE_REPORTS = "/wp-json/wp/v2/sol-report";
    static final String PATH_POSTS = "/wp-json/wp/v2/posts";

    static final String QUERY = "page=1&per_page=10&order=desc&orderby=date&status=publish";
}
