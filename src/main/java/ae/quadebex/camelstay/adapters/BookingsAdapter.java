/*
 * Shows one RecyclerView list that mixes section headings and bookings, with the caller filling
 * the list with String titles and Bookings.BookingsItem objects in display order. getItemViewType
 * picks the row kind from each element's class and, for bookings, from isUpComing.
 * onCreateViewHolder inflates a heading or booking row, and onBindViewHolder casts the element
 * back to match. Taps on a booking row, its call label or its direction label are reported by
 * position to the listener set through setOnItemClickListener.
 */
package ae.quadebex.camelstay.adapters;

import ae.quadebex.camelstay.R;
import ae.quadebex.camelstay.models.Bookings;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class BookingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    OnItemClickListener onItemClickListener;
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_UPCOMING = 1;
    private static final int VIEW_TYPE_HISTORY = 2;
    private Context context;
    /**
     * Every element must be a String heading or a Bookings.BookingsItem, since anything that is
     * not a BookingsItem is bound as a String.
     */
    private ArrayList<Object> bookings;


    public BookingsAdapter(Context context,ArrayList<Object> bookings) {
        this.context=context;
        this.bookings = bookings;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Upcoming and past bookings share the same layout and holder; the two view types only
        // keep them in separate recycling pools.
        if(viewType==VIEW_TYPE_UPCOMING){
            View view = LayoutInflater.from(context).inflate(R.layout.item_booking, parent, false);
            return new BookingViewHolder(view);
        }else  if(viewType==VIEW_TYPE_HISTORY){
            View view = LayoutInflater.from(context).inflate(R.layout.item_booking, parent, false);
            return new BookingViewHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_booking_title, parent, false);
            return new TitleViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        // The view type decides the cast, so it must agree with the instanceof test in
        // getItemViewType for the same position.
        if(viewType==VIEW_TYPE_UPCOMING || viewType==VIEW_TYPE_HISTORY){
            Bookings.BookingsItem bookingsItem = (Bookings.BookingsItem) bookings.get(position);
            BookingViewHolder bookingViewHolder = (BookingViewHolder) holder;

            // Start and end each come from one date-time value, which is split into a display date
            // and a time.
            String startDate = Utils.getDisplayDateFromDateTime(bookingsItem.getDateFrom());
            String endDate =Utils.getDisplayDateFromDateTime(bookingsItem.getDateTo());
            String startTime = Utils.getTime(bookingsItem.getDateFrom());
            String endTime = Utils.getTime(bookingsItem.getDateTo());

            bookingViewHolder.tv_startDate.setText(startDate);
            bookingViewHolder.tv_endDate.setText(endDate);
            bookingViewHolder.tv_startTime.setText(startTime);
            bookingViewHolder.tv_endTime.setText(endTime);
            // The fee is printed with two decimals and then the currency string, e.g. 150.5
            // becomes "150.50 " followed by the R.string.aed text; String.format here uses the
            // device's default locale.
            bookingViewHolder.tv_amount.setText(String.format("%.2f " + context.getResources().getString(R.string.aed), bookingsItem.getTotalFees()));
            bookingViewHolder.tv_bookingId.setText(context.getString(R.string.booking_id) + " : " + bookingsItem.getBookingReferenceNumber());
            // A booking counts as confirmed only when isSuccess is true; otherwise it is shown as
            // canceled, in red, with the status view not selected.
            String status = context.getString(R.string.booking_status) + " : " + (bookingsItem.isSuccess() ? context.getString(R.string.status_confirmed) : context.getString(R.string.status_canceled));
            bookingViewHolder.tv_bookingStatus.setText(status);
            bookingViewHolder.tv_bookingStatus.setSelected(bookingsItem.isSuccess());
            bookingViewHolder.tv_bookingStatus.setTextColor(bookingsItem.isSuccess() ? context.getColor(R.color.green):context.getColor(R.color.red));
            String bookingDate = Utils.getDisplayMonthDateFromDateTime(bookingsItem.getCreatedDate());
            bookingViewHolder.tv_bookingDate.setText(bookingDate + " : ");
            // The bound position is stored on the holder so the click listeners created once in
            // its constructor report the row now shown.
            bookingViewHolder.position = position;

        }else {
            String title = (String) bookings.get(position);
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.tv_title.setText(title);
        }


    }


    /**
     * Tap handlers are created once for each booking row and read the position field when tapped,
     * so recycling only needs onBindViewHolder to update that field.
     */
    class BookingViewHolder extends RecyclerView.ViewHolder {
        int position;
        TextView tv_startDate, tv_endDate, tv_startTime, tv_endTime, tv_amount, tv_call, tv_direction, tv_bookingId, tv_bookingDate, tv_bookingStatus;

        public BookingViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_startDate = itemView.findViewById(R.id.tv_startDate);
            tv_endDate = itemView.findViewById(R.id.tv_endDate);
            tv_startTime = itemView.findViewById(R.id.tv_startTime);
            tv_endTime = itemView.findViewById(R.id.tv_endTime);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_call = itemView.findViewById(R.id.tv_call);
            tv_direction = itemView.findViewById(R.id.tv_direction);
            tv_bookingId = itemView.findViewById(R.id.tv_bookingId);
            tv_bookingDate = itemView.findViewById(R.id.tv_bookingDate);
            tv_bookingStatus = itemView.findViewById(R.id.tv_bookingStatus);

            // setOnItemClickListener must have been called before a row is tapped, since the
            // listener field is used directly.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });

            tv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onCallClick(position);

                }
            });

            tv_direction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onDirectionClick(position);

                }
            });
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Bookings map to the upcoming or history type through isUpComing, and every other
        // element, such as a heading String, maps to the title type.
        Object obj= bookings.get(position);
        if(obj instanceof Bookings.BookingsItem){
            return  ((Bookings.BookingsItem)obj).isUpComing() ? VIEW_TYPE_UPCOMING : VIEW_TYPE_HISTORY;
        }else {
            return VIEW_TYPE_TITLE;
        }
    }

    /**
     * Replaces the listener for existing and future booking rows alike, because holders read the
     * field at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onCallClick(int position);

        void onDirectionClick(int position);
    }
}
