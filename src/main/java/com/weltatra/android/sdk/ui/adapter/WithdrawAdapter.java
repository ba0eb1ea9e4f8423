/*
 * Shows AmountOption entries as selectable amount cells, plus a placeholder row when the list is
 * empty. Each cell uses one of three layouts, chosen by its position modulo three. Each bind reads
 * the option's isSelected flag to pick background and text color, and nothing here changes that
 * flag. The click listener receives the tapped position through the RedBagClickListener interface
 * and must update selection and notify the adapter itself.
 */
package com.weltatra.android.sdk.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.android.sdk.model.AmountOption;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<AmountOption> items;
    /**
     * Reuses the red-bag callback type; onRedBagClaim carries the position of the tapped amount
     * here.
     */
    public RedBagAdapter.RedBagClickListener listener;


    public WithdrawAdapter(List<AmountOption> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    // 0: empty placeholder, 2: left column, 3: right column, 1: middle column
    @Override
    public int getItemViewType(int position) {
        // Example: position 4 gives 4 % 3 = 1 and so type 1, the default layout; position 5 gives
        // type 3; positions 0, 3 and 6 give type 2.
        if (items.size() == 0) {
            return 0;
        } else if (position % 3 == 0) {
            return 2;
        } else if (position % 3 == 2) {
            return 3;
        }
        return 1;
    }

    public void setListener(RedBagAdapter.RedBagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WithdrawHolder) {
            WithdrawHolder withdrawHolder = (WithdrawHolder) holder;
            // Appends a fixed suffix to the amount, so "50" shows as "50元".
            withdrawHolder.amountView.setText(items.get(position).getAmount() + "元");
            if (items.get(position).isSelected()) {
                // Both branches set background and text color, so a recycled cell never keeps the
                // other state.
                withdrawHolder.amountView.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_blue_4bg"));
                withdrawHolder.amountView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                withdrawHolder.amountView.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_lightblack_bg"));
                withdrawHolder.amountView.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;

        if (viewType == 0) {
            // Shares the placeholder layout used by RecordAdapter.
            itemView = LayoutInflater.from(parent.getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_list_record_none"), parent, false);
            holder = new RecyclerView.ViewHolder(itemView) {
            };
            return holder;
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_list_tixian_item_left"), parent, false);
            holder = new WithdrawHolder(itemView);
            return holder;
        } else if (viewType == 3) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_list_tixian_item_right"), parent, false);
            holder = new WithdrawHolder(itemView);
            return holder;
        }
        // Type 1, a remainder of 1, falls through to the default item layout.
        itemView = LayoutInflater.from(parent.getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_list_tixian_item"), parent, false);
        holder = new WithdrawHolder(itemView);
        return holder;
    }

    public class WithdrawHolder extends RecyclerView.ViewHolder {
        public TextView amountView;

        public WithdrawHolder(View itemView) {
            super(itemView);
            amountView = itemView.findViewById(ActivityHelper.getIdResId("niuviewid_txv_txian"));
            // Same guard as in RedBagAdapter: clicks are ignored when the listener is null or the
            // position is NO_POSITION.
            amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onRedBagClaim(getAdapterPosition());
                    }
                }
            });
        }
    }
}
