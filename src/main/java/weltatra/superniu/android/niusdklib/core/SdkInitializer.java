/*
 * Fills the process-wide configuration that the rest of the SDK reads: the helper contexts, the
 * three server hosts in UrlConfig, and the app id, key and channel in SdkConfig. The static
 * init(Context) takes everything from manifest meta-data. The instance init calls it first, then
 * overwrites the app id and key with the values the game passes and records the product code as
 * the sdk type. Because of that order, values passed by the game replace the manifest values.
 */
package weltatra.superniu.android.niusdklib.core;

import android.content.Context;

import com.weltatra.android.sdk.util.ActivityHelper;

import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.niusdklib.utils.ConfigReader;
import weltatra.superniu.android.sdk.net.UrlConfig;
import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.CommonUtil;
import weltatra.superniu.android.sdk.util.PayloadCodec;

/**
 * SDK 初始化：应用启动时 init(Context)（上下文、服务器地址、清单中的应用参数），
 * 游戏调用 init 时再记下游戏的 appId、appKey 与产品标识
 */
public class SdkInitializer {
    private static SdkInitializer instance;

    public static SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    public static void init(Context context) {
        // The application context is stored rather than the caller's, so the helpers never keep a
        // reference to a passed activity.
        Context app = context.getApplicationContext();
        ActivityHelper.init(app);
        AppContext.init(app);
        // 服务器地址取自 meta-data（"0"+Base64），缺省时保留 UrlConfig 的默认地址
        UrlConfig.getInstance().setSdkHost(PayloadCodec.decodeWithPrefix("0", 0, CommonUtil.getMetaData(app, "NNCHANNEL_SDK_PARAM")));
        UrlConfig.getInstance().setInsHost(PayloadCodec.decodeWithPrefix("0", 0, CommonUtil.getMetaData(app, "NNCHANNEL_INS_PARAM")));
        UrlConfig.getInstance().setSdkrHost(PayloadCodec.decodeWithPrefix("0", 0, CommonUtil.getMetaData(app, "NNCHANNEL_LOG_PARAM")));
        String appId = ConfigReader.getAppId(app);
        // An empty NNCHANNEL_APPID leaves SdkConfig's app id unchanged; a non-numeric value makes
        // parseInt throw NumberFormatException.
        if (!appId.isEmpty()) {
            SdkConfig.getInstance().setAppId(Integer.parseInt(appId));
        }
        SdkConfig.getInstance().setAppKey(ConfigReader.getAppKey(app));
        SdkConfig.getInstance().setChannelId(ConfigReader.getChannelId(app));
    }

    public void init(Context context, int appId, String appKey, String productCode) {
        init(context);
        SdkConfig.getInstance().setAppId(appId);
        SdkConfig.getInstance().setAppKey(appKey);
        SdkConfig.getInstance().setSdkType(productCode);
    }
}
