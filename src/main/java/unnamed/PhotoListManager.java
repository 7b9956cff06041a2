/*
 * Grid adapter for the photo picker. It shows a list of photo paths and keeps the selection as a
 * list of paths in tap order. A tap on a selected photo always removes it; a tap on an unselected
 * one adds it only while fewer than maxCount are selected. Each accepted change calls onSelect or
 * onDeselect, then onCountChanged with the new size, and redraws that cell. setSelectedPaths
 * replaces the selection silently, so the caller must update any count display itself.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.funnymemecreator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker's grid: shows the album's photos and owns the selection, at most maxCount
 * photos. A tap on a photo selects it, a second tap deselects it; a tap beyond maxCount is
 * ignored.
 */
public class PhotoListManager extends RecyclerView.Adapter<PhotoListManager.PhotoHolder> {

    /**
     * Told of every change of the selection, with plain file paths.
     */
    public interface SelectionCallback {
        void onCountChanged(int count);

        void onSelect(String path);

        void onDeselect(String path);
    }

    private final ImageLoader imageLoader;
    private final SelectionCallback callback;
    private final int maxCount;
    private final int cellSize;
    /**
     * Final and refilled in place by setPhotos, which keeps its own copy of the given paths.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Copied on the way in and on the way out, so callers cannot change the selection without the
     * adapter knowing.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    PhotoListManager(ImageLoader imageLoader, SelectionCallback callback, int maxCount, int cellSize) {
        this.imageLoader = imageLoader;
        this.callback = callback;
        this.maxCount = maxCount;
        this.cellSize = cellSize;
    }

    void setPhotos(List<String> paths) {
        photos.clear();
        photos.addAll(paths);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        return new ArrayList<>(selectedPaths);
    }

    /**
     * Marks photos as selected without telling the callback.
     */
    public void setSelectedPaths(ArrayList<String> paths) {
        // No limit is checked here. If more than maxCount paths are passed, every tap on an
        // unselected photo is ignored until enough have been removed.
        selectedPaths = new ArrayList<>(paths);
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_picker, parent, false);
        // Fixes each cell's height at cellSize; the width comes from the layout and the layout
        // manager.
        view.getLayoutParams().height = cellSize;
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        final String path = photos.get(position);
        imageLoader.loadImage(holder.photoImage, path, new ImageLoadCallback<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource) {
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                return false;
            }
        });
        // Visibility is set on every bind because a recycled cell may still show the mark from its
        // previous photo.
        holder.selectedMark.setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns true only when the path was selected. Example with maxCount 3 and
                // three photos selected: tapping a selected photo deselects it and reports count
                // 2, while tapping an unselected photo returns early with no callback at all.
                if (selectedPaths.remove(path)) {
                    callback.onDeselect(path);
                } else if (selectedPaths.size() < maxCount) {
                    selectedPaths.add(path);
                    callback.onSelect(path);
                } else {
                    return;
                }
                callback.onCountChanged(selectedPaths.size());
                // Uses the holder's current position, not the position at bind time, because the
                // rows may have moved since then.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photoImage;
        final View selectedMark;

        PhotoHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.photoImage);
            selectedMark = itemView.findViewById(R.id.selectedMark);
        }
    }
}
