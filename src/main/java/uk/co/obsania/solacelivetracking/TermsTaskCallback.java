/*
 * Callback for a terms task, reporting its final response code and progress text.
 */
package uk.co.obsania.solacelivetracking;

public interface TermsTaskCallback {
    public void onTermsTaskComplete(int responseCode);
    public void termsTaskPublishProgress(String progress);
}
