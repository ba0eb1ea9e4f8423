/*
 * Decides whether the user must see the privacy consent dialog and reports the outcome through
 * PrivacyCallback. checkAgreement reads the stored flag in AgreementHelper first. Only when that
 * flag is unset does it build a PrivacyDialog with the policy and agreement pages, store consent
 * when the user agrees, and then call back. All three page URLs are built from UrlConfig's ins
 * host, so that host must be set before they are read.
 */
package weltatra.superniu.android.niusdklib.core;

import android.content.Context;

import com.weltatra.android.sdk.helper.AgreementHelper;

import weltatra.superniu.android.niusdklib.dialog.PrivacyDialog;
import weltatra.superniu.android.sdk.net.UrlConfig;

/**
 * 隐私协议：未同意过时弹出 PrivacyDialog，同意记录在 AgreementHelper
 */
public class PrivacyManager {
    /**
     * Created lazily on the first getInstance call; the class keeps no other state.
     */
    private static PrivacyManager instance;

    public interface PrivacyCallback {
        void agree();

        void notAgree();

        /**
         * 之前已同意，未弹窗
         */
        void notShow();
    }

    public static PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    /**
     * Exactly one callback method fires per call. A refusal is not stored, so the dialog appears
     * again on the next call.
     */
    public void checkAgreement(Context context, final PrivacyCallback callback) {
        if (AgreementHelper.getInstance().isAgreed()) {
            callback.notShow();
            return;
        }
        new PrivacyDialog(context, getPrivatePolicyUrl(), getUserAgreeUrl(), new PrivacyDialog.ConsentCallback() {
            @Override
            public void onConsent(boolean consent) {
                if (consent) {
                    AgreementHelper.getInstance().setAgreed();
                    callback.agree();
                } else {
                    callback.notAgree();
                }
            }
        }).show();
    }

    public String getPrivatePolicyUrl() {
        return UrlConfig.getInstance().getInsHost().concat("/privacy.php");
    }

    public String getUserAgreeUrl() {
        return UrlConfig.getInstance().getInsHost().concat("/agreement.php");
    }

    public String getThirdSdkUrl() {
        return UrlConfig.getInstance().getInsHost().concat("/third_sdk.php");
    }

    /**
     * 游戏自行取得用户同意时告知 SDK，之后不再弹窗
     */
    public void setUserAgree(Boolean userAgree) {
        // A null or false value leaves any earlier agreement in place; nothing here clears the
        // flag.
        if (Boolean.TRUE.equals(userAgree)) {
            AgreementHelper.getInstance().setAgreed();
        }
    }
}
