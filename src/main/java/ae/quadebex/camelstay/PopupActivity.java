/*
 * Displays a title and a message passed as intent extras, and closes when the close view is
 * tapped, returning to the screen that started it.
 */
package ae.quadebex.camelstay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the "title" and "data" extras, such as a camp's policies or penalties, until closed.
 */
public class PopupActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_message = findViewById(R.id.tv_message);
        // An absent extra gives null here, and TextView shows null as empty text, so the popup
        // still opens.
        tv_title.setText(getIntent().getStringExtra("title"));
        tv_message.setText(getIntent().getStringExtra("data"));
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
