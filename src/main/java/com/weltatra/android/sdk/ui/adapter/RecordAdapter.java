/*
 * Shows RecordItem rows in a RecyclerView, or a single placeholder row when the list is empty.
 * getItemCount and getItemViewType both test for an empty list. onCreateViewHolder therefore
 * inflates the placeholder layout for type 0 and a RecordHolder for type 1, and onBindViewHolder
 * fills only RecordHolder instances.
 */
package com.weltatra.android.sdk.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.android.sdk.model.RecordItem;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; after changing it, the owner must call a notify method before the rows
     * update.
     */
    public List<RecordItem> records;


    public RecordAdapter(List<RecordItem> items) {
        records = items;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one position, the placeholder, whose holder is never passed
        // to records.get.
        if (records.size() == 0) {
            return 1;
        }
        return records.size();
    }

    // 0: empty placeholder, 1: record row
    @Override
    public int getItemViewType(int position) {
        if (records.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordHolder) {
            RecordHolder recordHolder = (RecordHolder) holder;
            // Safe to index: a RecordHolder is created only for view type 1, which requires a
            // non-empty list.
            RecordItem item = records.get(position);
            recordHolder.titleView.setText(item.getTitle());
            recordHolder.timeView.setText(item.getTime());
            // Type "1" gets a plus sign, one color and one fixed label; every other value, unknown
            // ones included, takes the minus branch. An amount of "12.5" shows as "+12.5" or
            // "-12.5".
            if (item.getType().equals("1")) {
                recordHolder.amountView.setText("+" + item.getAmount());
                recordHolder.amountView.setTextColor(Color.parseColor("#F12222"));
                recordHolder.typeView.setText("已入账");
            } else {
                recordHolder.amountView.setText("-" + item.getAmount());
                recordHolder.amountView.setTextColor(Color.parseColor("#38C85E"));
                recordHolder.typeView.setText("已提现");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;

        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_list_record_none"), parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // placeholder view.
            holder = new RecyclerView.ViewHolder(itemView) {
            };
            return holder;
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_list_record_item"), parent, false);
            holder = new RecordHolder(itemView);
        }
        return holder;
    }

    public class RecordHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView amountView;
        public TextView typeView;

        /**
         * View ids are looked up by name at runtime through ActivityHelper.
         */
        public RecordHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ActivityHelper.getIdResId("niuviewid_txv_record_title"));
            timeView = itemView.findViewById(ActivityHelper.getIdResId("niuviewid_txv_record_time"));
            amountView = itemView.findViewById(ActivityHelper.getIdResId("niuviewid_txv_record_amount"));
            typeView = itemView.findViewById(ActivityHelper.getIdResId("niuviewid_txv_record_type"));
        }
    }


}
