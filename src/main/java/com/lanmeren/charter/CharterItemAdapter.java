/*
 * Shows a trip list below one fixed header row in a RecyclerView. Adapter position 0 is always the
 * header, and position p of 1 or more shows items[p - 1], so the item count is the list size plus
 * one and both binding and click handling shift by one. Row and star taps reach one registered
 * OnItemClickListener as list indices. The star's selected state is also flipped locally.
 */
package com.lanmeren.charter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanmeren.R;
import com.lanmeren.backend.model.Trip;
import com.lanmeren.utilities.Utility;

import java.util.List;

/**
 * 包車 RecyclerView Adapter
 */

public class CharterItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view type; every other position reports type 1, so onCreateViewHolder needs only this
     * comparison.
     */
    private static final int TYPE_HEADER = -1; // not zero
    private List<Trip> items;
    private LayoutInflater layoutInflater;
    private OnItemClickListener listener;

    public CharterItemAdapter(Context context, List<Trip> items) {
        this.items = items;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the shown list, full or filtered, and redraws every row; the header stays at
     * position 0.
     */
    public void setItems(List<Trip> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Takes a list index, not an adapter position; ItemViewHolder.onClick passes an already
     * shifted index.
     */
    public Trip getItem(int position) {
        return items.get(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageButton star;
        final TextView title;
        final TextView content;
        final TextView duration;
        final TextView price;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The row and its star share this handler, and onClick tells them apart by view id.
            itemView.setOnClickListener(this);
            star = itemView.findViewById(R.id.star);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            duration = itemView.findViewById(R.id.duration);
            price = itemView.findViewById(R.id.price);

            star.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // Converts adapter position to list index; for example, the first trip sits at layout
            // position 1 and maps to index 0.
            int position = getLayoutPosition() - 1;

            if (id == R.id.star) {
                // The icon is flipped here; CharterTypeInventory.onStarClick then updates the
                // trip's star flag so a later rebind shows the same state.
                star.setSelected(!star.isSelected());
                listener.onStarClick(v, position);
            } else {
                listener.onItemClick(v, position);
            }

        }
    }

    /**
     * Holds the header layout, which gets no binding and no click handler.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder;
        View view;
        if (TYPE_HEADER == viewType) {
            view = layoutInflater.inflate(R.layout.charter_car_header, viewGroup, false);
            holder = new HeaderViewHolder(view);
        } else {
            view = layoutInflater.inflate(R.layout.charter_car_item, viewGroup, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Position 0 is the header and is left unbound; both the position check and the type check
        // exclude it.
        if (position > 0 && getItemViewType(position) != TYPE_HEADER) {
            Trip trip = items.get(position - 1);

            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            // Builds the content line from the trip's locations and the '、' separator through
            // Utility.toString.
            String content = Utility.toString(trip.getLocation(),'、');

            Context context = viewHolder.duration.getContext();

            viewHolder.star.setSelected(trip.isStar());
            viewHolder.title.setText(trip.getTitle());
            viewHolder.content.setText(content);
            // Numbers get a localized unit suffix; a duration of 8 shows as 8, a space, then the
            // hour string.
            viewHolder.duration.setText(trip.getDuration() + " " + context.getString(R.string.hour));
            viewHolder.price.setText(trip.getPrice() + " " + context.getString(R.string.ntd));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header row.
        return items.size() + 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onStarClick(View v, int position);
    }
}
