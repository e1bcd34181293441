/*
 * Caches icons as PNG files in an icon folder under the app files directory, downloading misses
 * from the icon base URL followed by the given reference. Its methods are thin wrappers over the
 * inherited cache logic, plus deletion of one or all cached icons.
 */
package uk.co.obsania.solacelivetracking.file.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalverex.android.util.IOUtil;

import java.io.File;

import uk.co.obsania.solacelivetracking.Constants;

public class IconManager extends BitmapManager {
    private static final String ICON_DIR = "icon";

    public IconManager( Context context ){
        super( context );
    }

    @Override
    protected File getDir( Context context ){
        return new File( context.getFilesDir(), ICON_DIR );
    }

    @Override
    protected String getUrl( String target ){
        // The reference is appended directly; no separator is added here.
        return Constants.ICON_URL + target;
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
     * Returns true when no file exists, so an icon not on disk counts as already deleted; false
     * only when delete fails.
     */
    public boolean deleteIcon( String iconDref ) {
        File iconFile = getIconFile( iconDref );

        if( iconFile.exists() ){
            return iconFile.delete();
        }
        return true;
    }

    public void deleteAllIcons(){
        IOUtil.deleteContentsOfDirRecursive( dir );
    }
    //Local End
}
