/*
 * Backs a grid of local image files, with an optional camera cell at position 0. Each Label item
 * holds a file path in its text field. Selection is a separate list of those same Label objects:
 * toggleSelection, restoreSelection and setItems change it, and bind reads it to draw the
 * checkmark and mask. Whenever the camera cell is shown, positions shift by one, so getCount,
 * getItem and getItemViewType must agree on showCamera. Images load asynchronously through Picasso
 * and are resized to a square side computed once from the screen width.
 */
package com.weltatra.android.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weltatra.android.sdk.data.tree.Label;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter
        extends BaseAdapter {

    /**
     * Read on every bind; setMultiSelect only stores it, so visible cells change on the next
     * refresh.
     */
    public boolean multiSelect = true;
    public List<Label> items = new ArrayList<>();
    public boolean showCamera = true;

    /**
     * Side length in pixels of each loaded bitmap, fixed at construction; the constructor
     * parameter of the same name is a divisor, not a size.
     */
    public final int imageSize;
    public LayoutInflater inflater;

    public List<Label> selectedItems = new ArrayList<>();
    public Context context;

    public ImageGridAdapter(Context context, boolean showCamera, int imageSize) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int widthPixels;
        // Display.getSize exists from API 13; older platforms use getWidth instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            widthPixels = size.x;
        } else {
            widthPixels = wm.getDefaultDisplay().getWidth();
        }
        // Integer division drops the remainder: a 1080-pixel-wide screen with imageSize 3 gives
        // 360, and with 7 gives 154.
        this.imageSize = widthPixels / imageSize;
    }

    /**
     * 根据图片路径,查找图片对象
     */
    public final Label findItemByPath(String path) {
        // Paths are compared ignoring case and the first match wins; returns null for an empty
        // list or when nothing matches.
        if (items != null && items.size() > 0) {
            for (Label item: items) {
                if (item.text.equalsIgnoreCase(path)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void toggleSelection(Label image) {
        // contains and remove rely on Label equality, so deselecting needs the same object or an
        // equal one.
        if (selectedItems.contains(image)) {
            selectedItems.remove(image);
        } else {
            selectedItems.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds to the current selection rather than replacing it, and skips paths with no matching
     * item. Must run after setItems, which clears the selection, because findItemByPath only
     * searches items already loaded.
     */
    public void restoreSelection(ArrayList<String> paths) {
        for (String path : paths) {
            Label image = findItemByPath(path);
            if (image != null) {
                selectedItems.add(image);
            }
        }
        // 显示已经选中的数据
        if (selectedItems != null && selectedItems.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void setItems(List<Label> list) {
        // Existing selections refer to Label objects of the previous list, so they are dropped
        // before the list changes.
        selectedItems.clear();
        if (list != null && list.size() > 0) {
            // Keeps the caller's list object itself, not a copy.
            items = list;
        } else {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowCamera(boolean b) {
        if (showCamera == b)
            return;

        showCamera = b;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * 设置选择模式
     */
    public void setMultiSelect(boolean select) {
        multiSelect = select;
    }

    @Override
    public int getCount() {
        // The camera cell adds one slot, so 5 items with showCamera give 6 positions.
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public Label getItem(int i) {
        if (showCamera) {
            if (i == 0)
                return null;
            // Shifts back past the camera cell, so position 3 maps to items.get(2). Position 0
            // returns null above, and bind ignores null.
            return items.get(i - 1);
        } else {
            return items.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // With two types the grid only hands an image position a recycled image view, so the
        // getTag cast in getView finds an ImageHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (showCamera && position == 0) ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (isShowCamera() && i == 0) {
            // The camera cell is inflated fresh on each call and carries no holder.
            view = inflater.inflate(ActivityHelper.getLayoutResId("niulayout_list_item_camera"), viewGroup, false);
            return view;
        }
        ImageHolder holder;
        if (view == null) {
            // The ImageHolder constructor stores itself as the view's tag, and the recycling
            // branch below reads it back.
            view = inflater.inflate(ActivityHelper.getLayoutResId("niulayout_list_item_image"), viewGroup, false);
            holder = new ImageHolder(view);
        } else {
            holder = (ImageHolder) view.getTag();
        }
        if (holder != null) {
            holder.bind(getItem(i));
        }
        return view;
    }

    public class ImageHolder {

        public ImageView imageView;
        public ImageView checkmarkView;
        public View maskView;

        public ImageHolder(View view) {
            imageView = view.findViewById(ActivityHelper.getIdResId("niuviewid_folder_image"));
            checkmarkView = view.findViewById(ActivityHelper.getIdResId("niuviewid_folder_checkmark"));
            maskView = view.findViewById(ActivityHelper.getIdResId("niuviewid_mask"));
            view.setTag(this);
        }

        public void bind(Label image) {
            if (image == null)
                return;

            if (multiSelect) {
                checkmarkView.setVisibility(View.VISIBLE);
                if (selectedItems.contains(image)) {
                    checkmarkView.setImageResource(ActivityHelper.getImageResId("niudraw_btn_selected"));
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    checkmarkView.setImageResource(ActivityHelper.getImageResId("niudraw_btn_unselected"));
                    maskView.setVisibility(View.GONE);
                }
            } else {
                checkmarkView.setVisibility(View.GONE);
            }

            // 显示图片
            File imageFile = new File(image.text);
            if(imageFile.exists()) {
                // The tag groups these requests so Picasso can pause, resume or cancel them
                // together. If the file is missing, cancelRequest stops a pending load for the
                // view's previous item from later overwriting the error drawable.
                Picasso.with(context)
                        .load(imageFile)
                        .placeholder(ActivityHelper.getImageResId("niudraw_default_error"))
                        .tag("me.nereo.multi_image_selector.MultiImageSelectorFragment")
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .into(imageView);
            } else {
                Picasso.with(context).cancelRequest(imageView);
                imageView.setImageResource(ActivityHelper.getImageResId("niudraw_default_error"));
            }
        }
    }
}
