/*
 * Carries the server's error code and cause alongside the message, so error listeners can tell a
 * missing session (400) from an expired one (401) and read the new token from the cause.
 */
package unnamed;

import com.android.volley.VolleyError;

/**
 * A request the server refused: its code (400 = no valid session, 401 = session expired) and
 * cause (after a 401, the new session token).
 */
public class ApiError extends VolleyError {
    private final int code;
    /**
     * Null when the server sent no cause or its answer could not be parsed.
     */
    private final String errCause;

    public ApiError(int code, String message, String errCause) {
        super(message);
        this.code = code;
        this.errCause = errCause;
    }

    public int getCode() {
        return code;
    }

    public String getErrCause() {
        return errCause;
    }
}
