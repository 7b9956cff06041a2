package com.ui.fragment.sticker.new_ui;

/**
 * The sticker grid for landscape cards; the manifest locks it to landscape.
 */
public class StickerActivityLandscape extends StickerActivityPortrait {
}
