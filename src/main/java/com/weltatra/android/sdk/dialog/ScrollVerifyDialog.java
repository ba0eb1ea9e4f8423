/*
 * Runs an image slider captcha. onCreate loads a picture chosen from the numbered verify drawables
 * and listens to ScrollVerifyView. A local pass triggers requestVerify, which shows a busy overlay
 * and posts a timestamped, MD5-signed request. Replies and failures come back to handler as
 * messages 125 and 126. A server success toasts and closes the dialog; a rejection or network
 * failure hides the overlay and reuses the view's failure callback to toast and load a new
 * picture.
 */
package com.weltatra.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.verifyImage.ScrollVerifyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ScrollVerifyDialog extends Dialog {
    public ScrollVerifyView scrollVerifyView;
    public Context mContext;
    public RelativeLayout verifyRel;

    public ScrollVerifyDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing, so the dialog stays until the server accepts a solved puzzle.
        ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_imgverify2"));
        ActivityHelper.hideBottomUIMenu(getWindow());
        setCanceledOnTouchOutside(false);
        scrollVerifyView = (ScrollVerifyView) findViewById(ActivityHelper.getIdResId("niuviewid_verify"));
        // The view gets its bitmap before any drag. If no verify drawable can be decoded, this
        // value is null.
        scrollVerifyView.setBitmap(loadCaptchaBitmap());
        verifyRel = (RelativeLayout) findViewById(ActivityHelper.getIdResId("niuviewid_verify_rel"));

        scrollVerifyView.setOnVerifyListener(new ScrollVerifyView.VerifyCallback() {
            @Override
            public void onVerifyPassed() {
                //验证通过
                requestVerify();
            }

            @Override
            public void onVerifyFailed() {
                //验证失败
                ActivityHelper.showToast("验证失败，请重试");
                scrollVerifyView.setBitmap(loadCaptchaBitmap());
            }
        });
    }

    /**
     * Built in a field initializer that runs after the Dialog constructor, so getContext() is
     * already set. Message 125 carries the server JSON; 126 means the request failed.
     */
    public DialogHandler handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {

        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                case 125:
                    BaseResponse baseResponse = new BaseResponse((JSONObject) msg.obj);
                    if (baseResponse.isSuccess()) {
                        ActivityHelper.showToast("验证成功,请重新登录！！！");
                        dismiss();
                    }else {
                        verifyRel.setVisibility(View.GONE);
                        // Calls the same callback registered in onCreate, so a server rejection
                        // looks to the user exactly like a failed drag: a toast plus a new
                        // picture.
                        scrollVerifyView.verifyCallback.onVerifyFailed();
                    }
                    break;
                case 126:
                    verifyRel.setVisibility(View.GONE);
                    scrollVerifyView.verifyCallback.onVerifyFailed();
                    break;
                default:
                    break;
            }
        }

    });

    public final void requestVerify() {
        verifyRel.setVisibility(View.VISIBLE);
        // Whole seconds as a decimal string; the same string goes into both the payload and the
        // signature.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("timestamp", timestamp));
        // The signature is the MD5 hex of status, timestamp and user id joined with no separator.
        // For example, status A, time 100 and id 7 sign "A1007", so changing the order gives a
        // different signature.
        nvps.add(new BasicNameValuePair("sign", StringCodec.md5Hex(UserSession.getInstance().getStatus() + timestamp + UserSession.getInstance().getUserId())));
        new PostRequest(
                ApiUrls.getInstance().getVerifyImgUrl(),
                nvps,
                ApiParams.buildSignedInfoQuery(),
                new BaseRequest.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Message msg = handler.obtainMessage();
                        msg.what = 125;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure() {
                        // A network failure sends only code 126 with no payload, and the handler
                        // treats it like a rejection.
                        MessageUtil.sendWhat(handler,126 );
                    }
                }
        );
    }

    /**
     * Counts verify drawables from index 0 upward and stops at the first missing name, so a gap
     * hides every later image; at most 1000 are counted.
     */
    public final Bitmap loadCaptchaBitmap() {
        int i = 0;
        // 统计可用的验证图片数量
        for (i = 0; i < 1000; i++) {
            int resId = mContext.getResources().getIdentifier("niudraw_verify_" + i, "drawable", mContext.getPackageName());
            if (resId == 0) break;
        }
        Bitmap bitmap = null;
        if (i > 0) {
            Log.d("niudraw_verify_", "get assets splash " + i);
            // The index is current seconds modulo the count. With 5 images at second 123 it picks
            // niudraw_verify_3, so two loads within one second give the same picture.
            String imgname = "niudraw_verify_" + (System.currentTimeMillis() / 1000 % i);
            Log.d("niudraw_verify_", "imgName=" + imgname);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four and has no alpha, which halves
            // the bitmap's memory.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeResource(ActivityHelper.getGlobalApplicationContext().getResources(), ActivityHelper.getImageResId(imgname), opt);
        }
        // Falls back to index 0 when nothing was counted or the chosen image failed to decode.
        // This decode uses mContext's resources and default options.
        if (CommonUtils.isNull(bitmap)) {
            Log.d("niudraw_verify_", "NULL");
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), ActivityHelper.getImageResId("niudraw_verify_0"));
        }
        return bitmap;
    }
}
