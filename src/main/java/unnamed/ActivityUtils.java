/*
 * Static helpers that hand work from a screen to other apps through intents: a liveness check for
 * the activity, sending a picture or link, opening the store page and starting a mail. Each helper
 * builds one intent and starts it from the given activity, so that activity must still be live
 * when it is called; isValidActivity is the check for that.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.funnymemecreator.R;

import java.io.File;

/**
 * What the screens do with the activity they run in: check that it is still alive, share a
 * picture, open the store page, write a feedback mail.
 */
public final class ActivityUtils {

    /**
     * Private, so the class, which holds only static helpers, is never instantiated.
     */
    private ActivityUtils() {
    }

    /** Whether the activity is there and neither finishing nor destroyed. */
    public static boolean isValidActivity(Activity activity) {
        // isDestroyed exists only from API 17, so older releases rely on isFinishing alone.
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * Shares the picture at the path (plain or file://) with the app of packageName, or through
     * the chooser when packageName is empty. A picture on the server is shared as its link.
     */
    public static void shareImage(Activity activity, String path, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, path);
        } else {
            File file = new File(path.replace("file://", ""));
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this flag the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // packageName must not be null; an empty one lets the user pick the app.
        if (packageName.isEmpty()) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        } else {
            intent.setPackage(packageName);
            activity.startActivity(intent);
        }
    }

    /** Opens the app's page in the store app, or in the browser without one. */
    public static void rateApp(Activity activity, String packageName) {
        // Only a store app handles the market scheme, so when none is installed startActivity
        // throws and the web page opens instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Opens a mail to the address with the feedback and the rating given. */
    public static void sendFeedback(Activity activity, String email, String subject, String body, float rating) {
        // ACTION_SENDTO with a mailto URI limits the targets to mail apps; body "Nice" with rating
        // 4.5 gives "Nice\n\nRating: 4.5".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body + "\n\nRating: " + rating);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** A colour string Color.parseColor reads: "#" is put in front when it is missing. */
    public static String formatColor(String color) {
        // Trimming first turns " fff " into "#fff"; a value already starting with "#" is only
        // trimmed.
        String trimmed = color.trim();
        return trimmed.startsWith("#") ? trimmed : "#" + trimmed;
    }
}
