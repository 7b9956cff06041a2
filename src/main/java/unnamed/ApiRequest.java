/*
 * Sends a JSON POST through Volley and turns the answer into either the requested type or an
 * ApiError. Parsing happens in two passes. The body is first read as an Envelope to check its
 * code, then read again as clazz. HTTP failures go through parseNetworkError, which also tries the
 * envelope so the server's own code and cause survive. Successful results reach the listener on
 * Volley's delivery thread.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST to the template server with a JSON body, its answer parsed by Gson into the given class.
 * An answer whose envelope code is not 200 is delivered as an ApiError.
 */
public class ApiRequest<T> extends Request<T> {
    private static final Gson GSON = new Gson();

    private final String jsonBody;
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params = new HashMap<>();
    private final Response.Listener<T> listener;

    public ApiRequest(String url, String jsonBody, Class<T> clazz, Map<String, String> headers,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.jsonBody = jsonBody;
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null header map becomes an empty one, so Volley never receives null.
        return headers != null ? headers : new HashMap<String, String>();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends the POST with no content at all.
        return jsonBody == null ? null : jsonBody.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Envelope envelope = GSON.fromJson(json, Envelope.class);
            // A code of 0 counts as success because Gson leaves the int at 0 when the answer has
            // no code field. For example, {"code":401,"cause":"abc"} becomes ApiError(401, null,
            // "abc"), while {"items":[]} parses as clazz.
            if (envelope != null && envelope.code != 0 && envelope.code != 200) {
                return Response.error(new ApiError(envelope.code, envelope.message, envelope.cause));
            }
            // The same text is parsed a second time, now into the caller's class; unknown envelope
            // fields are simply ignored by Gson.
            return Response.success(GSON.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Malformed JSON, or a body that does not fit clazz, reaches the error listener as a
            // plain VolleyError and never as an ApiError.
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // With no response (timeout, no connection) the original error passes through unchanged.
        if (response == null) {
            return volleyError;
        }
        Envelope envelope = null;
        try {
            envelope = GSON.fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")), Envelope.class);
        } catch (Exception ignored) {
        }
        if (envelope == null) {
            return new ApiError(response.statusCode, volleyError.getMessage(), null);
        }
        // The envelope's code wins over the HTTP status. For example, an HTTP 500 whose body has
        // code 401 yields 401, and a body without a code yields 500.
        return new ApiError(envelope.code != 0 ? envelope.code : response.statusCode, envelope.message, envelope.cause);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /** The fields every answer of the server carries. */
    private static final class Envelope {
        int code;
        String message;
        String cause;
    }
}
