/*
 * Lists RedBagItem entries, each with a title, an amount and an action button. The button's label
 * and background depend on the item's status string and, for status "3", on its action type. An
 * empty list yields one placeholder row of view type 0. Button clicks go to a RedBagClickListener
 * with the adapter position, and the listener looks up the item and updates the list; the adapter
 * never changes items itself.
 */
package com.weltatra.android.sdk.ui.adapter;

import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.android.sdk.model.RedBagItem;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.List;

public class RedBagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<RedBagItem> items;
    /**
     * Optional and read at click time, so it can be set before or after rows exist; clicks are
     * ignored while it is null.
     */
    public RedBagClickListener listener;


    public RedBagAdapter(List<RedBagItem> items) {
        this.items = items;
    }

    public interface RedBagClickListener {
        /**
         * Receives the adapter position at the moment of the click. It indexes items directly
         * because the placeholder appears only when items is empty.
         */
        void onRedBagClaim(int position);
    }

    public void setListener(RedBagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reports one placeholder position when empty.
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    // 0: empty placeholder, 1: red bag row
    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RedBagHolder) {
            RedBagHolder redBagHolder = (RedBagHolder) holder;
            // Only RedBagHolder rows reach here, and they exist only for a non-empty list.
            RedBagItem item = items.get(position);
            redBagHolder.titleView.setText(item.getTitle());
            redBagHolder.amountView.setText(item.getAmount());

            // Reset on every bind because action type 3 under status "3" sets a different color,
            // which a recycled button would otherwise keep.
            redBagHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
            // Status values outside "1" to "4" match no branch, leaving background and label as
            // they were.
            if (item.getStatus().equals("1")) {
                // View.setBackground was added in API 16, so older releases use
                // setBackgroundDrawable; every branch below repeats this split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    redBagHolder.actionButton.setBackground(ActivityHelper.getDrawableByName("niudraw_conner_orange_90bg"));
                } else {
                    redBagHolder.actionButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_orange_90bg"));
                }
                redBagHolder.actionButton.setText("领取");
            } else if (item.getStatus().equals("2")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    redBagHolder.actionButton.setBackground(ActivityHelper.getDrawableByName("niudraw_conner_lightblack_90bg"));
                } else {
                    redBagHolder.actionButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_lightblack_90bg"));
                }
                redBagHolder.actionButton.setText("已领取");
            } else if (item.getStatus().equals("3")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    redBagHolder.actionButton.setBackground(ActivityHelper.getDrawableByName("niudraw_conner_blue_90bg"));
                } else {
                    redBagHolder.actionButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_blue_90bg"));
                }
                // For status "3" the label comes from the action type, and type 3 also replaces
                // the background and text color set just above.
                if (item.getActionType() == 1) {
                    redBagHolder.actionButton.setText("去邀请");
                } else if (item.getActionType() == 2) {
                    redBagHolder.actionButton.setText("去升级");
                } else if (item.getActionType() == 3) {
                    redBagHolder.actionButton.setText("待完成");
                    redBagHolder.actionButton.setTextColor(Color.parseColor("#333333"));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        redBagHolder.actionButton.setBackground(ActivityHelper.getDrawableByName("niudraw_conner_white_90bg"));
                    } else {
                        redBagHolder.actionButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_white_90bg"));
                    }
                }
            } else if (item.getStatus().equals("4")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    redBagHolder.actionButton.setBackground(ActivityHelper.getDrawableByName("niudraw_conner_lightblack_90bg"));
                } else {
                    redBagHolder.actionButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_lightblack_90bg"));
                }
                redBagHolder.actionButton.setText("已超时");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;

        // Type 0 is returned only for an empty list; the placeholder uses an anonymous subclass
        // because ViewHolder is abstract.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_list_taskredbag_none"), parent, false);
            holder = new RecyclerView.ViewHolder(itemView) {
            };
            return holder;
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_list_redbag_item"), parent, false);
            holder = new RedBagHolder(itemView);
        }
        return holder;
    }

    public class RedBagHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView amountView;
        public Button actionButton;

        public RedBagHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ActivityHelper.getIdResId("niuviewid_txv_list_title"));
            amountView = itemView.findViewById(ActivityHelper.getIdResId("niuviewid_txv_list_amount"));
            actionButton = itemView.findViewById(ActivityHelper.getIdResId("niuviewid_btn_getredbag"));
            // Each holder gets one listener, created once. The row is resolved at click time
            // through getAdapterPosition, so a recycled holder reports its current row.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or the
                    // adapter's data awaits layout; such clicks are dropped.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onRedBagClaim(getAdapterPosition());
                    }
                }
            });
        }
    }

}
