/*
 * Opens the signup screen the way the other screens do, with a SignupFragment passed as a
 * serializable extra to BaseFragmentActivity. It then taps purchase and checks that an unpaid
 * answer shows the not-paid text and leaves isAdFree false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.funnymemecreator.R;
import com.ui.activity.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignupFragmentTest {

    @Test
    public void purchaseAnsweredUnpaidLeavesTheAppWithAds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SignupFragment());
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        // This idle lets the fragment attach before its button is looked up. The idle after the
        // click runs whatever the click posted before the status text is read.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btnPurchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.purchase_not_paid), ((TextView) activity.findViewById(R.id.txtPurchaseStatus)).getText().toString());
        assertFalse(BillingManager.getInstance().isAdFree());
    }
}
