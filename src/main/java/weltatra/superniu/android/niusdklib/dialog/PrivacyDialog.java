/*
 * Shows a consent dialog that cannot be cancelled and must be answered with one of two buttons,
 * then reports the answer through ConsentCallback. The layout, style and view ids are looked up by
 * name with getIdentifier at run time, so those resources only need to exist under these names in
 * the host app's package. Each of the two underlined links opens a WebDialog over this one with
 * the privacy or agreement URL. The visibility of a tick image serves as the checkbox state that
 * gates the agree button.
 */
package weltatra.superniu.android.niusdklib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import weltatra.superniu.android.niusdklib.utils.ConfigReader;

/**
 * 隐私对话框
 */
public class PrivacyDialog extends Dialog {

    /**
     * Receives true when the user agrees with the box ticked and false on disagree, and is called
     * just before the dialog dismisses itself.
     */
    ConsentCallback listener;

    public interface ConsentCallback {
        void onConsent(boolean consent);
    }

    private  Context context;
    private  String privacyUrl;
    private  String agreementUrl;
    private  RelativeLayout checkLayout;
    private  TextView userAgreementTextView;
    private  TextView privacyTextView;

    private  Button disagreeButton;
    private  Button agreeButton;

    private ImageView checkImage;
    WebDialog webDialog;

    public PrivacyDialog(Context ctx, String privacyUrl, String agreementUrl, ConsentCallback listener) {
        // The style is resolved by name, so renaming it in the host resources silently leaves the
        // dialog on whatever theme id getIdentifier returns.
        super(ctx, ctx.getResources().getIdentifier("NiuSuperstyle_dialog", "style", ctx.getPackageName()));
        this.context = ctx;
        this.privacyUrl = privacyUrl;
        this.agreementUrl = agreementUrl;
        this.listener = listener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(context.getResources().getIdentifier("nngame_tip_dialog", "layout", context.getPackageName()));
        // initViews must run after setContentView because every findViewById inside it searches
        // the inflated layout.
        initViews();
        // Together with the empty onBackPressed, this makes outside touches and Back do nothing,
        // so only the two buttons close the dialog.
        setCancelable(false);
    }

    protected void initViews() {
        privacyTextView = findViewById(context.getResources().getIdentifier("niu_yinsi", "id", context.getPackageName()));
        userAgreementTextView = findViewById(context.getResources().getIdentifier("niu_xieyi", "id", context.getPackageName()));
        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // switched back on right after.
        privacyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyTextView.getPaint().setAntiAlias(true);
        userAgreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementTextView.getPaint().setAntiAlias(true);

        agreeButton = findViewById(context.getResources().getIdentifier("niu_tongyi", "id", context.getPackageName()));
        disagreeButton = findViewById(context.getResources().getIdentifier("niu_exit", "id", context.getPackageName()));


        checkImage = findViewById(context.getResources().getIdentifier("niu_img_check","id",context.getPackageName()));
        checkLayout = findViewById(context.getResources().getIdentifier("niuRlCheck", "id", context.getPackageName()));
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new WebDialog is built on every tap; the field only holds the most recent one.
                webDialog = new WebDialog(context, "隐私政策", privacyUrl);
                webDialog.show();
            }
        });

        userAgreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webDialog = new WebDialog(context, "用户协议", agreementUrl);
                webDialog.show();
            }
        });


        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick image's visibility is the only checkbox state, so agreement is reported
                // only while it is VISIBLE.
                if(checkImage.getVisibility()== View.VISIBLE){
                    listener.onConsent(true);
                    PrivacyDialog.this.dismiss();
                } else {
                    // Unticked, the tap only shows the reminder and the dialog stays open.
                    ConfigReader.showMessage("请勾选我已阅读并同意《隐私政策》与《用户协议》选择框");
                }
            }
        });

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disagree needs no tick and always reports false before closing.
                listener.onConsent(false);
                PrivacyDialog.this.dismiss();
            }
        });

        // Starts unticked, so an agree tap before checkLayout has been touched always shows the
        // reminder.
        checkImage.setVisibility(View.GONE);

        checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               // Tapping anywhere in checkLayout toggles the tick between VISIBLE and GONE.
               if(checkImage.getVisibility()== View.VISIBLE){
                   checkImage.setVisibility(View.GONE);
               } else {
                   checkImage.setVisibility(View.VISIBLE);
               }
            }
        });
    }

    /**
     * The empty override swallows Back, so the dialog cannot be left without answering.
     */
    @Override public void onBackPressed() {
    }
}
