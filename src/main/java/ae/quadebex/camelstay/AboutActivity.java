/*
 * Shows the installed version after a localized label. The back view and the system back key both
 * go through onBackPressed, so either way the screen closes with the same slide animation.
 */
package ae.quadebex.camelstay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About the app and its version, opened from the drawer.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super has started the finish, so it replaces the default closing animation.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
