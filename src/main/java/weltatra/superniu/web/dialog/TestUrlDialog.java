/*
 * Shows a dialog with one text field and a load button, built in code without a layout, and passes
 * the entered address to the OnUrlListener.
 */
package weltatra.superniu.web.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 测试模式下输入另一个游戏地址
 */
public class TestUrlDialog extends Dialog {

    public interface OnUrlListener {
        void onUrl(String url);
    }

    private final OnUrlListener listener;

    public TestUrlDialog(Context context, OnUrlListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("测试游戏地址");
        // Back presses and outside taps do nothing, so the button is the only way to close the
        // dialog and the listener always gets a call.
        setCancelable(false);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText urlEdit = new EditText(getContext());
        urlEdit.setHint("http://");
        urlEdit.setSingleLine(true);
        Button okBtn = new Button(getContext());
        okBtn.setText("加载");
        okBtn.setOnClickListener(v -> {
            // The dialog is closed before the callback runs, and the trimmed text passed on may be
            // empty.
            dismiss();
            listener.onUrl(urlEdit.getText().toString().trim());
        });
        root.addView(urlEdit);
        root.addView(okBtn);
        setContentView(root);
    }
}
