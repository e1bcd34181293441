/*
 * Runs a GET on one of the listing paths with the shared first-page query and parses the JSON
 * array response into WordPressPost objects. The path is kept on the task so the callback handler
 * can tell which listing finished; getPosts stays empty until a response parses.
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

import uk.co.obsania.solacelivetracking.model.WordPressPost;

class WordPressTask extends HttpTask {

    private ArrayList<WordPressPost> posts = new ArrayList<>();
    /**
     * Package-visible so WordPressPostApiManager can route a finished task's result by its path.
     */
    final String path;

    public ArrayList<WordPressPost> getPosts() {
        return posts;
    }

    public WordPressTask(String path) throws URISyntaxException {
        this.path = path;
        setHttpMethod(HttpMethod.GET);
        setAccept("application/json");
        // The path is supplied by the caller as one of the Constants paths; this URI constructor
        // quotes illegal characters in both path and query.
        URI uri = new URI("https", Constants.DOMAIN, path, Constants.QUERY, null);
        setUri(uri);
    }

    @Override
    protected void readInputStream(HttpsURLConnection httpConn, InputStream inputStream) throws ApiReadException, IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            // A body that is a JSON object rather than an array, such as an error payload, throws
            // JSONException here and becomes an ApiReadException.
            JSONArray array = new JSONArray(result.toString());
            ArrayList<WordPressPost> tasks = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                WordPressPost task = new WordPressPost(array.getJSONObject(i));
                tasks.add(task);
            }
            // Replaced only once all elements parse, so a failure leaves the earlier list,
            // initially empty.
            this.posts = tasks;
        } catch (JSONException e) {
            throw new ApiReadException("Invalid json");
        }
    }
}
