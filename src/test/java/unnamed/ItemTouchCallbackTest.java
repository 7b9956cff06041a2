/*
 * Checks that ItemTouchCallback hands a drag's move and its end to an ItemTouchAdapter, and that
 * it allows only vertical drags started from code. RecordingAdapter logs each call as text. The
 * test lays out a real RecyclerView so that view holders exist for positions 0 and 2, then drives
 * the callback's methods directly instead of going through an ItemTouchHelper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemTouchCallbackTest {

    /** A list that records what the callback hands it. */
    static class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {
        /**
         * Calls in the order they arrive, compared by the test as a single string through
         * List.toString.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            // Three rows, so both positions 0 and 2 get bound holders once the list is laid out at
            // 480 by 800.
            return 3;
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            events.add("moved " + fromPosition + "->" + toPosition);
        }

        @Override
        public void onItemRemoved(int position) {
            events.add("removed " + position);
        }

        @Override
        public void onItemClear() {
            events.add("clear");
        }
    }

    @Test
    public void dragHandsTheMoveAndItsEndToTheAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecordingAdapter adapter = new RecordingAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without measure and layout the list binds no rows, and findViewHolderForAdapterPosition
        // returns null for both positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(2);

        // onMove must return true and pass the adapter positions 0 and 2. clearView then adds one
        // clear, giving exactly two events.
        assertTrue(callback.onMove(list, first, last));
        callback.clearView(list, first);

        assertEquals("[moved 0->2, clear]", adapter.events.toString());
        // Rows move up and down only, on a drag that code starts, and are never swiped away.
        int flags = callback.getMovementFlags(list, first);
        // Movement flags keep drag directions in bits 16 to 23 and swipe directions in bits 8 to
        // 15. UP | DOWN is 1 | 2 = 3, so the drag byte must read 3 and the swipe byte 0.
        assertEquals(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                (flags >> 16) & 0xff);
        assertEquals(0, (flags >> 8) & 0xff);
        assertFalse(callback.isLongPressDragEnabled());
        assertFalse(callback.isItemViewSwipeEnabled());
    }
}
