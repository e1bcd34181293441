/*
 * Carries one pending document upload through a token refresh: startUpload queues it with
 * TokenManager, and when the refresh ends it either starts the upload task on the fragment or asks
 * the user to log in again.
 */
package uk.co.obsania.solacelivetracking;

import android.widget.Toast;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.api.TokenManager;

class UploadTokenCallback implements TokenManager.TakenManagerCallback {
    final DocumentUploadFragment fragment;
    final UUID userId;
    final String token;
    final String title;
    final String description;

    UploadTokenCallback(DocumentUploadFragment fragment, UUID userId, String token, String title, String description) {
        this.fragment = fragment;
        this.userId = userId;
        this.token = token;
        this.title = title;
        this.description = description;
    }

    @Override
    public void tokenRefreshFinished(Exception exception) {
        if (exception == null) {
            // The token is the auth code read in startUpload before the refresh ran; the file is
            // read from the fragment only at this point.
            DocumentUploadFragment.DocumentUploadTask task = new DocumentUploadFragment.DocumentUploadTask(userId.toString(), token, title, description, fragment.documentFile);
            // The fragment is set as the callback before the task starts, so onAsyncTaskFinished
            // receives its result.
            fragment.uploadTaskManager.setCallback(fragment);
            fragment.uploadTaskManager.startTask(task);
        } else {
            Toast.makeText(fragment.getContext(), "Token invalid. Please re-login.", Toast.LENGTH_SHORT).show();
        }


    }
}
