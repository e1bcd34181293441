package images;

import android.content.Context;

import app.prefs.AppPreferences;

import uk.co.obsania.solacelivetracking.ServerConfig;

/**
 * Profile picture URLs on the server stored in the app's preferences.
 */
public class ContextImageUrlBuilder implements ImageUrlBuilder {

    private final Context context;

    public ContextImageUrlBuilder(Context context) {
        this.context = context;
    }

    @Override
    public String buildUrl(String imageId) {
        new AppPreferences(context).applyDomain();
        return ServerConfig.profilePictureUrl + imageId;
    }
}
