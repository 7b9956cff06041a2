package com.ui.user_guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.funnymemecreator.R;

import unnamed.BillingManager;

/**
 * The editor's first-run guide. Closing it clears "is_first_time", so the editor opens it only
 * once.
 */
public class UserGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        findViewById(R.id.btnGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        BillingManager.getInstance().editor.putBoolean("is_first_time", false).commit();
        super.finish();
    }
}
