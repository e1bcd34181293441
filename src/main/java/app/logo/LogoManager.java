package app.logo;

import android.content.Context;
import android.graphics.Bitmap;

import app.geofence.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.ServerConfig;

/**
 * Customer logos kept as PNG files in the app's "logo" directory, one per logo id. addLogo
 * downloads, so it must not run on the main thread.
 */
public class LogoManager {

    private final Context context;
    private final File dir;

    public LogoManager(Context context) {
        this.context = context;
        this.dir = new File(context.getFilesDir(), "logo");
    }

    private File getFile(String logoId) {
        return new File(dir, logoId + ".png");
    }

    /**
     * Downloads and stores the logo unless it is stored already. A failed download is only
     * printed.
     */
    public void addLogo(String logoId) {
        if (getFile(logoId).exists()) {
            return;
        }
        try {
            String authCode = new SecurePreferencesManager(context).getAuthCode();
            Bitmap bitmap = BitmapLoader.downloadBitmapWithAuth(new URL(ServerConfig.logoDownloadUrl + logoId),
                    authCode != null ? "Bearer " + authCode : null);
            if (bitmap != null && (dir.exists() || dir.mkdirs())) {
                File file = getFile(logoId);
                boolean written = false;
                try {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            throw new IOException("PNG compression failed for logo " + logoId);
                        }
                    }
                    written = true;
                } finally {
                    if (!written) {
                        file.delete();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void removeLogo(String logoId) {
        getFile(logoId).delete();
    }
}
