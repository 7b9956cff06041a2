/*
 * Gson fills data from the answer's data key; it stays null if that key is absent.
 */
package unnamed;

/**
 * The answer to the card request: the card's JSON.
 */
public class CardResponse {
    private CardJson data;

    public CardJson getData() {
        return data;
    }
}
