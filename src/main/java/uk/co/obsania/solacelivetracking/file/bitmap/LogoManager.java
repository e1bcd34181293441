/*
 * Caches logos as PNG files in a logo folder under the app files directory, downloading misses
 * from the logo base URL followed by the given reference. Its methods are thin wrappers over the
 * inherited cache logic, plus deletion of one or all cached logos.
 */
package uk.co.obsania.solacelivetracking.file.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalverex.android.util.IOUtil;

import java.io.File;

import uk.co.obsania.solacelivetracking.Constants;

public class LogoManager extends BitmapManager {
    private static final String LOGO_DIR = "logo";

    public LogoManager( Context context ){
        super( context );
    }

    @Override
    protected File getDir( Context context ){
        return new File( context.getFilesDir(), LOGO_DIR );
    }

    @Override
    protected String getUrl( String target ){
        // The reference is appended directly; no separator is added here.
        return Constants.LOGO_URL + target;
    }

    public Bitmap getLogoSync( String logoDref ) {
        return super.getBitmapSync( logoDref );
    }

    //Local
    public Bitmap getLogoLocal( String logoDref ) {
        return super.getBitmapLocal( logoDref );
    }

    public File getLogoFile( String logoDref ) {
        return super.getFile( logoDref );
    }

    /**
     * Returns true when no file exists, so a logo not on disk counts as already deleted; false
     * only when delete fails.
     */
    public boolean deleteLogo( String logoDref ) {
        File logoFile = getLogoFile( logoDref );

        if( logoFile.exists() ){
            return logoFile.delete();
        }
        return true;
    }

    public void deleteAllLogos(){
        IOUtil.deleteContentsOfDirRecursive( dir );
    }
    //Local End
}
