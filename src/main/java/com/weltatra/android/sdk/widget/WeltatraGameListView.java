/*
 * Builds a vertical list by inflating one item layout for each element and adding it as a child.
 * Row text comes from the ListItemListener by index, not from the items themselves, which are
 * stored only for getItem and getSize. Each row shows either an info text or, when that text is
 * empty, an icon. A divider is visible under every row except the last. With no listener, rows are
 * added with no text and no click handling.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

/**
 *
 * 类说明 listview 基类
 */
public class WeltatraGameListView extends LinearLayout {
    /**
     * Each callback gets a position in the list passed to init, and the text from getContentText
     * is parsed as HTML.
     */
    public interface ListItemListener {
        String getContentText(int index);

        String getInfoText(int index);

        void onItemClick(int index);
    }

    public ListItemListener listener;
    public ArrayList<?> items;

    public WeltatraGameListView(Context context) {
        super(context);
    }

    public WeltatraGameListView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Returns null for an index past the end, or when init has not run yet.
     */
    public Object getItem(int index) {
        if (items != null && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    public int getSize() {
        return items != null ? items.size() : 0;
    }

    /**
     * Existing children are not removed, so a second call adds another full set of rows below the
     * first.
     */
    public void init(final ArrayList<?> lst, ListItemListener l) {
        this.items = lst;
        this.listener = l;
        LayoutInflater inflate = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        if (CommonUtils.isNotEmpty(lst)) {
            for (int i = 0; i < lst.size(); i++) {
                // With a null parent, the root's layout_ attributes in the item layout are ignored
                // and addView supplies default LinearLayout params.
                View view = inflate.inflate(
                        ActivityHelper.getLayoutResId("niulayout_view_listitem"),
                        null);
                TextView content = (TextView) view
                        .findViewById(ActivityHelper.getIdResId("niuviewid_mContentView_view_listitem"));
                TextView info = (TextView) view
                        .findViewById(ActivityHelper.getIdResId("niuviewid_mInfoView_view_listitem"));
                ImageView icon = (ImageView) view
                        .findViewById(ActivityHelper.getIdResId("niuviewid_mIconView_view_listitem"));
                View slide = view
                        .findViewById(ActivityHelper.getIdResId("niuviewid_mSlideView_view_listitem"));
                if (listener != null) {
                    // Html.fromHtml parses the string, so plain text that holds < or & may display
                    // differently from the raw text.
                    content.setText(Html.fromHtml(listener.getContentText(i)));
                    String text = listener.getInfoText(i);
                    if (CommonUtils.isNotEmpty(text)) {
                        info.setText(text);
                        info.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                    } else {
                        info.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);
                    }
                    // i changes on every pass, so it is copied to a final local and each click
                    // listener reports its own row.
                    final int position = i;
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            listener.onItemClick(position);
                        }
                    });
                }
                // The divider is made INVISIBLE rather than GONE, so it keeps its space. With
                // three items, rows 0 and 1 show it and row 2 does not.
                if (1 == lst.size()) {
                    slide.setVisibility(View.INVISIBLE);
                } else if (lst.size() > 1) {
                    if (i < lst.size() - 1) {
                        slide.setVisibility(View.VISIBLE);
                    } else {
                        slide.setVisibility(View.INVISIBLE);
                    }
                    if (i == 0) {
                    } else if (i == lst.size() - 1) {
                    } else {
                    }
                }

                this.addView(view);
            }
        }
    }
}
