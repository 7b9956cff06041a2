/*
 * Gives the photo picker screen its layout inside onCreate, so subclasses can look up views right
 * after calling super.onCreate.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.funnymemecreator.R;

/**
 * Base of the photo picker: sets its layout, so the subclass finds its views right after
 * super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
    }
}
