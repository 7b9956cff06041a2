/*
 * Builds the sign-up screen's purchase flow in two steps. onCreateView inflates the layout and
 * looks up the button and the status label. onViewCreated then creates a BillingHelper, starts its
 * setup and wires the button to a purchase of the ad-free product. The button's enabled state
 * follows the setup result, and the label reports how each attempt ended. onDestroyView disposes
 * the helper, so each view gets its own helper, created only after the views its callbacks touch
 * exist.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.funnymemecreator.R;

/**
 * The sign-up screen: offers the ad-free purchase, which also unlocks the paid cards. The purchase
 * goes through BillingHelper to the store; a completed one is announced by the store's
 * PURCHASES_UPDATED broadcast, whose inventory query on the main screen makes the app ad-free.
 * The screen says how the purchase ended.
 */
public class SignupFragment extends BaseTabFragment {
    /**
     * Lives from onViewCreated to onDestroyView; a new one is made for every new view of this
     * fragment.
     */
    private transient BillingHelper billingHelper;
    private transient Button purchaseButton;
    private transient TextView statusText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once per fragment instance, not again when the view is rebuilt.
        setToolbarTitle(getString(R.string.signup_title));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        purchaseButton = view.findViewById(R.id.btnPurchase);
        statusText = view.findViewById(R.id.txtPurchaseStatus);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here and not in onCreate, so the setup and purchase callbacks find
        // purchaseButton and statusText already assigned.
        billingHelper = new BillingHelper(baseActivity, getString(R.string.PaymentKey));
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // Until setup reports, the button keeps the state the layout gives it; a failed
                // setup disables it.
                purchaseButton.setEnabled(result.isSuccess());
            }
        });
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The product id comes from a string resource; the callback reports only
                    // success or not, and the label shows which.
                    billingHelper.purchaseProduct(getString(R.string.PURCHASE_ID_AD_FREE), new BillingHelper.BillingCallback() {
                        @Override
                        public void onPurchaseProductFinished(boolean success, Purchase purchaseInfo) {
                            statusText.setText(success ? R.string.purchase_done : R.string.purchase_not_paid);
                        }
                    });
                } catch (BillingHelper.BillingException e) {
                    // purchaseProduct threw instead of starting, so the label shows the busy text
                    // rather than a result.
                    statusText.setText(R.string.purchase_busy);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the creation in onViewCreated; the next view makes a fresh helper.
        billingHelper.dispose();
    }
}
