/*
 * Wraps the SDK's network calls. Each public static method builds a request from UrlConfig URLs
 * and RequestParams, hands it to GetRequest or PostRequest with an anonymous ResponseCallback, and
 * reacts inside that callback. Results flow back through shared singleton state in NiuSuperRequest
 * (user, token, voucher flags) and through SdkHelperProvider's helper, which receives enterGame
 * and onPayOrderResult. The version check chooses between an update dialog, a notice dialog and
 * entering the game, and posts that UI work to the main looper. The pay flow signs the order,
 * checks the signature the server returns, and only then passes an order id on.
 */
package weltatra.superniu.android.sdk.api;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UpdateInfo;

import java.util.ArrayList;

import weltatra.superniu.android.niusdklib.model.OrderResult;
import weltatra.superniu.android.niusdklib.model.VersionResult;
import weltatra.superniu.android.sdk.net.NiuSuperRequest;
import weltatra.superniu.android.sdk.net.UrlConfig;
import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.Base64Codec;
import weltatra.superniu.android.sdk.util.CommonUtil;
import weltatra.superniu.android.sdk.util.Logger;
import weltatra.superniu.android.sdk.util.NetworkUtil;
import weltatra.superniu.android.sdk.util.RequestParams;
import weltatra.superniu.android.sdk.helper.SdkHelperProvider;
import weltatra.superniu.android.sdk.notice.NoticeDialog;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 异步请求相关接口
 *
 */
public class RequestHelper {

  /**
   * 检测游戏版本更新相关
   */
  public static void checkUpdateVersion(final Context context) {

    // With no network the check only logs, so this method does not call enterGame in that case.
    if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
      Logger.logInfo("checkUpdateVersion", "失败2");
    } else {

      new GetRequest(UrlConfig.getInstance().getVersionCheckUrl(),
          RequestParams.getParams(),
          new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
              Logger.logInfo("checkUpdateVersion", "更新结果： " + response);
              if (CommonUtil.isSuccess(response)) {
                VersionResult updateResponse = new VersionResult(response);
                // The update type is tested before the notice flag, so a response with update type
                // "2" shows the update dialog and its notice content is ignored.
                if ("2".equals(updateResponse.getUpdateType())) {
                  Logger.logInfo("checkUpdateVersion", "强更");
                  // 需要更新
                  UpdateInfo info = updateResponse.getUpdateInfo();
                  showUpdateDialog(context, info);
                } else if ("1".equals(updateResponse.getNoticeFlag())) {
                  Logger.logInfo("checkUpdateVersion", "公告");
                  // This branch only shows the notice; unlike the other branches it does not call
                  // enterGame here.
                  showNotice(context, updateResponse.getNoticeContent());
                } else {
                  Logger.logInfo("checkUpdateVersion", "初始化成功");
                  // 不需要更新
                  Handler handler = new Handler(Looper.getMainLooper());
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      SdkHelperProvider.getHelper().enterGame();
                    }
                  });
                }
              } else {
                // A response that CommonUtil.isSuccess rejects does not block the player: the game
                // is still entered.
                Logger.logInfo("checkUpdateVersion", "检测结果失败，进入游戏！");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    SdkHelperProvider.getHelper().enterGame();
                  }
                });
              }
            }

            @Override
            public void onError() {
              Logger.logInfo("checkUpdateVersion", "检测结果失败，进入游戏！！");
              SdkHelperProvider.getHelper().enterGame();
            }
          });
    }
  }

  /**
   * 牛牛游戏，发起支付请求（先获取订单，再根据orderid拉起支付）
   */

  public static void requestPayOrder(final Context context, final NiuSuperPayParams params) {

    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    // The query string carries a version tag, the current time in seconds, the app id and the good
    // code. sdkparam1 is 10 random characters followed by the Base64Codec encoding of the device,
    // channel, user and token values joined with the goods and order fields. The %d placeholder
    // needs getAppId to return an integral type, or String.format throws.
    String payOrderParams = UrlConfig.getInstance().getPayOrderUrl() + String.format(
        "?v=%s&timestamp=%s&app_id=%d&goodid=%s&sdkparam1=%s",
        "3",
        CommonUtil.getCurrentTimeSeconds(),
        NiuSuperRequest.getInstance().getAppId(),
        params.getGoodCode(),
        (RequestHelper.randomString(false, 10)) + Base64Codec.encode(NiuSuperRequest.getInstance().getDeviceId() + NiuSuperRequest.getInstance().getChannelId() + NiuSuperRequest.getInstance().getUserId() + NiuSuperRequest.getInstance().getToken() + "|__|" + params.getGoodCode() + NiuSuperRequest.getInstance().getUserId() + params.getPayCPOrder()));
    // The body fields are joined into one query-style string. md5 is the session signature from
    // buildSign, and md52 is the MD5 of app id, good code, user id, CP order and app key.
    // sdkparam1 and sdkparam2 are each 5 random characters placed before scrambled encodings, and
    // the shared request parameters are appended last.
    String encodeOrderParams = String.format(
        "gamename=%s&payamount=%s&currencycount=%s&goodmultiple=%s&currencyname=%s&goodid=%s&app_id=%d&orderdesc=%s&cporderid=%s&payexpanddata=%s&md5=%s&md52=%s&sdkver=%s&sdkparam1=%s&sdkparam2=%s&%s",
        params.getGameName(),
        params.getPayAmount() / 100,
        params.getGoodCount(),
        params.getGoodMultiple(),
        params.getCurrencyName(),
        params.getGoodCode(),
        NiuSuperRequest.getInstance().getAppId(),
        params.getOrderDesc(),
        params.getPayCPOrder(),
        params.getPayExpandData(),
        buildSign(),
        // 签名因子
        encodeString(NiuSuperRequest.getInstance().getAppId() + params.getGoodCode() + NiuSuperRequest.getInstance().getUserId() + params.getPayCPOrder() + NiuSuperRequest.getInstance().getAppKey()),
        "1.2018.09.12",
        (RequestHelper.randomString(false, 5)) + Base64Codec.scramble(Base64Codec.encode(params.getGoodCode() + NiuSuperRequest.getInstance().getUserId() + params.getPayCPOrder())),
        (RequestHelper.randomString(false, 5)) + Base64Codec.scramble(Base64Codec.encode(NiuSuperRequest.getInstance().getDeviceId() + NiuSuperRequest.getInstance().getChannelId() + NiuSuperRequest.getInstance().getUserId() + NiuSuperRequest.getInstance().getToken())),
        RequestParams.getQueryString());
    // The whole body is encrypted as one value and sent as the single form field "ua", so none of
    // these fields travel as separate plain fields.
    encodeOrderParams = Base64Codec.encrypt(encodeOrderParams);

    nameValuePairs.add(new BasicNameValuePair("ua", encodeOrderParams));

    new PostRequest(payOrderParams, nameValuePairs, RequestParams.getParams(),
        new ResponseCallback() {
          @Override
          public void onSuccess(JSONObject response) {
            OrderResult result = new OrderResult(response);

            boolean isPaySuc = false;
            String msg = result.getMessage();
            // When the tip flag is "1", the server tip becomes the message and the payment stays
            // unsuccessful, even if an order id is present.
            if ("1".equals(result.getTipFlag())) {
              msg = result.getTip();
            } else {
              if (CommonUtil.isEmpty(result.getOrderId())) {
                isPaySuc = false;
                msg = AppContext.getString("niu_super_toast_order_failed");
              } else {
                // 获取到订单就接着发起支付
                String encodeData = encodeString(params.getGoodCode() + result.getOrderId() + NiuSuperRequest.getInstance().getAppKey());
                // The server signature must equal MD5(goodCode + orderId + appKey); for good "g1",
                // order "o9" and key "k" the hashed input is "g1o9k". Only a match stores the
                // order id on params.
                if (encodeData.equals(result.getSign())) {
                  // 验证签名成功
                  isPaySuc = true;
                  params.setNiuOrderId(result.getOrderId());
                } else {
                  // 订单数据错误
                  isPaySuc = false;
                  msg = AppContext.getString("niu_super_toast_order_data_failed");
                }
              }
            }

            // Every parsed response reaches the helper, with isPaySuc true only after a verified
            // signature.
            SdkHelperProvider.getHelper().onPayOrderResult(context, params, isPaySuc, msg);
          }

          // When the request fails, only a toast appears; the helper's onPayOrderResult is not
          // called.
          @Override
          public void onError() {
            // 下单失败
            AppContext.showToast(AppContext.getString("niu_super_toast_order_failed"));
          }
        });
  }

  /**
   * 登出上报
   */
  public static void uploadLogoutInfo() {
    // Without a user id there is nothing to report, so the method returns before sending anything
    // and before clearing the user.
    if (CommonUtil.isNull(NiuSuperRequest.getInstance().getUserId())) {
      return;
    }
    if (CommonUtil.isEmpty(NiuSuperRequest.getInstance().getUserId())) {
      return;
    }
    Logger.logWarn("NiuSuperRequest.UpLoadRoleInfo", "角色信息报道");
    // RequestParams.getParams() runs before clearUser below, because constructor arguments are
    // evaluated first.
    new GetRequest(UrlConfig.getInstance().getSuperLogoutUrl(),
        RequestParams.getParams(), new ResponseCallback() {

      @Override
      public void onSuccess(JSONObject response) {
        Logger.logInfo("NiuSuperRequest.UpLoadRoleInfo", "Result: " + response.toString());
      }

      @Override
      public void onError() {

      }
    });

    // The user is cleared right after the request is started, without waiting for its response.
    NiuSuperRequest.clearUser();

  }

  /**
   * 角色上报
   */
  public static void uploadRoleInfo() {
    Logger.logWarn("NiuSuperRequest.UpLoadRoleInfo", "角色信息报道");
    new GetRequest(UrlConfig.getInstance().getRoleUrl(), RequestParams.getParams(),
        new ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        Logger.logInfo("NiuSuperRequest.UpLoadRoleInfo", "Result: " + response.toString());
      }

      @Override
      public void onError() {

      }
    });
  }

  /**
   * 信息报道
   */
  public static void uploadDeviceInfo() {
    Logger.logWarn("NiuSuperRequest.UpLoadDeviceInfo", "信息报道");
    new GetRequest(UrlConfig.getInstance().getDeviceUrl(),
        RequestParams.getParams(), new ResponseCallback() {

      @Override
      public void onSuccess(JSONObject response) {
        Logger.logInfo("NiuSuperRequest.UpLoadDeviceInfo", "Result: " + response.toString());
      }

      @Override
      public void onError() {
      }
    });
  }

  /**
   * 登陆上报
   */
  public static void uploadLoginInfo() {
    Logger.logWarn("NiuSuperRequest.UpLoadLoginInfo", "信息报道");
    new GetRequest(UrlConfig.getInstance().getSuperLoginUrl(),
        RequestParams.getParams(), new ResponseCallback() {

      @Override
      public void onSuccess(JSONObject response) {
        Logger.logInfo("NiuSuperRequest.UpLoadLoginInfo", "Result: " + response.toString());
      }

      @Override
      public void onError() {
      }
    });
  }

  /**
   * 获取凭证
   */
  public static void requestVoucher() {
    // The response sets two NiuSuperRequest flags: whether a voucher is available and whether the
    // voucher check is enabled.
    new GetRequest(UrlConfig.getInstance().getIsPayUrl(),
        RequestParams.getParams(), new ResponseCallback() {

      @Override
      public void onSuccess(JSONObject response) {
        Logger.logInfo("NiuSuperRequest.RequestVourcher", "Result: " + response.toString());

        BaseResponse responseBuilder = new BaseResponse(response);

        if (responseBuilder.isSuccess()) {
          NiuSuperRequest.getInstance().setVoucherAvailable(true);
        } else {
          int payStatus = responseBuilder.getResult();
          // Result 2 only turns the check off and leaves availability as it was. Any other failure
          // marks the voucher unavailable and turns the check on.
          if (payStatus == 2) {
            NiuSuperRequest.getInstance().setVoucherCheckEnabled(false);
          } else {
            NiuSuperRequest.getInstance().setVoucherAvailable(false);
            NiuSuperRequest.getInstance().setVoucherCheckEnabled(true);
          }
        }
      }

      @Override
      public void onError() {
        // A failed request marks the voucher unavailable but leaves the check flag unchanged.
        NiuSuperRequest.getInstance().setVoucherAvailable(false);
      }
    });
  }

  /**
   * 构建签名字段
   */
  private static String buildSign() {
    // Null device, channel, user or token values become empty strings, because %s would otherwise
    // insert the text "null" and change the hash. For example, app id 7, device "d", null channel,
    // user "u", token "t" and key "k" give the input "7dutk".
    return encodeString(String.format("%d%s%s%s%s%s",
        NiuSuperRequest.getInstance().getAppId(),
        CommonUtil.isNull(NiuSuperRequest.getInstance().getDeviceId()) ? "" : NiuSuperRequest.getInstance().getDeviceId(),
        CommonUtil.isNull(NiuSuperRequest.getInstance().getChannelId()) ? "" : NiuSuperRequest.getInstance().getChannelId(),
        CommonUtil.isNull(NiuSuperRequest.getInstance().getUserId()) ? "" : NiuSuperRequest.getInstance().getUserId(),
        CommonUtil.isNull(NiuSuperRequest.getInstance().getToken()) ? "" : NiuSuperRequest.getInstance().getToken(),
        NiuSuperRequest.getInstance().getAppKey()));
  }

  /**
   * Delegates to Base64Codec.md5. Both outgoing signatures and the returned-order check go through
   * it, so they all hash the same way.
   */
  private static String encodeString(String str) {
    return Base64Codec.md5(str);
  }

  /**
   * @param numberOnly 随机数类型
   * @param length 随机数长度 随机num个字母及数字组成的字符串：当type为false时生成的字母和数字混合的字符串，
   *               否则生成数字类型的字符串；结果至少包含两个数字
   */
  public static String randomString(boolean numberOnly, int length) {
    String str = "";
    // The letter set leaves out l and o, giving 24 lowercase letters, 26 uppercase letters and 10
    // digits, 60 characters in all.
    String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    if (numberOnly) {
      chars = "1234567890";
    }
    int numCount;
    // The whole string is redrawn until it holds at least two digits; for example, "ab3cd" has one
    // digit and is discarded. With numberOnly every character is a digit, so any length of two or
    // more passes on the first draw.
    do {
      int charSize = chars.length();
      str = "";
      numCount = 0;
      for (int i = 0; i < length; i++) {
        // Math.random() is below 1, so the index stays between 0 and charSize minus 1; with 60
        // characters, 0.999 gives 59.
        int randomIndex = (int) Math.floor(Math.random() * charSize);
        char ch = chars.charAt(randomIndex);
        if (ch >= '0' && ch <= '9') {
          numCount++;
        }
        str += chars.charAt(randomIndex);
      }
    } while (numCount < 2);
    return str;
  }

  /**
   * 显示版本更新对话框
   */
  private static void showUpdateDialog(final Context context, final UpdateInfo info) {

    // An update without a URL falls back to entering the game instead of showing a dialog.
    if (info.getUrl().isEmpty()){
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          SdkHelperProvider.getHelper().enterGame();
        }
      });
      return;
    }
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        String title = info.getTitle();
        if (CommonUtil.isNull(title) || CommonUtil.isEmpty(title)) {
          title = "版本更新";
        }
        String msg = info.getContent();
        if (CommonUtil.isNull(msg) || CommonUtil.isEmpty(msg)) {
          msg = "发现新版本啦~快快前往更新吧！";
        }
        // The dialog cannot be cancelled, and the positive button gets no listener here; its click
        // handling is attached after show().
        AlertDialog dialog =
            new AlertDialog.Builder(context).setTitle(title).setCancelable(false).setMessage(msg)
                .setPositiveButton("确定", null).create();
        dialog.show();
        // getButton only returns the button once show() has run, so the listener is set
        // afterwards. Replacing the button's own listener also means the dialog stays open after
        // the browser is launched.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // If no app can handle the URL, the exception text is shown as a toast and the dialog
            // stays up, so the button can be pressed again.
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse(info.getUrl().trim())
              );
              context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
              e.printStackTrace();
              AppContext.showToast(e.toString());
            }
          }
        });
      }
    });
  }

  /**
   * Shows the notice on the main thread. The game is not entered from here, so what follows the
   * notice depends on NoticeDialog.
   */
  private static void showNotice(final Context context, final String message) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        NoticeDialog dialog = new NoticeDialog(context, message);
        dialog.show();
      }
    });
  }
}
