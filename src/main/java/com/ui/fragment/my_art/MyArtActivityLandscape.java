package com.ui.fragment.my_art;

/**
 * The my-art screen for landscape cards; the manifest locks it to landscape.
 */
public class MyArtActivityLandscape extends MyArtActivityPortrait {
}
