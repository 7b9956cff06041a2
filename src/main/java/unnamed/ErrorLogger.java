/*
 * Logs Volley failures and turns each one into a message for the user, choosing the wording by the
 * error's type.
 */
package unnamed;

import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Logs failed requests and words them for the user.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(VolleyError error) {
        // String.valueOf turns a null message into "null" so Log.e still gets a string, and the
        // throwable adds the stack trace.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    /** Logs the error and returns a message for the user, never null. */
    public static String getErrorMessage(VolleyError error) {
        // Logging happens on every call, so a caller that also calls log records the error twice.
        log(error);
        if (error instanceof NoConnectionError) {
            return "No internet connection.";
        }
        if (error instanceof TimeoutError) {
            return "The server did not answer in time.";
        }
        // An ApiError without a message falls through to the generic text.
        if (error instanceof ApiError && error.getMessage() != null) {
            return error.getMessage();
        }
        return "Something went wrong. Please try again.";
    }
}
