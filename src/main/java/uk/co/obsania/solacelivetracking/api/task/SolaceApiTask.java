package uk.co.obsania.solacelivetracking.api.task;

import android.content.Context;

import app.prefs.AppPreferences;

import com.jalverex.android.task.HttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.ServerConfig;

/**
 * Base class for access to the backend API, built on the {@code com.jalverex.android.task} framework.
 * <p/>
 *
 * In particular this class hosts code to
 * (a) obtain the auth code and domain values from preferences, and
 * (b) to create URIs consistently.
 */
public class SolaceApiTask extends HttpTask {
  /**
   * With a null fragment, the built URIs never carry a '#' part.
   */
  private static final String FRAGMENT = null;
  /**
   * Every constructor except the scheme and authority one puts this in front of the path. For
   * example, "message" becomes "/api/message" and a null path gives "/api".
   */
  private static final String PATH = "/api";

  /**
   * Constructs a new instance for the specified path and query.
   */
  public SolaceApiTask(Context context, String path, String query) {
    // Delegates to the authCode constructor, so the host is ServerConfig.host rather than the
    // stored domain id.
    this(new SecurePreferencesManager(context).getAuthCode(), path, query);
  }

  /**
   * Constructs a new instance for the specified path and query.
   */
  public SolaceApiTask(Context context, String authCode, String path, String query) {
    String rest = (path != null ? "/" + path : "");

    // Only this constructor uses the domain id from AppPreferences as the host.
    String domainId = new AppPreferences(context).getDomainId();
    try {
      setUri(new URI("https", domainId, PATH + rest, query, FRAGMENT));
      setAuthorization(authCode);
    } catch (URISyntaxException e) {
      // The checked URISyntaxException becomes an IllegalArgumentException, so callers need no
      // checked handling.
      throw new IllegalArgumentException("Invalid query: " + query, e);
    }
  }

  /**
   * Constructs a new instance for the specified path and query.
   */
  public SolaceApiTask(String path, String query) {
    // This constructor sets no authorization.
    String rest = (path != null ? "/" + path : "");

    try {
      setUri(new URI("https", ServerConfig.host, PATH + rest, query, FRAGMENT));
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException("Invalid query: " + query, e);
    }
  }

  /**
   * Constructs a new instance for the specified path and query.
   */
  public SolaceApiTask(String authCode, String path, String query) {
    String rest = (path != null ? "/" + path : "");

    try {
      setUri(new URI("https", ServerConfig.host, PATH + rest, query, FRAGMENT));
      setAuthorization(authCode);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException("Invalid query: " + query, e);
    }
  }

  /**
   * Constructs a new instance for the specified scheme, authority, path and query.
   */
  public SolaceApiTask(String scheme, String authority, String path, String query) {
    try {
      // The path is used as given. With an authority present, a non-empty path not starting with
      // "/" makes URI throw URISyntaxException.
      setUri(new URI(scheme, authority, path, query, FRAGMENT));
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException("Invalid query: ", e);
    }
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link GET} request.
   */
  public static SolaceApiTask get(Context context, String path, String query) {
    // get, post and put all build on the Context constructor, so they use ServerConfig.host and
    // the stored auth code.
    SolaceApiTask task = new SolaceApiTask(context, path, query);
    task.setHttpMethod(HttpMethod.GET);
    return task;
  }

  public static byte[] jsonAsBytes(JSONArray json) {
    return stringAsBytes(json.toString());
  }

  public static byte[] jsonAsBytes(JSONObject json) {
    return stringAsBytes(json.toString());
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link POST} request.
   */
  public static SolaceApiTask post(Context context, String path, String query) {
    SolaceApiTask task = new SolaceApiTask(context, path, query);
    task.setHttpMethod(HttpMethod.POST);
    return task;
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link POST} request with
   * specified data.
   */
  public static SolaceApiTask postData(Context context, String path, String query, byte[] data) {
    SolaceApiTask task = post(context, path, query);
    // The content type declares the boundary *******, with which HttpTask sends the data as
    // the file part.
    task.setHttpMultiBody(new MultiPartBody(data, "multipart/form-data;boundary=*******"));
    return task;
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link POST} request with
   * specified JSON text.
   */
  public static SolaceApiTask postJson(Context context, String path, String query, JSONArray json) {
    SolaceApiTask task = post(context, path, query);
    task.setHttpBody(new RawBody(jsonAsBytes(json), "application/json"));
    return task;
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link POST} request with
   * specified JSON text.
   */
  public static SolaceApiTask postJson(Context context, String path, String query, JSONObject json) {
    SolaceApiTask task = post(context, path, query);
    task.setHttpBody(new RawBody(jsonAsBytes(json), "application/json"));
    return task;
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link POST} request with
   * specified text.
   */
  public static SolaceApiTask postText(Context context, String path, String query, String text) {
    SolaceApiTask task = post(context, path, query);
    // Sent as a JSON string, quoted and escaped; for example, hi becomes "hi".
    task.setHttpBody(new RawBody(stringAsBytes(JSONObject.quote(text)), "application/json"));
    return task;
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link PUT} request.
   */
  public static SolaceApiTask put(Context context, String path, String query) {
    SolaceApiTask task = new SolaceApiTask(context, path, query);
    task.setHttpMethod(HttpMethod.PUT);
    return task;
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link PUT} request with
   * specified JSON text.
   */
  public static SolaceApiTask putJson(Context context, String path, String query, JSONArray json) {
    SolaceApiTask task = put(context, path, query);
    task.setHttpBody(new RawBody(jsonAsBytes(json), "application/json"));
    return task;
  }

  /**
   * Create {@code HttpTask} for the specified endpoint using {@link PUT} request with
   * specified JSON text.
   */
  public static SolaceApiTask putJson(Context context, String path, String query, JSONObject json) {
    SolaceApiTask task = put(context, path, query);
    task.setHttpBody(new RawBody(jsonAsBytes(json), "application/json"));
    return task;
  }

  /**
   * Converts text to UTF-8 bytes.
   */
  public static byte[] stringAsBytes(String text) {
    try {
      // Java requires every platform to support UTF-8, so this catch is not expected to run.
      return text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Invalid encoding: UTF-8");
    }
  }
}
