/*
 * Single callback through which the SDK reports every flow outcome, as an int code plus a Bundle.
 */
package weltatra.superniu.android.sdk.open;

import android.os.Bundle;

/**
 * SDK 流程回调：code 见 66173000 登录成功、66173001 注销成功、66173003 支付成功、66173005 初始化成功、
 * 66173007 强制更新、66173008 错误、66173009 登录失败、66173012 返回游戏、66173013 支付结果未知；
 * msg 中的文字在 "supersdkmsg" 下
 */
public interface NiuSuperSDKListener {
    void finishProcess(int code, Bundle msg);
}
