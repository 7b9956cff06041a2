/*
 * Adds equal padding on all four sides of every grid cell, so neighbouring cells end up 2 dp apart
 * and the outer edges get 1 dp.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps a gap of 2 dp between the cells of the photo grid: 1 dp on each side of a cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rounds 1 dp to pixels: density 2.625 gives 3.125, which truncates to 3, and density 1
        // gives 1.
        int space = (int) (view.getResources().getDisplayMetrics().density + 0.5f);
        outRect.set(space, space, space, space);
    }
}
