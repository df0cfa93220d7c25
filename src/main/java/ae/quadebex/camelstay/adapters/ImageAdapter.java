/*
 * Pages through a list of image URLs in a ViewPager, loading each into an item_slider_large page
 * with Picasso, which shows a placeholder until the download finishes. Each page view serves as
 * its own key object. A tap reports the page position to the listener given through
 * setOnItemClickListener.
 */
package ae.quadebex.camelstay.adapters;

import ae.quadebex.camelstay.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends PagerAdapter {

    Context context;
     OnItemClickListener onItemClickListener;
    private List<String> images;

    public ImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_slider_large, container, false);
        ImageView imageView = view.findViewById(R.id.iv_image);
        // The page is added to the container before it is returned, as PagerAdapter expects of
        // instantiateItem, and destroyItem removes it again.
        container.addView(view);
        Picasso.get().load(images.get(position)).placeholder(R.drawable.placeholder).into(imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one the page was created for, and the listener must be set
                // before any page is tapped.
                onItemClickListener.onItemClick(position);
            }
        });
        return view;

    }



    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
         void onItemClick(int position);
     }
}
