/*
 * Feeds a ListView from parallel arrays of names and flag drawable ids, one row per name. getView
 * inflates item_country_popup anew on each call without reusing the recycled view, puts the name
 * into the label's hint, and shows the flag only when isCountry is true.
 */
package ae.quadebex.camelstay.adapters;

import ae.quadebex.camelstay.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomFlagAdapter extends BaseAdapter {
    private Context context;
    private String[] countryNames;
    private int[] countryFlag;
    private Boolean isCountry;

    public CustomFlagAdapter(Context context, String[] countryNames, int[] countryFlag, Boolean isCountry) {
        this.context = context;
        this.countryNames = countryNames;
        this.countryFlag = countryFlag;
        this.isCountry = isCountry;
    }

    @Override
    public int getCount() {
        return countryNames.length;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        // The id is simply the row position.
        return id;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflter = LayoutInflater.from(context);
        view = inflter.inflate(R.layout.item_country_popup, null);
        TextView contryText = view.findViewById(R.id.tv_title);
        ImageView flagImg = view.findViewById(R.id.iv_image);
        contryText.setHint(countryNames[i]);
        // Without flags the image is INVISIBLE rather than GONE, so it still keeps its space in
        // the row.
        flagImg.setVisibility(View.INVISIBLE);
        if (isCountry) {
            // With flags on, countryFlag must have an entry for every index of countryNames.
            flagImg.setImageResource(countryFlag[i]);
            flagImg.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
