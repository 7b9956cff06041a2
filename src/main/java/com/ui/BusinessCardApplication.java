package com.ui;

import android.app.Application;

import unnamed.ApiUrls;
import unnamed.BillingManager;
import unnamed.CatalogSyncManager;

/**
 * The application: reads the server setting, opens the preferences and starts the catalog sync.
 */
public class BusinessCardApplication extends Application {
    /** Start of the file name of every saved card image, before its time stamp. */
    public static final String FILE_NAME_PREFIX = "BusinessCard_";
    /** Folder of the saved card images. */
    public static final String IMAGE_FOLDER = "BusinessCard";
    /** Folder of the cropped and erased sticker images. */
    public static final String STICKER_IMAGES_DIR = "Stickers";
    /** Folder of the images of offline cards. */
    public static final String offlineFolderName = "offline";

    @Override
    public void onCreate() {
        super.onCreate();
        ApiUrls.load();
        BillingManager.init(this);
        new CatalogSyncManager(this).startSyncStep(1);
    }
}
