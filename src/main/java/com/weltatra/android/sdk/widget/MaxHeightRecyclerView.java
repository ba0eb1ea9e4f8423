/*
 * Limits a RecyclerView's height to a maxHeight read from layout attributes. The constructors that
 * take an AttributeSet find the MaxHeightRecyclerView styleable array by reflection on the app's
 * R$styleable class and read the maxHeight dimension from it. onMeasure then measures with an
 * AT_MOST spec of that height when it is positive, and otherwise passes the parent's spec through
 * unchanged.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.lang.reflect.Field;

/**
 *
 * 类说明
 * 带有最大高度属性的RecyclerView
 */
public class MaxHeightRecyclerView extends RecyclerView {
    public int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    //根据属性为maxHeight赋值
    public final void applyAttributes(Context context, AttributeSet attrs) {
        // When no such styleable exists under the package, the array is null and maxHeight stays
        // 0, so no cap applies.
        int[] attrsArray = getResourceDeclareStyleableIntArray(context, "MaxHeightRecyclerView");
        if (attrsArray == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, attrsArray);
        int maxHeightId = ActivityHelper.getStyleableResId("MaxHeightRecyclerView_maxHeight");
        // getLayoutDimension also accepts match_parent and wrap_content, which return negative
        // constants, so those values leave the view uncapped as well.
        maxHeight = typedArray.getLayoutDimension(maxHeightId, maxHeight);
        typedArray.recycle();
    }

    //根据属性名称得到属性id数组
    public final int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        try {//这里的myR file是自己项目中的R文件
            // The class name is built from the runtime package name, so the array is found only
            // when R is generated under that package. Any failure, including a missing class, is
            // swallowed and gives null.
            Class<?> myRClass = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = myRClass.getFields();
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable t) {
        }
        return null;
    }

    //将maxHeight设为自量测量模式为AT_MOST的高度值。
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int measureMode = MeasureSpec.AT_MOST;
        if (maxHeight > 0) {//maxHeight有值
            // The parent's height spec is replaced rather than combined, so with maxHeight 300 the
            // list may be up to 300 pixels tall whatever the parent offered.
            int maxHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, measureMode);
            super.onMeasure(widthSpec, maxHeightSpec);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
