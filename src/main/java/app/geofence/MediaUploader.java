package app.geofence;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.regex.Pattern;

import kb.a0_2;
import kb.d0_2;
import kb.e0_2;
import kb.f0_2;
import kb.y_2;
import kb.z_2;

public final class MediaUploader {

    private static final y_2 jpegType = y_2.c("image/jpeg");
    private final a0_2 httpClient = new a0_2();

    private String getFileExtension(File file) {
        // Takes the last dot-separated part: "a.tar.gz" gives ".gz", and a name with no dot gives
        // "." plus the whole name.
        String[] pathTokens = file.getName().split(Pattern.quote("."));
        return "." + pathTokens[pathTokens.length - 1];
    }

    private String getContentType2(File file) {
        try {
            return file.toURL().openConnection().getContentType();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the content type cannot be read.
        return "";
    }

    public void upload(String url, String jwToken, String dateTime, String name, File file) throws IOException {
        // The form field "name" gets dateTime and "description" gets name. The file part is named
        // dateTime plus the extension, so "x" and "photo.jpg" give "x.jpg".
        z_2 postBody = new z_2.a_2()
                .f(z_2.j)
                .a("name", dateTime)
                .a("description", name)
                .b("files", dateTime + getFileExtension(file), e0_2.c(y_2.c(getContentType2(file)), file))
                .e();
        d0_2 request = new d0_2.a_2()
                .b("Authorization", jwToken)
                .h(url)
                .e(postBody)
                .a();
        // try-with-resources closes the response whether or not the check throws.
        try(f0_2 response = httpClient.c(request).a()) {
            if (!response.O()) {
                throw new IOException("Unexpected code " + response);
            }
        }
    }

}
