/*
 * Shows a list of files as thumbnail cards in a RecyclerView, and turns a null entry in the list
 * into an "add new" card. getItemViewType picks the card type from whether the entry is null, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder loads the file's image through
 * the ImageLoader and sends clicks and long clicks to itemClickListener. The constructor keeps the
 * caller's list by reference, so the caller's later changes show up once the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.funnymemecreator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BackgroundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so the initial empty list only holds
     * the place until then.
     */
    List<File> files = new ArrayList<>();
    /**
     * May stay null; every click handler checks it before calling.
     */
    public RecyclerItemClickListener itemClickListener;
    private Context context;
    private final int viewTypeArt = 0, viewTypeAdd = 1;
    private ImageLoader imageLoader;
    private EditorCallback imageOptions;

    /**
     * clear() empties the field's own placeholder list before the reference is swapped, so the
     * caller's list is left untouched.
     */
    public BackgroundListAdapter(Context context, ImageLoader imageLoader, List<File> fileList) {
        this.context = context;
        this.imageLoader = imageLoader;

        files.clear();
        files = fileList;

        new StringBuilder("bgList size: ").append(files.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int
        viewType) {
        if (viewType == viewTypeArt) {
            // Art Card
            View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.card_my_art, parent, false);
            ArtViewHolder holder = new ArtViewHolder(view);
            holder.imageOptions = imageOptions;
            return new ArtViewHolder(view);
        } else {
            // New Button Card
            View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.card_add_new, parent, false);
            return new AddNewViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Recycler item Click
        // Load Image to View
        if (holder instanceof ArtViewHolder) {
            final ArtViewHolder artHolder = (ArtViewHolder) holder;
            File file = files.get(position);
            // An empty path gives null, which skips loading and only hides the progress bar.
            String imageUrl = file.getAbsolutePath() != null
                && file.getAbsolutePath().length() > 0 ?
                file.getAbsolutePath() : null;
            // Load Image
            if (imageUrl != null) {
                // Both callbacks only hide the progress bar, so it disappears whether the load
                // succeeds or fails.
                imageLoader.loadImage(artHolder.thumbView,
                    ImageUtils.normalizePath(imageUrl), new ImageLoadCallback() {
                        @Override
                        public boolean onLoadFailed() {
                            // Stop Progress View
                            artHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource) {
                            // Stop Progress View
                            artHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }, false);
            } else {
                artHolder.progressBar.setVisibility(View.GONE);
            }
            // The position is read at click time through getAdapterPosition rather than taken from
            // binding, so an item that moved after it was bound still reports its current file.
            // NO_POSITION means the item is being removed, and the click is dropped.
            artHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recycler item Click
                    if (itemClickListener != null && artHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(artHolder.getAdapterPosition(),
                            ImageUtils.normalizePath(files.get(artHolder.getAdapterPosition()).getAbsolutePath()));
                    }
                }
            });

            // Reports the item as checked, and returning true consumes the long press so no
            // ordinary click follows it.
            artHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemClickListener != null && artHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemChecked(artHolder.getAdapterPosition(), true);
                    }
                    return true;
                }
            });

        } else if (holder instanceof AddNewViewHolder) {
            final AddNewViewHolder addHolder = (AddNewViewHolder) holder;
            addHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recycler item Click
                    if (itemClickListener != null) {
                        // The add card reports its CardView with position 0 instead of a file
                        // path.
                        itemClickListener.onItemClick(addHolder.addCard, 0);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null add-card entries are counted too, so the count covers files and add cards alike.
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For a list [fileA, null], position 0 gives viewTypeArt and position 1 gives viewTypeAdd.
        if (files.get(position) == null) {
            return viewTypeAdd;
        } else {
            return viewTypeArt;
        }
    }

    final class AddNewViewHolder extends RecyclerView.ViewHolder {

        private CardView addCard;

        public AddNewViewHolder(View itemView) {
            super(itemView);
            addCard = (CardView) itemView.findViewById(R.id.btnAddNew);
        }
    }

    /**
     * Holds the thumbnail and progress bar found by id in the card layout; both ids must exist
     * there, or binding hits a null view.
     */
    public static final class ArtViewHolder extends RecyclerView.ViewHolder {

        EditorCallback imageOptions;
        private ImageView thumbView;
        private ProgressBar progressBar;
        public ArtViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.stickerThumb);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
