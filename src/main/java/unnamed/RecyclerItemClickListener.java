/*
 * Callback interface for row taps. Implementers must supply all four methods, even though each
 * adapter calls only the form that fits its row.
 */
package unnamed;

import android.view.View;

/**
 * Taps and long presses on a list row, reported by the list adapters. Each adapter calls the form
 * that fits its row: a card with its item, a row with a string value (such as a file path), a bare
 * view (such as the add-new card), or a checked state (a long press).
 */
public interface RecyclerItemClickListener {
    void onItemClick(int position, Object item);

    void onItemClick(int position, String value);

    void onItemClick(View view, int position);

    void onItemChecked(int position, Boolean isChecked);
}
