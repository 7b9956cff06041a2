package unnamed;

/**
 * The guest login's answer: a new session token.
 */
public class GuestLoginResponse {
    private Session response;

    public Session getResponse() {
        return response;
    }

    public static class Session {
        private String sessionToken;

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
