/*
 * getItemViewType marks null entries as add-new cards, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder attaches listeners that report through itemClickListener. Every
 * reported position comes from getAdapterPosition at event time. That position indexes the list
 * the fragment changes.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.funnymemecreator.R;

import java.util.ArrayList;

/**
 * The rows of MY DESIGNS. A null entry is the add-new card; every other entry is a saved design
 * shown by its saved image. A tap on a design reports it with its position, a long press reports
 * the position as checked, and a tap on the add-new card reports the card's view.
 */
public final class DesignListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null entry anywhere in the list shows as an add-new card, not only at one fixed index.
     */
    private static final int VIEW_TYPE_DESIGN = 0, VIEW_TYPE_ADD = 1;

    /**
     * May be null. Each listener checks it at event time, so it can be set after binding.
     */
    public RecyclerItemClickListener itemClickListener;
    private final Activity activity;
    private final ImageLoader imageLoader;
    /** The fragment's own list: it changes it and calls notifyDataSetChanged. */
    private final ArrayList<CardJson> designs;

    public DesignListAdapter(Activity activity, ImageLoader imageLoader, ArrayList<CardJson> designs) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.designs = designs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(viewType == VIEW_TYPE_ADD ? R.layout.card_add_new : R.layout.card_my_art, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The add-new card has no image or progress bar, so binding stops once its click listener
        // is set. A null entry must never reach the design branch below.
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // This overload passes the clicked view rather than a card, which lets the
                        // listener tell an add-new tap from a design tap.
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            return;
        }
        final View progressBar = holder.itemView.findViewById(R.id.progressBar);
        // Shown before each load, because a recycled holder may still have it hidden from its
        // previous item.
        progressBar.setVisibility(View.VISIBLE);
        imageLoader.loadImage((ImageView) holder.itemView.findViewById(R.id.stickerThumb), designs.get(position).getSampleImg(),
                new ImageLoadCallback<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource) {
                        // Hidden on both success and failure, so a broken image never leaves the
                        // spinner running.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed() {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION appears while a row is being removed or the adapter is updating;
                // skipping it keeps -1 from indexing designs.
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position, designs.get(position));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    // A long press only ever reports true, so this adapter never reports a row as
                    // unchecked.
                    itemClickListener.onItemChecked(position, true);
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return designs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return designs.get(position) == null ? VIEW_TYPE_ADD : VIEW_TYPE_DESIGN;
    }
}
