/*
 * Base of the screens' fragments. It keeps the host activity from onAttach and manages a single
 * reusable, non-cancelable progress dialog through showProgressBar and hideProgressBar.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * The screens' fragments: the activity they run in, and one modal progress.
 */
public class BaseFragment extends Fragment {
    protected AppCompatActivity baseActivity;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or attaching throws ClassCastException.
        baseActivity = (AppCompatActivity) context;
    }

    protected void showProgressBar() {
        showProgressBar(null);
    }

    /** Shows the modal progress with the message (none when null), or updates the one shown. */
    protected void showProgressBar(String message) {
        // Shows nothing when ActivityUtils.isValidActivity rejects the host.
        if (!ActivityUtils.isValidActivity(baseActivity)) {
            return;
        }
        // Created once and reused, so repeated calls only change the message of the one dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(baseActivity);
            // Non-cancelable, so only hideProgressBar closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgressBar() {
        // Safe to call when nothing was ever shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
