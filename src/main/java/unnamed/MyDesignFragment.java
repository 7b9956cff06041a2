/*
 * Lists the user's saved card designs, keeping only those whose sample image file exists on disk,
 * below a null slot at index 0. The list is reloaded from DesignDAO in onCreate, in onResume and
 * two seconds after every visibility-hint change, each time through setDesigns, which filters the
 * designs and refills the shared list. Tapping a design stores it in selectedDesign and calls
 * showAdAndEdit, which may show an interstitial whose close callback then calls openEditor.
 * Checking a design opens a bottom sheet whose print, share, delete, duplicate, preview and
 * re-edit actions all act on selectedDesign.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.print.PrintHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.funnymemecreator.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditActivity;
import com.ui.activity.FullScreenActivity;

import java.io.File;
import java.util.ArrayList;

public final class MyDesignFragment extends BaseFragment {

    /**
     * Copied from baseActivity in onAttach and used as the context for the loaders, DAOs, dialogs
     * and intents in this class.
     */
    Activity activity;
    RelativeLayout emptyView;
    ImageLoader imageLoader;
    /**
     * DesignListAdapter gets this same list object; index 0 holds null and real designs start at
     * index 1.
     */
    ArrayList<CardJson> designs = new ArrayList<>();
    DesignListAdapter adapter;
    int selectedPosition;
    /**
     * Assigned only at its declaration in this class, so every editor launch sends the default
     * orientation; the preview button computes its own local value.
     */
    private int orientation = AppConstants.DEFAULT_ORIENTATION;
    /**
     * The target of every bottom-sheet action and of openEditor; item taps and checks set it, and
     * it keeps that value until the next one.
     */
    CardJson selectedDesign;
    private RecyclerView recyclerView;
    DatabaseHelper databaseHelper;
    DesignDAO designDAO;
    private InterstitialAd interstitialAd;
    private AdLoader adLoader;
    /**
     * openEditor compares this with getIsOffline to choose the offline-editor path.
     */
    private final int offlineType = 1;
    private final int onlineType = 2;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = baseActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new GlideImageLoader(activity);
        adLoader = new AdLoader(activity);
        databaseHelper = new DatabaseHelper(activity);
        designDAO = new DesignDAO(activity);

        // This first load runs before any view exists: the adapter and emptyView are still null,
        // so setDesigns only fills the list.
        if (designDAO != null) {
            setDesigns(designDAO.getAllDesigns());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mydesign_img_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listAllImgByCat);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs 2000 ms later whether the hint is true or false; the null check covers calls made
        // before onCreate has built designDAO, and any error is only printed.
        new Handler().postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                try {
                    if (designDAO != null) {
                        setDesigns(designDAO.getAllDesigns());
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 2000);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up designs that were added or removed while another
        // screen was in front.
        try {
            if (designDAO != null) {
                setDesigns(designDAO.getAllDesigns());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new DesignListAdapter(activity, new GlideImageLoader(activity), designs);
        recyclerView.setAdapter(adapter);
        // There are four callbacks: a design tap opens the editor, a check opens the action sheet,
        // the view-based tap starts the sign-up screen and the string variant does nothing.
        adapter.itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                try {
                    // A null or non-CardJson object leaves the current selection unchanged and
                    // opens nothing.
                    if (object != null && object instanceof CardJson) {
                        CardJson design = (CardJson) object;
                        if (design != null) {
                            selectedDesign = design;

                            showAdAndEdit();

                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }


            @Override
            public void onItemClick(int position, String e) {
            }

            @Override
            public void onItemClick(View v, int position) {
                // Starts BaseFragmentActivity with a new SignupFragment placed in the intent
                // extras under EXTRA_FRAGMENT_SIGNUP.
                SignupFragment signUpFragment = new SignupFragment();
                Intent intent = new Intent(activity, BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", signUpFragment);
                startActivity(intent);
            }

            @Override
            public void onItemChecked(final int position, final Boolean isChecked) {
                //View  bottom sheet dialog

                try {
                    // Position 0 holds null and fails the last check, and an out-of-range index
                    // throws and is caught. In both cases selectedDesign keeps its earlier value
                    // while the sheet below still opens.
                    if (position != -1 && designs != null && designs.size() > 0 && designs.get(position) != null) {
                        selectedDesign = designs.get(position);
                        selectedPosition = position;
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

                // Inflated with no parent because the BottomSheetDialog becomes its container;
                // each button handler first dismisses the sheet.
                final View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_my_design, null);
                ImageView btnPrint = (ImageView) dialogView.findViewById(R.id.btnPrint);
                ImageView btnShare = (ImageView) dialogView.findViewById(R.id.btnShare);
                ImageView btnDelete = (ImageView) dialogView.findViewById(R.id.btnDelete);
                ImageView btnDuplicate = (ImageView) dialogView.findViewById(R.id.btnDuplicate);
                ImageView btnPreview = (ImageView) dialogView.findViewById(R.id.btnPreview);
                ImageView btnReEdit = (ImageView) dialogView.findViewById(R.id.btnReEdit);
                final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                dialog.setContentView(dialogView);
                dialog.show();

                btnReEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showAdAndEdit();
                    }
                });

                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            // Deletion happens only on the positive button. The row is found by
                            // the design's re-edit id, and the list is then rebuilt from the DAO
                            // rather than having one item removed locally.
                            final ConfirmDialog confirmDialog = ConfirmDialog.newInstance("Delete !!", "Are you sure you want to delete this card? ", "Yes", "No");
                            confirmDialog.setCallback(new DialogCallback() {
                                @Override
                                public void onDialogClick(int which) {
                                    if (which == Dialog.BUTTON_POSITIVE) {

                                        if (databaseHelper != null && designDAO != null) {
                                            long deletedRows = designDAO.deleteDesign(selectedDesign.getReEdit_Id().intValue());
                                            // A count of zero means no row matched that id, so a
                                            // Snackbar is shown on emptyView instead.
                                            if (deletedRows > 0) {
                                                if (designDAO != null) {
                                                    setDesigns(designDAO.getAllDesigns());
                                                }
                                            } else {
                                                Snackbar.make(emptyView, "Failed to delete this template. please try Again Later.", Snackbar.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Snackbar.make(emptyView, "Failed to delete this template. please try Again Later.", Snackbar.LENGTH_LONG).show();
                                        }


                                    }
                                }
                            });
                            if (ActivityUtils.isValidActivity(activity)) {
                                ConfirmDialog.showDialog(confirmDialog, activity);

                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                btnDuplicate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (designDAO != null) {
                            // The selected design is serialized to JSON and stored as a new row;
                            // addDesign returns the new id as text, e.g. "42" becomes id 42.
                            Gson gson = new Gson();
                            String json = gson.toJson(selectedDesign);
                            int id = Integer.parseInt(designDAO.addDesign(json));
                            if (id > 0) {
                                // The copy, read back from the stored JSON, gets the new id and is
                                // inserted at index 1, just after the null slot at index 0.
                                CardJson copy = gson.fromJson(json, CardJson.class);
                                copy.setReEdit_Id(id);
                                designs.add(1, copy);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                Snackbar.make(emptyView, "Failed to duplicate this template. please try Again Later.", Snackbar.LENGTH_LONG).show();
                            }

                        }
                    }
                });

                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // With no sample image, an empty path is passed on to resolveImagePath and
                        // shareImage.
                        String img_path = "";
                        if (selectedDesign != null && selectedDesign.getSampleImg() != null && selectedDesign.getSampleImg().length() > 0) {
                            img_path = selectedDesign.getSampleImg();
                        }
                        // The resolved path is shared with empty accompanying text.
                        img_path = ImageUtils.resolveImagePath(img_path);
                        ActivityUtils.shareImage(activity, img_path, "");
                    }
                });

                btnPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (imageLoader == null) {
                            imageLoader = new GlideImageLoader(activity);
                        }
                        String img_path = "";
                        if (selectedDesign != null && selectedDesign.getSampleImg() != null && selectedDesign.getSampleImg().length() > 0) {
                            img_path = selectedDesign.getSampleImg();
                        }
                        // Nothing happens when the design has no sample image; otherwise the image
                        // is loaded as a Bitmap at IMMEDIATE priority and printed from the target
                        // callback.
                        if (!img_path.isEmpty()) {
                            imageLoader.loadBitmap(ImageUtils.resolveImagePath(img_path),
                                    new ImageLoadCallback() {
                                        @Override
                                        public boolean onLoadFailed() {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource) {
                                            return false;
                                        }
                                    }, new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                            // PrintHelper fits the bitmap to the page and names
                                            // the job with the app name followed by _Print.
                                            Bitmap bitmap = (Bitmap) resource;
                                            if (bitmap != null) {
                                                PrintHelper printHelper = new PrintHelper(activity);
                                                printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                                                printHelper.printBitmap(getString(R.string.app_name) + "_Print", bitmap);
                                            }
                                        }
                                    }
                                    , Priority.IMMEDIATE);
                        }
                    }
                });

                btnPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String img_path = "";
                        if (selectedDesign != null && selectedDesign.getSampleImg() != null && selectedDesign.getSampleImg().length() > 0) {
                            img_path = selectedDesign.getSampleImg();
                        }
                        // 1 when the design is not wider than it is tall, else 0
                        int orientation = (selectedDesign != null && selectedDesign.getWidth() - selectedDesign.getHeight() <= 0.0F) ? 1 : 0;

                        // FullScreenActivity gets the raw sample path, unlike share and print,
                        // which first pass it through ImageUtils.resolveImagePath.
                        Intent intent = new Intent(activity, FullScreenActivity.class);
                        intent.putExtra("orientation", orientation);
                        intent.putExtra("img_path", img_path);
                        startActivity(intent);
                    }
                });
            }
        };
        //Adapter End

        if (designs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Ad-free users get no interstitial, so interstitialAd stays null and showAdAndEdit opens
        // the editor directly.
        if (!BillingManager.getInstance().isAdFree()) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
            loadInterstitialAd();

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The next ad is requested before the editor opens, so a later tap can show a
                    // loaded ad; this close callback is what opens the editor after an ad is
                    // shown.
                    loadInterstitialAd();
                    openEditor();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    final void loadInterstitialAd() {
        // Does nothing for ad-free users, whose interstitialAd is never created.
        if (interstitialAd != null) {
            interstitialAd.loadAd(adLoader.getAdRequest());
        }
    }

    /**
     * Opens the editor at once when the user is ad-free or when no ad is loaded yet, starting a
     * load for next time. When an ad is ready it is shown instead, and openEditor runs later from
     * onAdClosed rather than here.
     */
    public void showAdAndEdit() {
        if (BillingManager.getInstance().isAdFree()) {
            openEditor();
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                loadInterstitialAd();
                openEditor();
            }
        }
    }

    /**
     * Chooses the editor inputs from selectedDesign. isOffline 1 sends the full JSON with the
     * re-edit id or -1; an online design whose re-edit id is not -1 sends the JSON and that id;
     * any other design sends only its json id, with empty JSON and -1. For example, isOffline 2
     * with a null re-edit id takes the last path. Nothing opens when no design is selected.
     */
    public void openEditor() {
        if (selectedDesign != null) {
            if (selectedDesign.getIsOffline() == offlineType) {//offlineType design
                //type 1 for offline
                startEditActivity(1, 0, new Gson().toJson(selectedDesign, CardJson.class), selectedDesign.getSampleImg(),
                        (selectedDesign.getReEdit_Id() != null ? selectedDesign.getReEdit_Id() : -1));
            } else {
                if (selectedDesign.getReEdit_Id() != null && selectedDesign.getReEdit_Id() != -1) {//duplate design
                    startEditActivity(0, 0, new Gson().toJson(selectedDesign, CardJson.class), selectedDesign.getSampleImg(),
                            selectedDesign.getReEdit_Id());

                } else {//just adapter call normal
                    startEditActivity(0, selectedDesign.getJsonId(), "", selectedDesign.getSampleImg(), -1);
                }
            }
        }
    }


    /**
     * Launches EditActivity with these values plus the orientation field as extras, and only when
     * the activity passes isValidActivity.
     */
    private void startEditActivity(int isOffline, int jsonId, String json_obj, String sample_img, int reEdit_id) {
        if (ActivityUtils.isValidActivity(activity)) {
            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra("orientation", orientation);
            intent.putExtra("json_obj", json_obj);
            intent.putExtra("is_offline", isOffline);
            intent.putExtra("json_id", jsonId);
            intent.putExtra("sample_img", sample_img);
            intent.putExtra("re_edit_id", reEdit_id);
            startActivity(intent);
        }
    }

    private void setDesigns(ArrayList<CardJson> designs) {
        ArrayList<CardJson> updatedList = new ArrayList<>();
        for (CardJson item : designs) {
            if (item.getSampleImg() != null && !item.getSampleImg().isEmpty()) {
                String imgPath = item.getSampleImg();
                imgPath = imgPath.replace("file://", "");
                File file = new File(imgPath);
                if (file.exists()) {
                    updatedList.add(item);
                }
            }
        }
        // The field list is cleared and refilled in place, which keeps the same object the adapter
        // holds, and the null slot goes back in first.
        this.designs.clear();
        this.designs.add(null);

        this.designs.addAll(updatedList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            // Only the add-new card is left: the empty view shows under it.
            emptyView.setVisibility(this.designs.size() > 1 ? View.GONE : View.VISIBLE);
        }
    }

}
