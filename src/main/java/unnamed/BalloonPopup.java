/*
 * Shows a one-shot hint popup attached to an anchor view. Callers set the Builder's public fields,
 * then call show. show inflates the balloon, measures it, and posts the actual display to the
 * anchor's queue. A tap on the balloon, or on the outside when cancelable, dismisses it, and then
 * onDismissListener runs.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.funnymemecreator.R;

/**
 * A hint balloon next to a view: below it for Gravity.BOTTOM, above it otherwise. A tap on the
 * balloon closes it; a cancelable one also closes on a tap outside.
 */
public final class BalloonPopup {

    private BalloonPopup() {
    }

    /**
     * Fields are read only when show runs, so they must be set before that call; a null message
     * shows empty text.
     */
    public static class Builder {
        public boolean showArrow;
        public boolean cancelable;
        public float offsetDp;
        public int gravity;
        public OnDismissListener onDismissListener;
        public String message;
        private final View anchor;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public void show() {
            // Every gravity other than Gravity.BOTTOM places the balloon above the anchor.
            boolean below = gravity == Gravity.BOTTOM;
            View content = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_balloon, null);
            ((TextView) content.findViewById(R.id.balloonMessage)).setText(message);
            // The arrow points at the anchor: above the message when the balloon is below it.
            content.findViewById(below ? R.id.balloonArrowTop : R.id.balloonArrowBottom).setVisibility(showArrow ? View.VISIBLE : View.GONE);
            final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside taps reach a popup only when it has a background (before Android 6).
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // false keeps outside taps from dismissing, leaving a tap on the balloon as the only
            // way to close it.
            popup.setOutsideTouchable(cancelable);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                }
            });
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            // Measured before showing because placing the balloon above the anchor needs its
            // height.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            final int height = content.getMeasuredHeight();
            // Converts dp to pixels: offsetDp 8 at density 2.0 gives 16 px.
            final int offset = (int) (offsetDp * anchor.getResources().getDisplayMetrics().density);
            // Posted, so a balloon asked for before the anchor is laid out waits for its window.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    // An anchor no longer in a window shows nothing; the dismiss listener then
                    // never fires.
                    if (anchor.getWindowToken() != null) {
                        // showAsDropDown starts at the anchor's bottom edge. To go above, it lifts
                        // the balloon by the anchor height plus its own height plus the offset.
                        // For example, with an anchor of 100 px, a balloon of 60 px and an offset
                        // of 16, the shift is -176, and the balloon ends 16 px above the anchor's
                        // top.
                        popup.showAsDropDown(anchor, 0, below ? offset : -(anchor.getHeight() + height + offset));
                    }
                }
            });
        }
    }
}
