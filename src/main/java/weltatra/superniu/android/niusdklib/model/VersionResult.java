/*
 * Parses the version-check response into an update type, update details, a notice flag and a
 * notice URL. The flags stay raw strings for the caller to compare.
 */
package weltatra.superniu.android.niusdklib.model;

import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UpdateInfo;

import org.json.JSONObject;

/**
 * 版本检测结果：type 为 "2" 时强制更新（data 为更新信息），is_notice 为 "1" 时显示公告页 notice_url
 */
public class VersionResult extends BaseResponse {
    private String updateType;
    private UpdateInfo updateInfo;
    private String noticeFlag;
    private String noticeContent;

    public VersionResult(JSONObject json) {
        super(json);
        updateType = json.optString("type");
        // optJSONObject gives null when "data" is absent or not an object, and that null is still
        // passed on. An UpdateInfo therefore exists even when no update is required.
        updateInfo = new UpdateInfo(json.optJSONObject("data"));
        noticeFlag = json.optString("is_notice");
        noticeContent = json.optString("notice_url");
    }

    public String getUpdateType() {
        return updateType;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public String getNoticeFlag() {
        return noticeFlag;
    }

    public String getNoticeContent() {
        return noticeContent;
    }
}
