/*
 * Shows one image full screen, loaded with Picasso from the URL passed in the "imageUrl" extra,
 * with a placeholder drawable shown while it loads.
 */
package ae.quadebex.camelstay;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class ImageViewerActivity extends AppCompatActivity {

    ImageView iv_image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_viewer);

     iv_image = findViewById(R.id.iv_image);

     Bundle bundle = getIntent().getExtras();
     // With no extras at all, no load starts and the view keeps its layout content.
     if(bundle!=null){
         String imageUrl = bundle.getString("imageUrl");
         Picasso.get().load(imageUrl).placeholder(R.drawable.placeholder).into(iv_image);
     }


    }

}
