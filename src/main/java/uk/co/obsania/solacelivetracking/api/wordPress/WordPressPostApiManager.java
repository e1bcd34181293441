/*
 * Requests the post listing through WordPressTask and hands the parsed list to a weakly held
 * callback. fetchReports clears solaceReports and starts one task with this manager as its
 * TaskCallback. When the task finishes, or creating it throws, fireCallbackIfComplete stores the
 * list for the posts path and notifies the callback if it is still reachable.
 */
package uk.co.obsania.solacelivetracking.api.wordPress;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.model.WordPressPost;

public class WordPressPostApiManager implements TaskCallback {

    public WordPressPostApiManager(WordPressApiCallback callback) {
        // Held weakly so a pending request does not keep the listener reachable; if it has been
        // collected, the result is dropped.
        weakCallback = new WeakReference<>(callback);
    }


    private final WeakReference<WordPressApiCallback> weakCallback;
    private List<WordPressPost> solaceReports = null;
    public interface WordPressApiCallback {
        void didFetchReports(List<WordPressPost> solaceReportList);
    }



    private void fetch(String path) {
        try {
            WordPressTask task = new WordPressTask(path);
            task.setCallback(this);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Creation failures still complete the cycle, delivering an empty list for this path.
            fireCallbackIfComplete(path, new ArrayList<>());
        }
    }

    private void fireCallbackIfComplete(String path, List<WordPressPost> postList) {
        // Only the posts path fills solaceReports; the null check below holds delivery back until
        // a list has been stored.
        if (path.equals(Constants.PATH_POSTS)) {
            System.out.println("Posts");
            System.out.println("Size: " + postList.size());
            solaceReports = postList;
        }

        if (solaceReports != null) {
            WordPressApiCallback callback = weakCallback.get();
            if (callback != null) {
                callback.didFetchReports(solaceReports);
            }
        }
    }

    public void fetchReports() {
        // Cleared first so a list from an earlier fetch is not delivered as this request's result.
        solaceReports = null;
        fetch(Constants.PATH_POSTS);
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask caller, Exception e) {
        WordPressTask task = (WordPressTask) caller;
        // The exception is not inspected; a task that never parsed a response still returns its
        // initial empty list, which is passed on.
        fireCallbackIfComplete(task.path, task.getPosts());
    }

}
