/*
 * Paging callback that takes the page number to request next and the has-more flag.
 */
package unnamed;

/**
 * Called by a paged list's adapter when the list is scrolled to its end. hasMore tells whether the
 * server reported a next page, so page should be fetched.
 */
public interface OnLoadMoreListener {
    void onLoadMore(int page, Boolean hasMore);
}
