package store;

import android.content.Context;
import android.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import images.ContextImageUrlBuilder;

/**
 * The signed-in user's profile picture: its id is kept in the default preferences and the picture
 * is fetched into Picasso's cache, where the menu header loads it from.
 */
public class UserStore {

    private final Context context;

    public UserStore(Context context) {
        this.context = context;
    }

    public void saveProfilePictureId(String profilePictureId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("profilePictureId", profilePictureId)
                .apply();
    }

    /**
     * A user without a picture fetches nothing.
     */
    public void fetchProfilePicture(String profilePictureId) {
        if (profilePictureId != null) {
            Picasso.get().load(new ContextImageUrlBuilder(context).buildUrl(profilePictureId)).fetch();
        }
    }
}
