package unnamed;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.funnymemecreator.R;
import com.ui.BusinessCardApplication;
import com.ui.eraser.EraserActivity;
import com.ui.view.sticker.StickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditorFragment extends BaseFragment implements View.OnClickListener, TextInputDialogFragment.ImagePickerCallback, EditorCallback {
	/**
	 * 1 adds the picked image as a new sticker and 2 replaces the current image.
	 */
	private int pickMode = 1;

	/**
	 * While this is true, every move, zoom, flip, rotate and reset command is refused.
	 */
	private boolean isLocked = false;
	private int pendingAction = 1;

	CardJson template;
	StickerView stickerView;
	int defaultColor = AppConstants.DEFAULT_COLOR;
	private String backgroundImagePath = "";
	private boolean edited = false;
	Sticker selectedSticker = null;
	private int textStickerType = 1;
	private int imageStickerType = 2;
	/**
	 * -1 means no sticker type is selected. Commands then go to the main stickerView.
	 */
	private int selectedType = -1;
	int idCounter = 0;
	private BackgroundState backgroundState = new BackgroundState();
	/**
	 * This field is static, so every EditorFragment instance shares the same value.
	 */
	public static float scaleFactor;
	public int scale = 1;
	private String cameraFilePath;

	private Activity activity;
	private LinearLayout bannerView;
	private ImageView backIcon;
	private ImageView redoIcon;

	private LinearLayoutCompat textToolbar;
	private LinearLayoutCompat stickerToolbar;

	private LinearLayoutCompat bottomBarRight;
	private LinearLayoutCompat backgroundToolbar;
	private LinearLayoutCompat backgroundMenuLayout;

	private ImageView backButton;
	private ImageView addTextIcon;
	private ImageView addImageIcon;
	private ImageView fontIcon;
	private ImageView backgroundImage;

	private ImageView captureButton;

	private ImageView overlayView;
	private ImageView lockIcon;
	private ImageView frameView;
	private ImageView backgroundView;
	private TextView snackbarAnchor;

	private boolean lockWarningShown = false;

	private RecyclerView panelList;
	private StickerView imageStickerView;
	private StickerView textStickerView;

	@Override
	public final void onEraserClick() {
		Sticker sticker = stickerView.getCurrentSticker();
		if (sticker instanceof DrawableSticker) {
			try {
				String img_path = sticker.imagePath;

				// A null or empty path does nothing, so no eraser screen opens.
				if (img_path != null && img_path.length() > 0) {
					new StringBuilder("OnEraserClick : path ").append(img_path);
					Intent in = new Intent(activity, EraserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("img_path", resolveImagePath(img_path));
					in.putExtras(bundle);
					// The eraser result comes back to this fragment with request code 1422.
					startActivityForResult(in, 1422);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onCropClick() {
		Sticker sticker = stickerView.getCurrentSticker();
		if (sticker instanceof DrawableSticker) {
			try {
				String img_path = sticker.imagePath;

				if (img_path != null && img_path.length() > 0) {
					new StringBuilder("OnCropClick : path ").append(img_path);
					// The resolved source path is kept in cameraFilePath before the crop screen
					// opens.
					cameraFilePath = resolveImagePath(img_path);
					try {
						// Each crop writes a new PNG named with the current time into the cache
						// dir. Output is capped at 1024x1024.
						UCrop uCrop = UCrop.of(Uri.parse(cameraFilePath),
								Uri.fromFile(new File(activity.getCacheDir(), "U_Crop_Image_" + System.currentTimeMillis() + ".png")))
								.withMaxResultSize(1024, 1024);

						UCrop.Options options = new UCrop.Options();
						options.setCompressionFormat(Bitmap.CompressFormat.PNG);
						options.setCompressionQuality(100);
						options.setHideBottomControls(false);
						options.setFreeStyleCropEnabled(true);
						options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorAccent));
						options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorAccent));
						options.setActiveWidgetColor(ContextCompat.getColor(activity, R.color.colorAccent));
						options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.color_app_font_secondary));
						// UCrop is started from the activity, so its result is delivered to the
						// activity's onActivityResult, not to this fragment's.
						uCrop.withOptions(options).start(activity);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// Relative paths point either to the template's offline files or to the image server.
	private String resolveImagePath(String img_path) {
		if (img_path.startsWith("file://") || img_path.startsWith("http://") || img_path.startsWith("https://")) {
			return img_path;
		} else if (template.getIsOffline() == 1) {
			return ImageUtils.toFileUri(ImageUtils.getLocalPath(activity, img_path, BusinessCardApplication.offlineFolderName));
		} else {
			return AppConstants.IMAGE_BASE_URL + img_path;
		}
	}

	@Override
	public final void onBackgroundColorChanged(int i) {
		edited = true;
		// Clearing the image path in both places makes the colour take over. Otherwise a stored
		// background image would still be in effect.
		backgroundState.setBackgroundImage("");
		backgroundImagePath = "";
		// The mask drops the alpha byte and any sign bits, so only RGB is stored. For example
		// 0xFF336699 becomes "#336699", and a fully transparent 0x00FF0000 becomes "#FF0000".
		backgroundState.setBackgroundColor(String.format("#%06X", 0xffffff & i));
		backgroundView.setImageBitmap(null);
		backgroundView.setBackgroundColor(i);
		// No sticker goes with this change, because it affects the background only.
		recordChange(12, (Sticker) null);
	}

	@Override
	public final void onPickBackgroundColor() {
		showColorPicker(0);
	}

	@Override
	public final void onFontChanged(int id, String font_path, Typeface typeface) {

		// The global default is written before the selection is checked. Later text stickers pick
		// up this font even when no text sticker is selected now.
		StickerSettings.fontName = font_path;
		edited = true;
		try {
			Sticker sticker = textStickerView.getCurrentSticker();
			if (sticker != null && sticker instanceof TextSticker) {
				TextSticker textSticker = (TextSticker) sticker;
				textSticker.textPaint.setTypeface(typeface);
				textSticker.fontId = id;
				textSticker.fontName = font_path;


				((TextSticker) sticker).refreshText();
				textStickerView.postInvalidate();
				recordChange(11, sticker);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onTextColorChanged(int i) {
		// As with the font, the default text colour changes whether or not a text sticker is
		// selected.
		StickerSettings.textColor = i;
		edited = true;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setTextColor(i);
			textSticker.refreshText();
			textStickerView.postInvalidate();
			recordChange(11, sticker);
		}
	}

	@Override
	public final void onTextSizeChanged(float f) {
		StickerSettings.textSize = f;
		edited = true;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setTextSize((int) f);
			textSticker.refreshText();
			textStickerView.postInvalidate();
		}
	}

	@Override
	public final void onPickTextColor() {
		showColorPicker(1);
	}

	@Override
	public final void onShadowChanged(float f) {
		StickerSettings.shadowRadius = f;
		edited = true;
		StickerView textStickerView = this.textStickerView;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setShadow(f, Color.BLACK);
			textSticker.refreshText();
			textStickerView.postInvalidate();
		}
	}

	@Override
	public final void onTextAlignmentChanged(int i) {
		edited = true;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setAlignment(i);
			textSticker.refreshText();
			textStickerView.postInvalidate();
			recordChange(11, sticker);
		}
	}

	@Override
	public final void onLetterSpacingChanged(float f) {
		StickerSettings.letterSpacing = f;
		edited = true;
		StickerView textStickerView = this.textStickerView;
		Sticker sticker = textStickerView.getCurrentSticker();
		// Paint letter spacing exists only from API 21. On older devices the value is still stored
		// in StickerSettings, but no sticker changes.
		if (sticker != null && sticker instanceof TextSticker && Build.VERSION.SDK_INT >= 21) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setLetterSpacing(f);
			textSticker.refreshText();
			textStickerView.invalidate();
		}
	}

	@Override
	public final void onLineSpacingChanged(float f) {
		StickerSettings.lineSpacing = f;
		edited = true;
		StickerView textStickerView = this.textStickerView;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			textSticker.setLineSpacing(f);
			textSticker.refreshText();
			textStickerView.postInvalidate();
		}
	}

	@Override
	public final void onTextUpdated() {
		edited = true;
		StickerView textStickerView = this.textStickerView;
		Sticker sticker = textStickerView.getCurrentSticker();
		if (sticker != null && sticker instanceof TextSticker) {
			recordChange(11, sticker);
		}
	}

	@Override
	public final void onMoveLeft() {
		if (!isLocked) {
			lockWarningShown = false;

			// Commands go to the text or image view only when both the sticker's class and
			// selectedType agree. Every other case, including selectedType -1, falls through to
			// the main stickerView.
			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.moveLeft();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.moveLeft();
			} else {
				stickerView.moveLeft();
			}
		} else {
			// The lock message appears once per run of blocked actions. Any unlocked action clears
			// the flag, so the next blocked action shows it again.
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onMoveRight() {
		if (!isLocked) {
			lockWarningShown = false;


			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.moveRight();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.moveRight();
			} else {
				stickerView.moveRight();
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onMoveUp() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.moveUp();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.moveUp();
			} else {
				stickerView.moveUp();
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onMoveDown() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.moveDown();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.moveDown();
			} else {
				stickerView.moveDown();
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onZoomIn() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.zoomIn();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.zoomIn();
			} else {
				stickerView.zoomIn();
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onZoomOut() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.zoomOut();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.zoomOut();
			} else {
				stickerView.zoomOut();
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onFlip(boolean z) {
		if (!isLocked) {
			lockWarningShown = false;


			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.flip(z);
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.flip(z);
			} else {
				stickerView.flip(z);
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onRotateLeft() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.rotateLeft();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.rotateLeft();
			} else {
				stickerView.rotateLeft();
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onRotateRight() {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.rotateRight();
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.rotateRight();
			} else {
				stickerView.rotateRight();
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onRotate(float f) {
		if (!isLocked) {
			lockWarningShown = false;

			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.rotate(f);
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.rotate(f);
			} else {
				stickerView.rotate(f);
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	@Override
	public final void onResetPosition() {
		if (!isLocked) {
			lockWarningShown = false;

			// Each view records its reset under its own change code. The text branch uses 11, the
			// same code as the other text edits in this class.
			if (selectedSticker != null && selectedSticker instanceof TextSticker && selectedType == textStickerType) {
				textStickerView.resetPosition();
				recordChange(11, textStickerView.getCurrentSticker());
			} else if (selectedSticker != null && selectedSticker instanceof DrawableSticker && selectedType == imageStickerType) {
				imageStickerView.resetPosition();
				recordChange(3, imageStickerView.getCurrentSticker());
			} else {
				stickerView.resetPosition();
				recordChange(7, stickerView.getCurrentSticker());
			}
		} else {
			if (!lockWarningShown) {
				String msg = "Unlock your position";
					showMessage(msg);
				lockWarningShown = true;
			}
		}
	}

	private void showColorPicker(final int mode) {
		try {
			if (ActivityUtils.isActivityValid(activity)) {
				ColorPickerDialog mDialog = ColorPickerDialog.newInstance(activity, ColorPickerDialog.initialColor);
				// The listener is set before setupViews and show, so the first selection already
				// reaches it.
				mDialog.listener = new ColorPickerDialog.ColorPickerCallback() {

					@Override
					public final void onColorSelected(int i) {

						// Mode 0 edits the background, 1 the text colour and 2 the opacity. Other
						// modes close with no effect.
						switch (mode) {
							case 0:
								onBackgroundColorChanged(i);
								break;
							case 1:
								onTextColorChanged(i);
								break;
							case 2:
								onOpacityChanged(i);
								break;
						}

					}
				};
				mDialog.setupViews();
				mDialog.applyInitialColor();
				mDialog.show();
			}
		} catch (Throwable e) {e.printStackTrace();}
	}

	private void showFragment(Fragment fragment) {
		try {
			new StringBuilder("fragment -> ").append((fragment.getClass().getName()));

			if (ActivityUtils.isActivityValid(getActivity())) {
				// Popping first keeps at most one panel on the back stack before the new one
				// replaces the container. popBackStackImmediate runs synchronously, so the pop
				// finishes before the new transaction starts.
				popBackStackFragment();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				if (fragmentManager != null) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.setCustomAnimations(R.anim.bottom_to_top_enter_anim, R.anim.bottom_to_top_exit_anim);
					// The class name serves as both the back stack name and the fragment tag.
					ft.addToBackStack(fragment.getClass().getName());
					ft.replace(R.id.layoutTextFragment, fragment, fragment.getClass().getName());
					// This avoids IllegalStateException after onSaveInstanceState, but the
					// transaction may be lost if the activity is restored.
					ft.commitAllowingStateLoss();
					showBottomPanel();
				}
			}
		} catch (Throwable e) {e.printStackTrace();}
	}

	private void popBackStackFragment() {
		try {
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStackImmediate();
			} else {
				FragmentManager manager = getChildFragmentManager();
				new StringBuilder("Back Stack Entry Count : ").append(manager.getBackStackEntryCount());
			}
		} catch (Throwable e) {e.printStackTrace();}
	}

	private void checkPermissions() {
		List<String> neededPermissions = new ArrayList<>();
		addMissingPermission(neededPermissions, Manifest.permission.CAMERA);
		addMissingPermission(neededPermissions, Manifest.permission.READ_EXTERNAL_STORAGE);
		addMissingPermission(neededPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (neededPermissions.size() > 0) {
			// The request code 123 must match the check in onRequestPermissionsResult.
			requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), 123);
		} else {
			proceedAfterPermissions();
		}
	}

	private void proceedAfterPermissions() {
		// 1 opens the gallery, 2 asks for camera or gallery, and 3 exports. Any other value does
		// nothing.
		switch (pendingAction) {
			case 1:
				openGallery();
				break;
			case 2:
				showImageSourceDialog();
				break;
			case 3:
				exportCardImage();
				break;
		}
	}

	private boolean addMissingPermission(List<String> neededPermissions, String mPermission) {
		if (ContextCompat.checkSelfPermission(activity, mPermission) != PackageManager.PERMISSION_GRANTED) {
			neededPermissions.add(mPermission);
			return shouldShowRequestPermissionRationale(mPermission);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Other request codes are left to the base class.
		if (requestCode != 123) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Each entry starts at 0, which equals PERMISSION_GRANTED. A permission left out of the
		// request counts as granted, and checkPermissions only asks for the missing ones, so one
		// that was already held passes the check below.
		Map<String, Integer> mMap = new HashMap<>();
		mMap.put(Manifest.permission.CAMERA, 0);
		mMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
		mMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
		new StringBuilder("total permission: ").append(permissions.length);

		// grantResults is indexed in step with permissions. If the request is cancelled both
		// arrays are empty, the map keeps its zeros, and the pending action runs anyway.
		for (int i = 0; i < permissions.length; i++) {
			mMap.put(permissions[i], grantResults[i]);
		}

		if (mMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && mMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && mMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			proceedAfterPermissions();
		} else {
			Toast.makeText(activity, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
		}
	}

	private void showImageSourceDialog() {
		final ArrayList<String> list = new ArrayList<>();
		list.add("Capture Image");
		list.add("Choose Image");

		OptionsDialog mDialog = OptionsDialog.newInstance(list, "Camera Options:");
		mDialog.setCallback(new DialogCallback() {
			@Override
			public final void onItemSelected(int position) {
				// Position 0 is "Capture Image" and 1 is "Choose Image", in the same order as the
				// list above.
				switch (position) {
					case 0:
						openCamera();
						break;
					case 1:
						openGallery();
						break;
				}
			}
		});
		OptionsDialog.showDialog(mDialog, activity);
	}

	private void onImagePicked(String name) {
		String extension = ImageUtils.getExtension(name);
		// The comparison is case-sensitive, so only lowercase "jpg", "png" and "jpeg" extensions
		// get through.
		if (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg")) {

			if (name != null) {
				// 20971520 bytes is 20 * 1024 * 1024, i.e. 20 MiB. Files at exactly that size are
				// still accepted.
				long imageSize = 20971520;

				// File.length() returns 0 for a path that does not exist, so a missing file passes
				// this size check.
				if (new File(name).length() > imageSize) {
					Snackbar.make(snackbarAnchor, getString(R.string.err_img_too_large),
							Snackbar.LENGTH_LONG).show();
					ImageUtils.deleteFile(cameraFilePath);
					return;
				}
				// cameraFilePath is only updated once the file has passed both checks.
				cameraFilePath = name;
				edited = true;
				// pickMode 1 adds a new sticker to the main view and 2 replaces the current image.
				// Any other value records the edit but places nothing.
				switch (pickMode) {
					case 1:
						new StringBuilder("Add New Sticker to logoContainer").append(ImageUtils.toFileUri(name));
						addImageSticker(ImageUtils.toFileUri(name), stickerView, false);
						break;
					case 2:
						replaceImage(ImageUtils.toFileUri(name), false);
						break;
				}
			} else {
				Toast.makeText(activity, R.string.err_failed_to_pick_img, Toast.LENGTH_SHORT).show();
			}
		} else {
			Snackbar.make(snackbarAnchor, "Please select valid file", Snackbar.LENGTH_LONG).show();
		}
	}

	final class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected final String doInBackground(Bitmap... params) {
			// The file name has one-second resolution, so two saves in the same second produce the
			// same path.
			String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
			String imgPath = BusinessCardApplication.imageSavePath + timeStamp;
			return saveBitmapToFile(params[0], imgPath);
		}

		@Override
		protected final void onPostExecute(String imgPath) {
			super.onPostExecute(imgPath);
			// onPostExecute runs on the UI thread, so the progress view and the save state can be
			// touched here.
			hideProgress();
			resetSaveState();
			savedImagePath = imgPath;
			showSavedImage(imgPath);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			showSavingProgress(getString(R.string.save_image_msg));
		}
	}

	final class ExportImageTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected final String doInBackground(Bitmap... params) {
			String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
			String imgPath = BusinessCardApplication.imageSavePath + timeStamp;
			return writeBitmapToFile(params[0], imgPath);
		}

		@Override
		protected final void onPostExecute(String imgPath) {
			super.onPostExecute(imgPath);

			hideProgress();

			saveMasterJson("file://" + imgPath);

			// isSaving is cleared before resetEditor runs.
			isSaving = false;
			resetEditor();

		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			showExportProgress();
		}
	}
}
