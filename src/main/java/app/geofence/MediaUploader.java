/*
 * Uploads one file as a multipart form POST with an Authorization header. It blocks the calling
 * thread until OkHttp returns a response, and any status outside 2xx becomes an IOException.
 */
package app.geofence;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class MediaUploader {

    private static final MediaType jpegType = MediaType.parse("image/jpeg");
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Returns the text after the last dot, with a leading dot: photo.jpg gives .jpg. A name with
     * no dot yields the whole name prefixed by a dot.
     */
    private String getFileExtension(File file) {
        String[] pathTokens = file.getName().split(Pattern.quote("."));
        return "." + pathTokens[pathTokens.length - 1];
    }

    /**
     * Asks a file URL connection for the content type, then closes the stream it may have opened.
     * On a URL or I/O failure it returns an empty string.
     */
    private String getContentType(File file) {
        try {
            URLConnection connection = file.toURL().openConnection();
            String contentType = connection.getContentType();
            try {
                connection.getInputStream().close();
            } catch (IOException ignored) {
                // Nothing was opened when the file cannot be read.
            }
            return contentType;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void upload(String url, String jwToken, String dateTime, String name, File file) throws IOException {
        // The form's name part carries dateTime and its description part carries name; the file
        // part is named dateTime plus the file's extension.
        MultipartBody postBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", dateTime)
                .addFormDataPart("description", name)
                .addFormDataPart("files", dateTime + getFileExtension(file), RequestBody.create(MediaType.parse(getContentType(file)), file))
                .build();
        Request request = new Request.Builder()
                .header("Authorization", jwToken)
                .url(url)
                .post(postBody)
                .build();
        // try-with-resources closes the response, releasing its connection, both on success and
        // when the error is thrown.
        try(Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        }
    }

}
