/*
 * Parses the account-verification response, keeping user id, token, nonce and sign as strings
 * beside what BaseResponse reads; getMessage exposes the base desc.
 */
package weltatra.superniu.android.niusdklib.model;

import com.weltatra.android.sdk.model.BaseResponse;

import org.json.JSONObject;

/**
 * 账号验证结果：user_id、token、nonce，sign 以 md5(user_id+token+nonce) 结尾
 */
public class UserResult extends BaseResponse {
    private String userId;
    private String token;
    private String nonce;
    private String sign;

    public UserResult(JSONObject json) {
        super(json);
        // Missing keys become empty strings through optString. The sign is kept exactly as
        // received, with no check against the other fields in this class.
        userId = json.optString("user_id");
        token = json.optString("token");
        nonce = json.optString("nonce");
        sign = json.optString("sign");
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign;
    }

    public String getMessage() {
        return getDesc();
    }
}
