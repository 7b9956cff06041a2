/*
 * Hosts the editor for portrait cards in a single fragment container. Activity results and back
 * presses are routed to that fragment, which is found by the tag it was added under, its class
 * name.
 */
package com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.funnymemecreator.R;

import unnamed.EditorFragment;

/**
 * Hosts EditorFragment for cards whose type equals AppConstants.DEFAULT_ORIENTATION. The "bundle"
 * extra from EditActivity becomes the fragment's arguments.
 */
public class EditorActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read before the state check, but only a fresh start uses it; a restored
        // fragment keeps its saved arguments.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);
        // After a rotation or process death the fragment manager has already restored the editor.
        if (savedInstanceState != null) {
            return;
        }
        EditorFragment editorFragmentObj = new EditorFragment();
        editorFragmentObj.setArguments(bundle);
        FragmentManager supportFragmentManagerObj = getSupportFragmentManager();
        FragmentTransaction transactionObj = supportFragmentManagerObj.beginTransaction();
        // Replacing with the class-name tag is what findFragmentByTag relies on in both methods
        // below.
        transactionObj.replace(R.id.layoutFHostFragment, editorFragmentObj, editorFragmentObj.getClass().getName());
        transactionObj.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager supportFragmentManagerObj = getSupportFragmentManager();
        EditorFragment editorFragmentObj = (EditorFragment) supportFragmentManagerObj.findFragmentByTag(EditorFragment.class.getName());
        if (editorFragmentObj != null) {
            // Forwarded by hand so the fragment sees results delivered to this activity.
            editorFragmentObj.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity by itself. The fragment's
        // handleBackPress decides, and when no fragment is found back does nothing.
        FragmentManager supportFragmentManagerObj = getSupportFragmentManager();
        EditorFragment editorFragmentObj = (EditorFragment) supportFragmentManagerObj.findFragmentByTag(EditorFragment.class.getName());
        if (editorFragmentObj != null) {
            editorFragmentObj.handleBackPress();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
