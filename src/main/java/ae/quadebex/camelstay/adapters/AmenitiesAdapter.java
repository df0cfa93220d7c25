/*
 * Binds a list of AmenityData into item_amenities rows for a RecyclerView, showing each entry's
 * title, icon resource and a count badge. The adapter reads the list it was given directly, so
 * changes to that list show only after the caller notifies the adapter.
 */
package ae.quadebex.camelstay.adapters;

import ae.quadebex.camelstay.R;
import ae.quadebex.camelstay.models.AmenityData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.ViewHolder> {
    private Context context;
    private ArrayList<AmenityData> amenities;

    public AmenitiesAdapter(Context context, ArrayList<AmenityData> amenities) {
        this.context = context;
        this.amenities = amenities;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_amenities, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AmenityData amenityData = amenities.get(position);
        holder.tv_title.setText(amenityData.getTitle());
        holder.iv_icon.setImageResource(amenityData.getImage());
        // The badge is hidden for a count of zero or less, e.g. 0 hides it and 3 shows "3".
        holder.tv_count.setVisibility(amenityData.getCount() > 0 ? View.VISIBLE : View.GONE);
        // Appending "" turns the int into text; passing the int alone would call setText(int),
        // which treats it as a string resource id.
        holder.tv_count.setText(amenityData.getCount() + "");
    }

    @Override
    public int getItemCount() {
        return amenities.size();
    }

    /**
     * Looks up the three child views once for each inflated row so binding does not search the
     * hierarchy again.
     */
    class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_count, tv_title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
