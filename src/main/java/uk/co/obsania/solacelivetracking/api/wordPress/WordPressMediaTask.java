/*
 * Runs an HTTP GET that lists the media attachments of one post, oldest first, and parses the JSON
 * array into WordPressMedia objects. The caller builds it with a post id, sets a callback, calls
 * execute, and reads getMedias once the callback fires; until a response parses, the list is
 * empty.
 */
package uk.co.obsania.solacelivetracking.api.wordPress;

import com.jalverex.android.task.ApiReadException;
import com.jalverex.android.task.HttpTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.obsania.solacelivetracking.model.WordPressMedia;

class WordPressMediaTask extends HttpTask {

    private ArrayList<WordPressMedia> medias = new ArrayList<>();

    public ArrayList<WordPressMedia> getMedias() {
        return medias;
    }

    public WordPressMediaTask(int postId) throws URISyntaxException {
        setHttpMethod(HttpMethod.GET);
        setAccept("application/json");
        // For post id 42 the query becomes parent=42&orderby=date&order=asc; this URI constructor
        // quotes any illegal characters in the path and query.
        URI uri = new URI("https", Constants.DOMAIN, "/wp-json/wp/v2/media",
                "parent=" + postId + "&orderby=date&order=asc", null);
        setUri(uri);
    }

    @Override
    protected void readInputStream(HttpsURLConnection httpConn, InputStream inputStream) throws ApiReadException, IOException {
        // Lines are joined without separators, which JSON tolerates because line breaks between
        // tokens are only whitespace.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            JSONArray array = new JSONArray(result.toString());
            ArrayList<WordPressMedia> medias = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                WordPressMedia media = new WordPressMedia(array.getJSONObject(i));
                medias.add(media);
            }
            // The field is replaced only after every element has parsed, so a failure part-way
            // leaves the previous list in place.
            this.medias = medias;
        } catch (JSONException e) {
            // A malformed body or non-array response surfaces to the HttpTask base as
            // ApiReadException.
            throw new ApiReadException("Invalid json");
        }
    }
}
