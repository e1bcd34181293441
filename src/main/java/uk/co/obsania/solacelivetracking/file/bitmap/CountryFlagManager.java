/*
 * Caches downloaded country flag images keyed by country code, and also resolves flag drawables
 * bundled with the app by ISO code. Downloads go through the inherited cache-then-download logic,
 * while getFlagAsDrawable uses only packaged resources, with a default flag as fallback.
 */
package uk.co.obsania.solacelivetracking.file.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.jalverex.android.util.IOUtil;

import java.io.File;
import java.util.Locale;

import uk.co.obsania.solacelivetracking.R;

public class CountryFlagManager extends BitmapManager {
    private static final String DIR = "countryFlag";

    public CountryFlagManager( Context context ){
        super( context );
    }

    @Override
    protected File getDir( Context context ){
        return new File( context.getFilesDir(), DIR );
    }

    @Override
    protected String getUrl( String target ){
        // The country code is inserted as given into a fixed URL path for a 64-pixel image.
        return String.format( "https://www.countryflags.io/%s/shiny/64.png", target );
    }

    public Bitmap getCountryFlagSync( String countryCode ) {
        return super.getBitmapSync( countryCode );
    }

    public Bitmap getCountryFlagLocal( String countryCode ) {
        return super.getBitmapLocal( countryCode );
    }

    public void deleteAllCountryFlags(){
        // Removes cached downloaded flags; bundled drawables are not touched.
        IOUtil.deleteContentsOfDirRecursive( dir );
    }

    public Drawable getFlagAsDrawable( Context context, String isoCode ){
        // For example "GB" becomes ic_flag_gb; Locale.ROOT keeps the lowercasing independent of
        // the device language.
        String drawableName = "ic_flag_" + isoCode.toLowerCase(Locale.ROOT);
        // getIdentifier returns 0 when no drawable has that name, and loading id 0 throws
        // NotFoundException, which selects the default flag.
        int drawableId = context.getResources().getIdentifier(
                drawableName,
                "drawable",
                context.getPackageName()
        );
        try {
            return ContextCompat.getDrawable( context, drawableId );
        } catch ( Resources.NotFoundException e ){
            return ContextCompat.getDrawable( context, R.drawable.ic_flag_default );
        }
    }
}
