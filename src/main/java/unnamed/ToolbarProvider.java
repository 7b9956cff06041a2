package unnamed;

import android.os.Bundle;

/**
 * A fragment shown under the toolbar of BaseFragmentActivity, which may build the fragment to show
 * from the activity's extras.
 */
public interface ToolbarProvider {

    /** The fragment to show for these extras, or null to show this one. */
    BaseTabFragment createFragment(Bundle bundle);
}
