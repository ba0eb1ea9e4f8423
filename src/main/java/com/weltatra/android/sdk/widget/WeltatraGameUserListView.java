/*
 * Shows saved user accounts as a vertical list with one inflated item layout per UserInfo, each
 * row with a delete button. init first clears any earlier rows, so calling it again rebuilds the
 * list instead of appending. A tap on a row or on its delete button goes to the UserItemListener
 * with the row's position in the list given to init. The view removes nothing itself, which leaves
 * it to the caller. Each label is the masked mobile number or, when that is empty, the login name,
 * and the divider follows the same rule as in WeltatraGameListView.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

/**
 *
 * 类说明 listview 基类
 */
public class WeltatraGameUserListView extends LinearLayout {
    /**
     * Positions are fixed when the rows are built, so they match the users list only until it
     * changes and init runs again.
     */
    public interface UserItemListener {
        void onItemClick(int index);
        void onItemDelete(int index);
    }

    public UserItemListener listener;
    /**
     * Holds the same list object passed to init, and getItem and getSize read it directly.
     */
    public ArrayList<UserInfo> users;

    public WeltatraGameUserListView(Context context) {
        super(context);
    }

    public WeltatraGameUserListView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public Object getItem(int index) {
        if (null != users && index < users.size()) {
            return users.get(index);
        } else {
            return null;
        }
    }

    public int getSize() {
        return users != null ? users.size() : 0;
    }

    public void init(final ArrayList<UserInfo> usrs, UserItemListener l) {
        // Removing old rows first means repeated calls with the same list show it once, not
        // several times.
        if (getChildCount() > 0) {
            this.removeAllViews();
        }
        this.users = usrs;
        this.listener = l;
        LayoutInflater inflate = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        UserSession.getInstance().getCurrentAccount();
        UserSession.getInstance().getCurrentUserLoginKey();
        if (CommonUtils.isNotEmpty(usrs)) {
            for (int i = 0; i < usrs.size(); i++) {
                UserInfo user = usrs.get(i);
                // With a null parent the root's layout_ attributes are ignored and addView
                // supplies default LinearLayout params.
                View view = inflate.inflate(ActivityHelper.getLayoutResId("niulayout_view_listitem"), null);
                TextView content = view.findViewById(ActivityHelper.getIdResId("niuviewid_mContentView_view_listitem"));
                TextView info = view.findViewById(ActivityHelper.getIdResId("niuviewid_mInfoView_view_listitem"));
                ImageView icon = view.findViewById(ActivityHelper.getIdResId("niuviewid_mIconView_view_listitem"));
                ImageButton deleteview = view.findViewById(ActivityHelper.getIdResId("niuviewid_mDeleteView_view_listitem"));
                View slide = view.findViewById(ActivityHelper.getIdResId("niuviewid_mSlideView_view_listitem"));
                if (listener != null) {
                    // Shows the mobile number passed through ActivityHelper.maskPhone when one
                    // exists, otherwise the login name. getMobile() must not return null here.
                    String acc = "";
                    if (!user.getMobile().isEmpty()){
                        if (null != user){
                            acc = ActivityHelper.maskPhone(user.getMobile());
                        }
                    }
                    else{
                        if (null != user){
                            acc = user.getLoginName();
                        }
                    }

                    content.setText(acc);
                    // In every row the info text and icon are hidden and only the delete button is
                    // shown.
                    info.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    deleteview.setVisibility(View.VISIBLE);
                    // A single final copy of i is shared by both listeners, so delete and row tap
                    // report the same position.
                    final int position = i;
                    // The clickable delete button takes its own click, so tapping it calls
                    // onItemDelete without also firing the row's onItemClick.
                    deleteview.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            listener.onItemDelete(position);
                        }
                    });
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            listener.onItemClick(position);
                        }
                    });
                }
                // The divider is INVISIBLE rather than GONE, so it keeps its space. With two users
                // only row 0 shows it, and with one user no row does.
                if (1 == usrs.size()) {
                    slide.setVisibility(View.INVISIBLE);
                } else if (usrs.size() > 1) {
                    if (i < usrs.size() - 1) {
                        slide.setVisibility(View.VISIBLE);
                    } else {
                        slide.setVisibility(View.INVISIBLE);
                    }
                    if (i == 0) {
                    } else if (i == usrs.size() - 1) {
                    } else {
                    }
                }

                this.addView(view);
            }
        }
    }
}
