/*
 * Caches profile pictures as PNG files, downloading misses from the profile picture base URL
 * followed by the given reference. Its folder name is the same "icon" used by IconManager, so
 * equal references from both managers map to the same cache file.
 */
package uk.co.obsania.solacelivetracking.file.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import uk.co.obsania.solacelivetracking.Constants;

public class UserProfileManager extends BitmapManager {
    private static final String ICON_DIR = "icon";

    public UserProfileManager( Context context ){
        super( context );
    }

    @Override
    protected File getDir( Context context ){
        return new File( context.getFilesDir(), ICON_DIR );
    }

    @Override
    protected String getUrl( String target ){
        // The reference is appended directly; no separator is added here.
        return Constants.PROFILE_PIC_URL + target;
    }

    public Bitmap getIconSync( String iconDref ) {
        return super.getBitmapSync( iconDref );
    }

    //Local
    public Bitmap getIconLocal( String iconDref ) {
        return super.getBitmapLocal( iconDref );
    }

    public File getIconFile( String iconDref ) {
        return super.getFile( iconDref );
    }

    /**
     * Returns true when no file exists; false only when delete fails.
     */
    public boolean deleteIcon( String iconDref ) {
        File iconFile = getIconFile( iconDref );

        if( iconFile.exists() ){
            return iconFile.delete();
        }
        return true;
    }
}
