package unnamed;

import android.os.Parcelable;

/**
 * Handed to the photo picker by its caller (PARAM_FILE_CHOOSE_INTERCEPTOR) to decide whether the
 * picker may close with the current selection.
 */
public interface FileChooseInterceptor extends Parcelable {

    /**
     * False keeps the picker open.
     */
    boolean canProceed();
}
