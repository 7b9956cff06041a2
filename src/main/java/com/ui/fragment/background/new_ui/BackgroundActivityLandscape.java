package com.ui.fragment.background.new_ui;

/**
 * The background grid for landscape cards; the manifest locks it to landscape.
 */
public class BackgroundActivityLandscape extends BackgroundActivityPortrait {
}
