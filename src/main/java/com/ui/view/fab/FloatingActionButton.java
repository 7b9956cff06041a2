package com.ui.view.fab;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A round button of the share menu. The colour given as android:background in the layout becomes
 * the fill of the circle.
 */
public class FloatingActionButton extends AppCompatButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(((ColorDrawable) getBackground()).getColor());
            ViewCompat.setBackground(this, circle);
        }
    }
}
