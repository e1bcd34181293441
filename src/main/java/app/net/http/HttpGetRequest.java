/*
 * Performs one HTTPS GET and returns its status code and its body as text. The query string is
 * built from the params map and appended to the base URL. Headers collected through addHeader are
 * set on the connection. The body is read fully as UTF-8 before the stream and the connection are
 * released in the finally block. execute reads the header map once, so headers must be added
 * before it is called.
 */
package app.net.http;

import logging.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {

  private final Map<String, String> headers;
  private final String baseUrl;
  private final Map<String, String> params;

  public HttpGetRequest(String baseUrl, Map<String, String> params) {
    this.baseUrl = baseUrl;
    this.params = params;
    this.headers = new HashMap<>();
  }

  /**
   * Joins the entries as key=value pairs separated by &, in the map's iteration order, and writes
   * a null value as nothing; for example {a=1, b=null} gives a=1&b=.
   */
  private String buildQuery(Map<String, String> params) {
    String result = "";
    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

    // an empty map yields an empty query
    if (!iterator.hasNext()) {
      return result;
    }

    Map.Entry<String, String> entry = iterator.next();

    StringBuilder sb = new StringBuilder();
    sb.append(entry.getKey());
    sb.append("=");
    sb.append(entry.getValue() == null ? "" : entry.getValue());

    result += sb.toString();

    while (iterator.hasNext()) {
      entry = iterator.next();

      sb = new StringBuilder();
      sb.append("&");
      sb.append(entry.getKey());
      sb.append("=");
      sb.append(entry.getValue() == null ? "" : entry.getValue());

      result += sb.toString();
    }

    return result;
  }

  private String appendQuery(String url, Map<String, String> params) {
    String query = buildQuery(params);
    if (query.isEmpty()) {
      return url;
    }

    // The separator depends on the base URL: with query a=1, path gives path?a=1, path?x=1 gives
    // path?x=1&a=1, and path?x=1& gives path?x=1&a=1 without a doubled &.
    if (url.contains("?")) {
      return url + (url.endsWith("&") ? query : "&" + query);
    } else {
      return url + "?" + query;
    }
  }

  /**
   * Reads to end of stream in 8192-char chunks and decodes as UTF-8 whatever charset the server
   * declares.
   */
  private String readStream(InputStream is) throws IOException {
    Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

    // reading the input stream as char buffer
    char[] readBuffer = new char[8192];
    int readCount;

    // using a string builder to construct the response string
    StringBuilder response = new StringBuilder();

    while ((readCount = reader.read(readBuffer)) != -1) {
      // appending the read values to the string builder
      response.append(readBuffer, 0, readCount);
    }

    return response.toString();
  }

  public HttpResponse execute() throws IOException {
    InputStream in = null;
    HttpsURLConnection urlConnection = null;

    int statusCode;
    String response = null;
    try {
      String url = appendQuery(baseUrl, params);

      Logger2.getLogger().i("GET Request URL: " + url);

      URL urlObject = new URL(url);
      // The cast requires an https URL; a plain http URL yields a different connection type and
      // the cast throws ClassCastException.
      urlConnection = (HttpsURLConnection) urlObject.openConnection();

      urlConnection.setReadTimeout(10000 /* milliseconds */);
      urlConnection.setConnectTimeout(10000 /* milliseconds */);
      urlConnection.setRequestMethod("GET");

      // add headers
      for (Map.Entry<String, String> header : headers.entrySet()) {
        urlConnection.addRequestProperty(header.getKey(), header.getValue());
      }

      urlConnection.connect();

      statusCode = urlConnection.getResponseCode();

      // reading the input stream to construct a response String
      in = urlConnection.getInputStream();
      if (in != null) {
        response = readStream(in);
      }

    } finally {
      if (in != null) {
        in.close();
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    return new HttpResponse(statusCode, response);
  }

  public HttpGetRequest addHeader(String key, String value) {
    // A repeated key replaces its earlier value; returning this lets calls be chained.
    headers.put(key, value);
    return this;
  }
}
