package uk.co.obsania.solacelivetracking;

/**
 * Callback used when a login task completes
 */
public interface LoginTaskCallback {
    /**
     * Called with the result of the login task
     * @param responseCode the response code of the login task
     */
    void onLoginTaskComplete(int responseCode);
}
