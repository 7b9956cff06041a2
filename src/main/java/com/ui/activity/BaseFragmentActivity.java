package com.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.funnymemecreator.R;

import unnamed.BaseTabFragment;
import unnamed.ToolbarProvider;

/**
 * Shows the fragment handed in under "EXTRA_FRAGMENT_SIGNUP" below a toolbar that the fragment
 * titles; the toolbar's back arrow and the back key close it.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a restart the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            Fragment fragment = (Fragment) getIntent().getSerializableExtra("EXTRA_FRAGMENT_SIGNUP");
            if (fragment instanceof ToolbarProvider) {
                BaseTabFragment created = ((ToolbarProvider) fragment).createFragment(getIntent().getExtras());
                if (created != null) {
                    fragment = created;
                }
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutFHostFragment, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
