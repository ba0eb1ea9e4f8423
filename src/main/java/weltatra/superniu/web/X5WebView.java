/*
 * A subclass of the X5 WebView whose only constructor is the two-argument one used when the view
 * is inflated from a layout.
 */
package weltatra.superniu.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 承载H5游戏的X5 WebView，在布局中声明使用
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
