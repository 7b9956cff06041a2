/*
 * A screen that BaseFragmentActivity can receive inside an Intent. It adds a toolbar-title helper
 * on top of BaseFragment.
 */
package unnamed;

import java.io.Serializable;

/**
 * A screen handed to BaseFragmentActivity inside an Intent, so it travels Serializable: its
 * subclasses keep views and helpers in fields that are null until it is shown, or transient.
 */
public class BaseTabFragment extends BaseFragment implements Serializable {

    /** Titles the toolbar of the activity it is shown in. */
    protected void setToolbarTitle(String title) {
        // baseActivity is set in onAttach, so calling this before the fragment is attached throws
        // NullPointerException.
        baseActivity.setTitle(title);
    }
}
