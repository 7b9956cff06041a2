/*
 * Shows a rating prompt built from a Builder's public fields and passes the user's choice to the
 * builder's listeners. onCreate reads every field and resolves the colour resource ids, so the
 * builder must be filled before the dialog is first shown. A rating change first notifies the
 * rating listener. It then either hands the dialog to the rate listener or swaps the rating
 * buttons for the feedback form. All four buttons share one click handler, which tells them apart
 * by view id.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.funnymemecreator.R;

/**
 * Asks the user to rate the app. A rating of at least RATE_THRESHOLD stars goes to the rate
 * listener, a lower one opens the feedback form, whose submit hands the text to the submit
 * listener. "Not Now" closes the dialog and "Never" goes to the never listener. The builder's
 * colours are colour resource ids.
 */
public final class FeedbackDialog extends Dialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    /**
     * With the threshold at 4, a rating of 3.5 opens the feedback form, while 4 or 5 goes to the
     * rate listener.
     */
    static final float RATE_THRESHOLD = 4f;
    /**
     * The builder is held by reference, so field changes made before the first show still reach
     * onCreate.
     */
    private final Builder builder;
    private View ratingButtons, feedbackForm;
    private EditText feedbackText;

    public FeedbackDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);
        ((ImageView) findViewById(R.id.imgFeedbackIcon)).setImageDrawable(builder.icon);
        TextView title = findViewById(R.id.txtFeedbackTitle);
        title.setText(builder.title);
        // ContextCompat.getColor throws for an id that is not a colour resource, so every colour
        // field must hold a valid one.
        title.setTextColor(color(builder.titleColor));
        RatingBar ratingBar = findViewById(R.id.ratingFeedback);
        // The default rating is set before the listener is attached, so it triggers neither the
        // rate listener nor the form.
        ratingBar.setRating(builder.defaultRating);
        ratingBar.setOnRatingBarChangeListener(this);
        ratingButtons = findViewById(R.id.layRatingButtons);
        feedbackForm = findViewById(R.id.layFeedbackForm);
        TextView submitTitle = findViewById(R.id.txtFeedbackFormTitle);
        submitTitle.setText(builder.submitTitle);
        submitTitle.setTextColor(color(builder.textColor));
        feedbackText = findViewById(R.id.edtFeedback);
        feedbackText.setHint(builder.hint);
        feedbackText.setTextColor(color(builder.textColor));
        setButton(R.id.btnFeedbackNotNow, builder.notNowText, builder.primaryColor);
        setButton(R.id.btnFeedbackNever, builder.neverText, builder.secondaryColor);
        setButton(R.id.btnFeedbackSubmit, builder.submitText, builder.buttonColor);
        setButton(R.id.btnFeedbackCancel, builder.cancelText, builder.buttonColor);
    }

    /**
     * Every button gets this dialog as its click listener, so onClick tells them apart by id.
     */
    private void setButton(int id, String text, int colorRes) {
        TextView button = findViewById(id);
        button.setText(text);
        button.setTextColor(color(colorRes));
        button.setOnClickListener(this);
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The rating listener hears every change, including ratings below the threshold, before
        // the branch below runs.
        if (builder.onRatingChangedListener != null) {
            builder.onRatingChangedListener.onRatingChanged(rating);
        }
        // The dialog stays open here, and the rate listener receives the dialog so that it can
        // close it.
        if (rating >= RATE_THRESHOLD) {
            if (builder.onRateClickListener != null) {
                builder.onRateClickListener.onRateClick(this);
            }
        } else {
            // Nothing shows the rating buttons again, so once the form appears it stays until the
            // dialog closes.
            ratingButtons.setVisibility(View.GONE);
            feedbackForm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFeedbackNever:
                // The Never button does not dismiss the dialog here; the listener receives the
                // dialog to close it.
                if (builder.onNeverClickListener != null) {
                    builder.onNeverClickListener.onNeverClick(this);
                }
                break;
            case R.id.btnFeedbackSubmit:
                if (builder.onSubmitListener != null) {
                    // Empty text is passed as well, and the dialog closes whether or not a
                    // listener is set.
                    builder.onSubmitListener.onSubmit(feedbackText.getText().toString());
                }
                dismiss();
                break;
            default:
                // Not Now and Cancel
                dismiss();
        }
    }

    /**
     * Settings are public fields set directly and nothing checks them: unset strings stay null and
     * unset colours stay 0.
     */
    public static class Builder {
        public Context context;
        public Drawable icon;
        public float defaultRating;
        public String title, notNowText, neverText, submitTitle, hint, submitText, cancelText, storeUrl;
        public int titleColor, primaryColor, secondaryColor, textColor, buttonColor;
        public OnRateClickListener onRateClickListener;
        public OnNeverClickListener onNeverClickListener;
        public OnRatingChangedListener onRatingChangedListener;
        public OnSubmitListener onSubmitListener;

        public Builder(Context context) {
            this.context = context;
        }

        public interface OnRateClickListener {
            void onRateClick(FeedbackDialog dialog);
        }

        public interface OnNeverClickListener {
            void onNeverClick(FeedbackDialog dialog);
        }

        public interface OnRatingChangedListener {
            void onRatingChanged(float rating);
        }

        public interface OnSubmitListener {
            void onSubmit(String feedback);
        }
    }
}
