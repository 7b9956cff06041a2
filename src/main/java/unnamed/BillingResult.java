/*
 * Pairs a billing response code with a log message; only RESPONSE_OK counts as success, and any
 * other code counts as failure.
 */
package unnamed;

/**
 * The outcome of a billing operation: a response code (0 is success) and a message for the log.
 */
public final class BillingResult {
    public static final int RESPONSE_OK = 0;

    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For example: "BillingResult: Setup successful. (response 0)".
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
