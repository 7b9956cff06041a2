/*
 * Adapter over a CardJson list shared with its owner, in which entries also stand for footer rows.
 * The constructor attaches a scroll listener to the RecyclerView, which must already have a
 * LinearLayoutManager. isLoading gates paging: it is set to true when a page request fires, and
 * the owner must reset it to false once the page or the failure arrives, or no further request
 * fires. The owner also writes nextPage and isLoadMoreEnabled.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.funnymemecreator.R;

import java.util.ArrayList;

/**
 * Rows of a sample-card list, shared with the fragment that fills it: a CardJson is a card, null
 * the loading footer and a CardJson with json id -11 the footer whose tap asks for nextPage again.
 * It watches its RecyclerView: past SCROLL_TOP_POSITION it offers the scroll-to-top button, and
 * when the last row shows while no page is loading it asks for nextPage.
 */
public final class SampleImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These types are derived from the row's content in getItemViewType, not stored anywhere.
     */
    private static final int TYPE_CARD = 0, TYPE_LOADING = 1, TYPE_RETRY = 2;
    /**
     * The scroll-to-top button is offered once the first visible row's index reaches 4 or more.
     */
    private static final int SCROLL_TOP_POSITION = 3;
    private final Activity activity;
    private final ImageLoader imageLoader;
    private final ArrayList<CardJson> items;
    public RecyclerItemClickListener itemClickListener;
    public ListScrollListener scrollListener;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Set to true here just before onLoadMore is called; only the owner sets it back to false.
     */
    public boolean isLoading = false;
    public boolean isLoadMoreEnabled = false;
    public int nextPage = 1;

    public SampleImgAdapter(Activity activity, RecyclerView recyclerView, ImageLoader imageLoader, ArrayList<CardJson> items) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.items = items;
        // The layout manager must be set before construction; a subclass such as a grid manager
        // also passes the cast.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    // RecyclerView also calls this after layout with no scroll. Example: a first
                    // visible index of 4 reports true, and 3 reports false.
                    scrollListener.onScrolled(layoutManager.findFirstVisibleItemPosition() > SCROLL_TOP_POSITION);
                }
                // Fires whatever the scroll direction and whatever isLoadMoreEnabled says; the
                // listener decides from hasMore. Example: with 20 rows, seeing row 19 requests
                // nextPage once, until isLoading is reset. The footer rows are counted as well.
                if (!isLoading && loadMoreListener != null && getItemCount() > 0
                        && layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
                    isLoading = true;
                    loadMoreListener.onLoadMore(nextPage, isLoadMoreEnabled);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading footer.
        CardJson card = items.get(position);
        if (card == null) return TYPE_LOADING;
        // The null check on the id comes before the comparison, which would otherwise unbox null
        // and throw.
        return card.getJsonId() != null && card.getJsonId() == -11 ? TYPE_RETRY : TYPE_CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CARD ? R.layout.card_sample_img : viewType == TYPE_LOADING ? R.layout.card_loading : R.layout.card_retry;
        // ViewHolder is abstract, so an empty anonymous subclass is used for all three row types.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_CARD) {
            imageLoader.loadImage((ImageView) holder.itemView.findViewById(R.id.imgSample), items.get(position).getSampleImg(), new ImageLoadCallback<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed() {
                    return false;
                }
            });
        }
        // Each view type has its own pool of recycled holders, so a loading row never inherits a
        // click listener from a card row.
        if (viewType != TYPE_LOADING) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time because rows may have moved since bind.
                    // NO_POSITION means the row was removed or is waiting for layout.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if (getItemViewType(position) == TYPE_RETRY) {
                        // Retry asks for nextPage again and leaves isLoading unchanged.
                        if (scrollListener != null) scrollListener.onNextPage(nextPage);
                    } else if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
