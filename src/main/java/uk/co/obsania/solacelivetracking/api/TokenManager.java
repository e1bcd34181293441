package uk.co.obsania.solacelivetracking.api;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.sync2.SyncStateException;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

/**
 * Checks the stored tokens, refreshes the auth token when
 * needed and then notifies the queued callbacks.
 */
public final class TokenManager {
    private static TokenManager INSTANCE = null;
    private final SecurePreferencesManager spm;
    private TokenAsyncTask tokenAsyncTask;
    /**
     * queues holds the batch currently being notified. waitQueues collects callbacks until the
     * next runAllQueues.
     */
    private ArrayList<TakenManagerCallback> queues;
    private ArrayList<TakenManagerCallback> waitQueues;

    /**
     * Constructor
     * @param context   application context
     */
    public TokenManager(Context context) {
        this.tokenAsyncTask = new TokenAsyncTask(context);
        this.queues = new ArrayList<>();
        this.waitQueues = new ArrayList<>();
        this.spm = new SecurePreferencesManager(context);
    }

    /**
     * Returns the shared instance, creating it on first use
     * @param context   application context
     * @return          instance of this
     * @see             TokenManager
     */
    public static TokenManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TokenManager(context);
        }
        return INSTANCE;
    }

    private void runAllQueues(final Exception error) {
        // Loops until waitQueues stays empty, so a callback added during notification is called
        // with the same error in a later pass. The copy lets callbacks add to waitQueues while
        // queues is iterated.
        while(waitQueues.size() > 0) {
            /** Clone the wait queue **/
            queues = new ArrayList<>(waitQueues);
            waitQueues.clear();
            for (TakenManagerCallback value : queues) {
                value.tokenRefreshFinished(error);
            }
        }
    }

    /**
     * Add a callback to the Queue to be called later.
     *
     * @param listener          Callback
     */
    public void addToQueue(final TakenManagerCallback listener) {
        waitQueues.add(listener);
    }

    /**
     * Check the current refresh token
     * @return      True if the token is still valid
     */
    public boolean isRefreshTokenValid() {
        if (spm.getRefreshToken() == null) {
            return false;
        }
        // The middle dot-separated segment is Base64-decoded, and its exp, in seconds, is compared
        // with now. Example: exp 1700000000 becomes 1700000000000 ms.
        String[] split = spm.getRefreshToken().split("\\.");
        String[] parts = new String[split.length];
        for (int i = 0; i < split.length; i++) {
            try {
                parts[i] = new String(Base64.decode(split[i], Base64.URL_SAFE));
            }
            catch(IllegalArgumentException ex) {
                parts[i] = null;
            }
        }
        try {
            // A token with fewer than two segments, no exp, or a payload that fails to parse
            // counts as expired.
            if (parts.length >= 2) {
                JSONObject jsonObject = new JSONObject(parts[1]);
                if (jsonObject.isNull("exp") == false) {
                    long exp = jsonObject.getLong("exp") * 1000;
                    Date expiryDate = new Date(exp);
                    return new Date().before(expiryDate);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Check the current auth token
     * @return      True if the token is still valid
     */
    public boolean isTokenValid() {
        // Same check as isRefreshTokenValid, applied to the stored auth code.
        if (spm.getAuthCode() == null) {
            return false;
        }
        String[] split = spm.getAuthCode().split("\\.");
        String[] parts = new String[split.length];
        for (int i = 0; i < split.length; i++) {
            try {
                parts[i] = new String(Base64.decode(split[i], Base64.URL_SAFE));
            }
            catch(IllegalArgumentException ex) {
                parts[i] = null;
            }
        }
        try {
            if (parts.length >= 2) {
                JSONObject jsonObject = new JSONObject(parts[1]);
                if (jsonObject.isNull("exp") == false) {
                    long exp = jsonObject.getLong("exp") * 1000;
                    Date expiryDate = new Date(exp);
                    return new Date().before(expiryDate);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Depending on the state of the current tokens, either passes
     * an error to the queued callbacks or refreshes the auth token
     * and passes the result of the refresh to them.
     */
    public void runTokenRefresh() {
        // While a refresh is running, this returns at once and leaves queued callbacks waiting.
        if (this.tokenAsyncTask.isRunning()) {
            return;
        }

        Exception error = null;
        // A missing or expired refresh token notifies every queued callback with
        // SyncStateException without a request. A still-valid auth code notifies them with null.
        if (isRefreshTokenValid() == false) {
            error = new SyncStateException();
        }
        else if (isTokenValid() == false) {
                // The task instance is reused, so the current refresh token is set before each
                // run.
                this.tokenAsyncTask.setAuthorizationKey(this.spm.getRefreshToken());
                ExecutorService threadPool = Executors.newFixedThreadPool(1);
                Future<?> taskPool = threadPool.submit(this.tokenAsyncTask);
                threadPool.shutdown();
                try {
                    // get blocks this thread until the task ends, and the callbacks then run on
                    // this thread. On ExecutionException or interruption no callback is called,
                    // and all of them remain in waitQueues.
                    runAllQueues((Exception) taskPool.get());
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            return;
        }

        runAllQueues(error);
    }

    /**
     * Callback interface to fire functions
     * after the token refreshed.
     */
    public interface TakenManagerCallback {
        void tokenRefreshFinished(final Exception error);
    }
}
