/*
 * Callbacks a list adapter gets when items are moved, removed or released.
 */
package unnamed;

public interface ItemTouchAdapter {
    void onItemMoved(int fromPosition, int toPosition);

    void onItemRemoved(int position);

    void onItemClear();
}
