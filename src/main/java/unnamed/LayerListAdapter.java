/*
 * Shows a list of Sticker objects as rows with a thumbnail, a lock toggle and a visibility toggle,
 * and edits that list in place when rows are reordered or removed. onBindViewHolder wires each
 * row's touch, long-click and button events to two listener fields: moveListener for drag starts
 * and order changes, and itemListener for lock and visibility flips. The ItemTouchAdapter methods
 * change the shared layers list, notify the RecyclerView and then forward the change to
 * moveListener, so whoever owns the list sees the new order.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.funnymemecreator.R;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for displaying the editor's sticker layers
 */
public final class LayerListAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {
    /**
     * onLongClick, onItemMoved and onItemClear skip this listener when it is null.
     */
    public LayerMoveListener moveListener;
    /**
     * Lock and visibility taps change nothing while this is null.
     */
    public LayerItemListener itemListener;
    /**
     * Held by reference, so reorders and removals made here change the caller's list.
     */
    List<Sticker> layers;

    public LayerListAdapter(List<Sticker> layers) {
        this.layers = layers;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layer_list, parent, false);
        return new LayerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final LayerViewHolder viewHolder = (LayerViewHolder) holder;
        final Sticker sticker = layers.get(position);

        // Shows a mutated copy with full alpha, so the thumbnail stays opaque even when the
        // sticker's own drawable is faded, and that drawable's alpha is left as it was.
        try {
            Drawable copy = null;
            Drawable stickerDrawable = sticker.getDrawable();
            if (stickerDrawable.getConstantState() != null)
                copy = stickerDrawable.getConstantState().newDrawable().mutate();

            if (copy != null)
                copy.setAlpha(255);

            // Falls back to the sticker's own drawable when it has no constant state to copy from.
            Drawable drawable = copy != null ? copy : sticker.getDrawable();
            viewHolder.stickerView.setImageDrawable(drawable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        viewHolder.layerThumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the press starts a drag, and returning false lets the view go on handling
                // the rest of the gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    moveListener.onDragStarted(viewHolder);
                }
                return false;
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                if (moveListener != null) {
                    moveListener.onDragStarted(viewHolder);
                }
                return false;
            }
        });

        // Both icons are set on every bind because holders are reused for other stickers.
        viewHolder.lockButton.setImageResource(sticker.locked ? R.drawable.ic_editor_lock : R.drawable.ic_editor_unlock);
        viewHolder.visibilityButton.setImageResource(sticker.visible ? R.drawable.ic_editor_eye_open : R.drawable.ic_editor_eye_close);

        viewHolder.lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // getAdapterPosition is NO_POSITION while the row is being removed or the data is
                // being refreshed, so taps in that window are ignored.
                if (itemListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Flips the flag on the Sticker itself and updates only this icon instead of
                    // rebinding the row.
                    sticker.locked = !sticker.locked;
                    viewHolder.lockButton.setImageResource(sticker.locked ? R.drawable.ic_editor_lock : R.drawable.ic_editor_unlock);
                    itemListener.onLockChanged(viewHolder.getAdapterPosition(), layers.get(viewHolder.getAdapterPosition()));
                }
            }
        });

        viewHolder.visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (itemListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    sticker.visible = !sticker.visible;
                    viewHolder.visibilityButton.setImageResource(sticker.visible ? R.drawable.ic_editor_eye_open : R.drawable.ic_editor_eye_close);
                    itemListener.onVisibilityChanged(viewHolder.getAdapterPosition(), layers.get(viewHolder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return layers == null ? 0 : layers.size();
    }

    @Override
    public final void onItemRemoved(int pos) {
        // The item leaves the shared list before the notify call, so the RecyclerView sees the new
        // size.
        layers.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        // Adjacent swaps move one item and shift those in between by one place. For example,
        // moving 1 to 3 on [A,B,C,D] gives [A,C,D,B], where a single swap of 1 and 3 would give
        // [A,D,C,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(layers, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(layers, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Runs for each step of a drag, after both the list and the view have been updated.
        if (moveListener != null) moveListener.onLayerMoved(fromPosition, toPosition);
    }

    @Override
    public final void onItemClear() {
        // Unlike onItemMoved, this passes on no positions, only a notice that the layers changed.
        if (moveListener != null) {
            moveListener.onLayersChanged();
        }
    }

    public interface LayerMoveListener {
        void onLayersChanged();

        void onLayerMoved(int fromPosition, int toPosition);

        void onDragStarted(RecyclerView.ViewHolder holder);
    }

    public interface LayerItemListener {
        void onLockChanged(int position, Sticker sticker);

        void onVisibilityChanged(int position, Sticker sticker);
    }

    /**
     * Holds the four image views of one row, looked up once in the inflated layout.
     */
    final class LayerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerView;
        ImageView layerThumb;
        ImageView lockButton;
        ImageView visibilityButton;

        public LayerViewHolder(View view) {
            super(view);
            stickerView = view.findViewById(R.id.stickerView);
            layerThumb = view.findViewById(R.id.btnLayerThumb);
            lockButton = view.findViewById(R.id.btnStickerLock);
            visibilityButton = view.findViewById(R.id.btnStickerVisible);
        }
    }
}
