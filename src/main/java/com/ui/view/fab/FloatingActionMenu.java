package com.ui.view.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons opened and closed by the last one, the menu button. The
 * other buttons show only while the menu is open.
 */
public class FloatingActionMenu extends LinearLayout {
    /**
     * The button that opens and closes the menu: the last child of the layout.
     */
    public View menuButton;
    public boolean opened = false;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuButton = getChildAt(getChildCount() - 1);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    /**
     * Opens a closed menu and closes an open one; opened tells the new state at once. With
     * animate the buttons fade in as they appear.
     */
    public void toggle(boolean animate) {
        opened = !opened;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View item = getChildAt(i);
            item.setVisibility(opened ? VISIBLE : GONE);
            if (animate && opened) {
                item.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            }
        }
    }
}
