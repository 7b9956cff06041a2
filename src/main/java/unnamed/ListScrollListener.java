/*
 * The list adapters report retry taps and the scroll position through this interface to the screen
 * that owns the list.
 */
package unnamed;

/**
 * Scroll events of a paged list's adapter: a tap on the retry footer asks for page again, and
 * onScrolled tells whether the list is scrolled far enough down to offer the scroll-to-top button.
 */
public interface ListScrollListener {
    void onNextPage(int page);

    void onScrolled(boolean isOnScrolled);
}
