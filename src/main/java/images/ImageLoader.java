package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.geofence.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.ServerConfig;

/**
 * Icons kept as PNG files in the app's "icon" directory, one per icon id. fetchBitmap downloads a
 * missing icon from the server, so it must not run on the main thread.
 */
public class ImageLoader {

    private final Context context;
    private final File dir;

    public ImageLoader(Context context) {
        this.context = context;
        this.dir = new File(context.getFilesDir(), "icon");
    }

    public File getFile(String iconId) {
        return new File(dir, iconId + ".png");
    }

    /**
     * The stored icon, or null when there is no file or it cannot be decoded.
     */
    public Bitmap getBitmap(String iconId) {
        File file = getFile(iconId);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * The stored icon, downloaded and stored first when missing. A failed download gives null.
     */
    public Bitmap fetchBitmap(String iconId) {
        Bitmap bitmap = getBitmap(iconId);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            String authCode = new SecurePreferencesManager(context).getAuthCode();
            bitmap = BitmapLoader.downloadBitmapWithAuth(new URL(ServerConfig.iconDownloadUrl + iconId),
                    authCode != null ? "Bearer " + authCode : null);
            if (bitmap != null && (dir.exists() || dir.mkdirs())) {
                try (FileOutputStream out = new FileOutputStream(getFile(iconId))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * True when the file is gone afterwards, including when there was none.
     */
    public boolean deleteFile(String iconId) {
        File file = getFile(iconId);
        return !file.exists() || file.delete();
    }
}
