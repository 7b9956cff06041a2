/*
 * Mixes process-wide statics, the theme and the launching activity, with per-launch instance
 * settings. Constructing any instance overwrites the static activity, so the most recently built
 * provider decides it for every reader. getToolbarTheme just returns the static theme, which stays
 * null until some caller assigns it.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * The photo picker's launch settings. Each instance field becomes an intent extra of the picker;
 * the picker is started from the static activity, or from fragment when there is none.
 */
public class ThemeProvider {
    public static ToolbarTheme theme;
    public static Activity activity;

    public int minCount;
    public int maxCount;
    public int rowCount;
    public int mode;
    public ArrayList<String> selected;
    public boolean showCamera;
    public int customPickTextRes;
    public FileChooseInterceptor fileChooseInterceptor;
    public CardJson selectedJson;
    public int reEditId;
    public Fragment fragment;

    public ThemeProvider(Activity activity) {
        ThemeProvider.activity = activity;
    }

    public static ToolbarTheme getToolbarTheme() {
        return theme;
    }
}
