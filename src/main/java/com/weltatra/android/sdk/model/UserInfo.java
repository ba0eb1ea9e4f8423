/*
 * Models a user account reply. parseJson copies twenty-one account fields after the base result
 * and desc; all are strings except updateTime, and they come from lowercase or snake_case keys.
 * toJson writes them back under the same keys, so toString and the String constructor round-trip
 * through one key set. Several getters and setters are aliases that read or write another field,
 * such as getAccountId for userId and setReservedText for age. Numeric and boolean views are
 * derived on demand: getAge parses the age string, and the id-verify checks compare isIdVerify
 * with "1".
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo extends BaseResponse {

    public String userId;
    public String userCode;
    public String userDesc;
    public String token;
    public String nickName;
    public String avatarUrl;
    public String loginKey;
    public String loginType;
    public String clearPasswordFlg;
    public String verify;
    public String isPwd;
    public String mobile;
    public String loginName;
    /**
     * The only numeric account field; it is read with optLong, so a missing key gives 0.
     */
    public long updateTime;
    public String isDelete;
    public String isAutoAssign;
    public String password;
    public String flagUpdatePassword;
    public String flagUpdateEmail;
    public String isIdVerify;
    /**
     * Starts as "0", but parseJson replaces it with optString's result. A reply without age
     * therefore leaves an empty string, which getAge turns into 0.
     */
    public String age="0";

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Text that is not valid JSON is caught and printed, leaving every field at its default:
     * nulls, updateTime 0, age "0" and result 0.
     */
    public UserInfo(String response) {
        try {
            parseJson(new JSONObject(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves all fields unset; they are filled through the setters or the public fields.
     */
    public UserInfo() {
    }

    public UserInfo(JSONObject jsonObject) {
        parseJson(jsonObject);
    }


    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (CommonUtils.isNotEmpty(json)) {
            // Field names differ from keys in case and separators: for example, key "userid" fills
            // userId and "login_name" fills loginName. toJson must use the same spellings for
            // round trips to work.
            this.userId = json.optString("userid");
            this.userCode = json.optString("usercode");
            this.userDesc = json.optString("userdesc");
            this.token = json.optString("token");
            this.nickName = json.optString("nickname");
            this.avatarUrl = json.optString("avatarurl");
            this.loginKey = json.optString("loginkey");
            this.loginType = json.optString("logintype");
            this.clearPasswordFlg = json.optString("clearPasswordFlg");
            this.verify = json.optString("verify");
            this.isPwd = json.optString("ispwd");
            this.mobile = json.optString("mobile");
            this.loginName = json.optString("login_name");
            this.updateTime = json.optLong("updatetime");
            this.isDelete = json.optString("isdelete");
            this.isAutoAssign = json.optString("isAutoAssign");
            this.password = json.optString("password");
            this.flagUpdatePassword = json.optString("flag_updatepassword");
            this.flagUpdateEmail = json.optString("flag_updateemail");
            this.isIdVerify = json.optString("isidverify");
            this.age = json.optString("age");
        }
    }

    public void setClearPasswordFlg(String clearPasswordFlg) {
        this.clearPasswordFlg = clearPasswordFlg;
    }

    public void setFlagUpdateEmail(String flagUpdateEmail) {
        this.flagUpdateEmail = flagUpdateEmail;
    }

    /**
     * Same rule as the base class: only result 1 succeeds.
     */
    @Override
    public boolean isSuccess() {
        if (getResult() == 1) {
            return true;
        }
        return false;
    }

    public JSONObject toJson() {
        // The base keys result and desc come first, then the twenty-one account keys; putting a
        // null field value leaves that key out of the output.
        JSONObject json = super.toJson();
        try {
            json.put("userid", userId);
            json.put("usercode", userCode);
            json.put("userdesc", userDesc);
            json.put("token", token);
            json.put("nickname", nickName);
            json.put("avatarurl", avatarUrl);
            json.put("loginkey", loginKey);
            json.put("logintype", loginType);
            json.put("clearPasswordFlg", clearPasswordFlg);
            json.put("verify", verify);
            json.put("ispwd", isPwd);
            json.put("mobile", mobile);
            json.put("login_name", loginName);
            json.put("updatetime", updateTime);
            json.put("isdelete", isDelete);
            json.put("isAutoAssign", isAutoAssign);
            json.put("password", password);
            json.put("flag_updatepassword", flagUpdatePassword);
            json.put("flag_updateemail", flagUpdateEmail);
            json.put("isidverify", isIdVerify);
            json.put("age", age);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json;
    }

    public void setFlagUpdatePassword(String flagUpdatePassword) {
        this.flagUpdatePassword = flagUpdatePassword;
    }

    public String getAvatarUrl() {
        return avatarUrl;


    }

    public void setIsAutoAssign(String isAutoAssign) {
        this.isAutoAssign = isAutoAssign;
    }

    public String getClearPasswordFlg() {
        return clearPasswordFlg;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getFlagUpdateEmail() {
        return flagUpdateEmail;
    }

    public void setIsPwd(String isPwd) {
        this.isPwd = isPwd;
    }

    public String getFlagUpdatePassword() {
        return flagUpdatePassword;
    }

    public void setIsIdVerify(String isIdVerify) {
        this.isIdVerify = isIdVerify;
    }

    public String getIsAutoAssign() {
        return isAutoAssign;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getIsPwd() {
        return isPwd;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getNickName() {
        return nickName;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getPassword() {
        return password;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getToken() {
        return token;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Parses the age string: "25" gives 25. Any value that is null, empty or not an integer, such
     * as "abc" or "25.5", gives 0, either through the guard or through the caught parse failure.
     */
    public int getAge() {
        int i = 0;
        if (CommonUtils.isNotNull(age) && CommonUtils.isNotEmpty(age)) {
            try {
                i = Integer.parseInt(age);
                return i;
            } catch (Exception e) {
                return 0;
            }
        }
        return i;
    }

    /**
     * Returns the toJson text, which includes every serialized field, so the output can be passed
     * to the String constructor.
     */
    public String toString() {
        return this.toJson().toString();
    }

    public String getUserDesc() {
        return userDesc;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getVerify() {
        return verify;
    }


    /**
     * Only the exact string "1" means verified; "0", "", "true" or null give false.
     */
    public boolean isIdVerify() {
        if ("1".equals(isIdVerify)) {
            return true;
        }
        return false;
    }

    /**
     * Stores value as the id-verify flag, so it drives isIdVerify and the three real-name checks
     * below.
     */
    public void setCpSign(String value) {
        setIsIdVerify(value);
    }

    /**
     * Stores value as age, which getAge later parses.
     */
    public void setReservedText(String value) {
        setAge(value);
    }

    /**
     * Alias getters: each returns another field under a different name. For example,
     * getLoginMobile returns loginKey, not mobile, and getUserName returns userCode.
     */
    public String getAccountId() {
        return getUserId();
    }

    public String getLoginMobile() {
        return getLoginKey();
    }

    public String getUserName() {
        return getUserCode();
    }

    /**
     * Returns the raw verify string, which is separate from the isIdVerify flag used by the
     * boolean checks.
     */
    public String getStatus() {
        return getVerify();
    }

    public String getName() {
        return getNickName();
    }

    /**
     * These three checks share one source and always agree with isIdVerify.
     */
    public boolean isIdCardVerified() {
        return isIdVerify();
    }

    public boolean isRealNameBound() {
        return isIdVerify();
    }

    public boolean isRealNameVerified() {
        return isIdVerify();
    }
}
