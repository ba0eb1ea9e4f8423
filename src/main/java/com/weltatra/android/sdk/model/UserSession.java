/*
 * Keeps the SDK's login state and the saved account list. Account changes follow one path:
 * loadUserList decodes the file and keeps the newest entry per userId, saveUser updates or appends
 * one entry, and persistUsers encodes the whole list back. An isDelete of "1" hides an entry from
 * getAllUsers without erasing it from the file, and switchAccount clears that flag. Several checks
 * read flags from meta-data through ActivityHelper.getRawMetaData.
 */
package com.weltatra.android.sdk.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.LoginStage;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.helper.FileUtils;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Process-wide session state kept in one static instance. The user list is stored in the file
 * weltatra_file_ul and the last-login user in preferences, both as text hex-encoded through
 * StringCodec.
 */
public class UserSession {
   /**
    * getInstance creates this lazily and resetInstance replaces it. Code that keeps a reference to
    * the returned object still holds the old one after a reset.
    */
   public static UserSession instance;
   public String userId;
   public UserInfo currentUser;
   public String serverId;
   public int unreadMsgNum;
   public int realNameStatus;
   public long lastClickTime;
   public boolean showWelcomeToast;
   public boolean enablePay;
   /**
    * Also serves as the app id, because setAppId and getAppId read and write this same field.
    */
   public int status;
   public boolean loggedIn;
   public String channel;
   public String roleName;
   /**
    * Static, unlike the other fields. The value set through setPackageName is shared by every
    * instance and survives resetInstance.
    */
   public static String packageName = "";
   public String payExpandData;
   public String serverName;
   public String roleId;
   public int accountType;
   public int screenOrientation;
   public boolean guestMode;
   public boolean showLog;
   public boolean needVerify;
   public boolean enableLogin;
   public boolean questionShowing;
   public String authType;
   public QuestionInfo questionInfo;
   public int kefuNum;
   public int msgNum;
   public boolean needConfirm;
   public int pendingCount;
   public int rechargeCount;
   public int shareCount;
   public int giftNum;
   public int giftRed;
   public int dotShow;
   public String roleLevel;
   public String serviceQq;
   public String pointVersion;

   public UserSession() {
      // These are constructor defaults. resetInstance overwrites some of them with values copied
      // from the previous session.
      this.userId = null;
      this.currentUser = null;
      this.unreadMsgNum = 0;
      this.realNameStatus = 1;
      this.lastClickTime = 1464146650L;
      this.showWelcomeToast = true;
      this.enablePay = true;
      this.status = 0;
      this.loggedIn = false;
      this.guestMode = false;
      this.showLog = false;
      this.needVerify = false;
      this.enableLogin = true;
      this.questionShowing = false;
      this.authType = "0";
      this.questionInfo = null;
      this.needConfirm = true;
      this.pendingCount = 0;
      this.rechargeCount = 0;
      this.shareCount = 0;
      this.pointVersion = "0";
      this.serviceQq = "100000000";
      this.screenOrientation = 0;
      this.kefuNum = 0;
      this.msgNum = 0;
      this.giftNum = 0;
      this.giftRed = 0;
      this.dotShow = 0;
   }

   /**
    * Finds newUser by userId and copies its fields onto the stored entry in place, but only when
    * newUser's updateTime is strictly later. It returns true whenever the id is found, even if
    * nothing was copied, so saveUser does not append a duplicate. For example, a stored time of
    * 100 and a new time of 90 returns true and leaves the entry unchanged. It returns false for an
    * empty list or no match. Stored entries must have a non-null userId.
    */
   public final boolean updateUser(ArrayList<UserInfo> list, UserInfo newUser) {
      if(CommonUtils.isNotEmpty(list)) {
         for(int i = 0; i < list.size(); ++i) {
            UserInfo item = list.get(i);
            if(item.getUserId().equals(newUser.getUserId())) {
               if(newUser.getUpdateTime() > item.getUpdateTime()) {
                  item.setUserCode(newUser.getUserCode());
                  item.setAvatarUrl(newUser.getAvatarUrl());
                  item.setLoginType(newUser.getLoginType());
                  item.setNickName(newUser.getNickName());
                  item.setToken(newUser.getToken());
                  item.setUserDesc(newUser.getUserDesc());
                  item.setClearPasswordFlg(newUser.getClearPasswordFlg());
                  item.setUpdateTime(newUser.getUpdateTime());
                  item.setIsDelete(newUser.getIsDelete());
                  item.setIsAutoAssign(newUser.getIsAutoAssign());
                  item.setPassword(newUser.getPassword());
                  item.setFlagUpdatePassword(newUser.getFlagUpdatePassword());
                  item.setFlagUpdateEmail(newUser.getFlagUpdateEmail());
                  item.setMobile(newUser.getMobile());
                  item.setLoginName(newUser.getLoginName());
                  item.setIsPwd(newUser.getIsPwd());
               }
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Puts each entry into map keyed by userId. An existing entry is replaced only when the new one
    * has a strictly later updateTime; on a tie the first one seen stays. For two entries of one id
    * with times 5 and 9, the entry with 9 wins in either order.
    */
   public final void mergeUsers(HashMap<String, UserInfo> map, ArrayList<UserInfo> list) {
      if(CommonUtils.isNotEmpty(list)) {
         for(int i = 0; i < list.size(); ++i) {
            UserInfo item = list.get(i);
            String userId = item.getUserId();
            if(!map.containsKey(userId)) {
               map.put(userId, item);
            } else {
               UserInfo existing = map.get(userId);
               if(item.getUpdateTime() > existing.getUpdateTime()) {
                  map.put(userId, item);
               }
            }
         }
      }

   }

   /**
    * Drops, in place, every entry whose isDelete is "1"; the file is not touched. It collects the
    * entries first and removes them afterwards, so the list does not change while the loop indexes
    * through it.
    */
   public final void removeMarkedUsers(ArrayList<UserInfo> list) {
      ArrayList<UserInfo> removeList = new ArrayList<>();
      if(CommonUtils.isNotEmpty(list)) {
         for(int i = 0; i < list.size(); ++i) {
            UserInfo item = list.get(i);
            if("1".equals(item.getIsDelete())) {
               removeList.add(item);
            }
         }

         if(removeList.size() > 0) {
            list.removeAll(removeList);
         }
      }

   }

   /**
    * Writes the full list to storage, after optional pruning. An entry is pruned only when all
    * four conditions hold: isDelete is "1", isAutoAssign is not "1", and neither update flag is
    * "0".
    */
   public final void persistUsers(ArrayList<UserInfo> list, boolean checkRemove) {
      if(checkRemove && CommonUtils.isNotEmpty(list)) {
         ArrayList<UserInfo> removeList = new ArrayList<>();

         for(int i = 0; i < list.size(); ++i) {
            UserInfo item = list.get(i);
            if("1".equals(item.getIsDelete()) && !"1".equals(item.getIsAutoAssign()) && !"0".equals(item.getFlagUpdateEmail()) && !"0".equals(item.getFlagUpdatePassword())) {
               removeList.add(item);
            }
         }

         if(CommonUtils.isNotEmpty(removeList)) {
            list.removeAll(removeList);
         }
      }

      try {
         String data = "";
         // loadUsersFromFile later parses the stored list text as a JSONArray, so each UserInfo's
         // toString must yield a JSON object. An empty list writes an empty string.
         if(CommonUtils.isNotEmpty(list)) {
            data = StringCodec.encryptToHex(list.toString());
         }

         FileUtils.writeStringToFile(data, FileUtils.getFilesDirPath(), "weltatra_file_ul");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns one entry per userId after mergeUsers. The order follows HashMap iteration, not the
    * file, so callers that need an order use getSortedUsers.
    */
   public final ArrayList<UserInfo> loadUserList() {
      ArrayList<UserInfo> list = new ArrayList<>();
      ArrayList<UserInfo> list2 = this.loadUsersFromFile(FileUtils.getFilesDirPath().concat("weltatra_file_ul"));
      HashMap<String, UserInfo> map = new HashMap<>();
      this.mergeUsers(map, list2);

      for(UserInfo item : map.values()) {
         list.add(item);
      }

      return list;
   }

   /**
    * Reads the file, decodes the hex, and builds one UserInfo per array element. A malformed
    * element stops parsing there: entries already built are returned and the rest are lost. Empty
    * decoded text gives an empty list.
    */
   public final ArrayList<UserInfo> loadUsersFromFile(String filePath) {
      ArrayList<UserInfo> list = new ArrayList<>();
      String buf = FileUtils.readFileToString(filePath);
      String data = StringCodec.decryptHex(buf);
      if(CommonUtils.isNotEmpty(data)) {
         try {
            JSONArray array = new JSONArray(data);
            if(CommonUtils.isNotNull(array) && array.length() > 0) {
               for(int i = 0; i < array.length(); ++i) {
                  list.add(new UserInfo(array.getJSONObject(i)));
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      return list;
   }

   // Recreates the session, carrying over settings and dropping the current user.
   public static void resetInstance() {
      UserSession old = instance;
      int status;
      String userId;
      int screenOrientation;
      int accountType;
      boolean guestMode;
      boolean showLog;
      boolean needVerify;
      boolean enablePay;
      String channel;
      String authType;
      boolean enableLogin;
      int pendingCount;
      int rechargeCount;
      int shareCount;
      String pointVersion;
      // With a previous session its settings are copied. Otherwise fixed defaults apply, where
      // enableLogin ends up false and authType empty, unlike the constructor's true and "0".
      if(old != null) {
         status = old.getStatus();
         userId = old.getUserId();
         screenOrientation = old.getScreenOrientation();
         accountType = old.getAccountType();
         guestMode = old.isGuestMode();
         showLog = old.isShowLog();
         needVerify = old.isNeedVerify();
         enablePay = old.isEnablePay();
         channel = old.getChannel();
         authType = old.getAuthType();
         enableLogin = old.isEnableLogin();
         pendingCount = old.getPendingCount();
         rechargeCount = old.getRechargeCount();
         shareCount = old.getShareCount();
         pointVersion = old.getPointVersion();
      } else {
         enablePay = true;
         authType = "";
         userId = null;
         channel = null;
         pointVersion = "0";
         status = 0;
         screenOrientation = 0;
         accountType = 0;
         guestMode = false;
         showLog = false;
         needVerify = false;
         enableLogin = false;
         pendingCount = 0;
         rechargeCount = 0;
         shareCount = 0;
      }

      // Clearing first makes the next getInstance build a fresh object. Every field not copied
      // below, such as serviceQq, questionShowing, questionInfo and the real-name and pay fields, goes back
      // to its constructor default.
      instance = null;
      getInstance().setStatus(status);
      getInstance().setUserId(userId);
      getInstance().setScreenOrientation(screenOrientation);
      getInstance().setAccountType(accountType);
      getInstance().setEnablePay(enablePay);
      getInstance().setPendingCount(pendingCount);
      getInstance().setRechargeCount(rechargeCount);
      getInstance().setShareCount(shareCount);
      // The new session always starts logged out with no current user, even though userId is
      // carried over.
      getInstance().setLoggedIn(false);
      getInstance().setGuestMode(guestMode);
      getInstance().setNeedVerify(needVerify);
      getInstance().setShowLog(showLog);
      getInstance().setCurrentUser((UserInfo) null);
      getInstance().setChannel(channel);
      getInstance().setAuthType(authType);
      getInstance().setEnableLogin(enableLogin);
      getInstance().setPointVersion(pointVersion);
   }

   public static UserSession getInstance() {
      if(CommonUtils.isNull(instance)) {
         instance = new UserSession();
      }

      return instance;
   }

   public void setPointVersion(String value) {
      this.pointVersion = value;
   }

   public String getPointVersion() {
      return this.pointVersion;
   }

   public String getAuthType() {
      return this.authType;
   }

   public void setAuthType(String value) {
      this.authType = value;
   }

   public void setChannel(String value) {
      this.channel = value;
   }

   public String getChannel() {
      return this.channel;
   }

   public void setPackageName(String value) {
      packageName = value;
   }

   public String getPackageName() {
      return packageName;
   }

   public void setPayExpandData(String value) {
      this.payExpandData = value;
   }

   public String getPayExpandData() {
      return this.payExpandData;
   }

   public int getAccountType() {
      return this.accountType;
   }

   public void setAccountType(int value) {
      this.accountType = value;
   }

   public void setEnablePay(boolean value) {
      this.enablePay = value;
   }

   public boolean isEnablePay() {
      return this.enablePay;
   }

   public void setServiceQq(String value) {
      this.serviceQq = value;
   }

   public String getServiceQq() {
      return this.serviceQq;
   }

   /**
    * This helper and the other getCurrentUser* helpers return an empty string rather than null
    * when no user is set.
    */
   public String getCurrentUserToken() {
      return CommonUtils.isNotNull(this.currentUser)?this.currentUser.getToken():"";
   }

   public String getCurrentAccount() {
      return CommonUtils.isNotNull(this.currentUser)?this.currentUser.getUserId():"";
   }

   public void setShowWelcomeToast(boolean value) {
      this.showWelcomeToast = value;
   }

   public boolean isShowWelcomeToast() {
      return this.showWelcomeToast;
   }

   public void setEnableLogin(boolean value) {
      this.enableLogin = value;
   }

   public boolean isEnableLogin() {
      return this.enableLogin;
   }

   public void setQuestionShowing(boolean value) {
      this.questionShowing = value;
   }

   public boolean isQuestionShowing() {
      return this.questionShowing;
   }

   public void setLastClickTime(long value) {
      this.lastClickTime = value;
   }

   public long getLastClickTime() {
      return this.lastClickTime;
   }

   public void setGuestMode(boolean value) {
      this.guestMode = value;
   }

   public boolean isGuestMode() {
      return this.guestMode;
   }

   public void setShowLog(boolean value) {
      this.showLog = value;
   }

   public boolean isShowLog() {
      return this.showLog;
   }

   public void setNeedVerify(boolean value) {
      this.needVerify = value;
   }

   public boolean isNeedVerify() {
      return this.needVerify;
   }

   public void setNeedConfirm(boolean value) {
      this.needConfirm = value;
   }

   public boolean isNeedConfirm() {
      return this.needConfirm;
   }

   public void setQuestionInfo(QuestionInfo verifyInfo) {
      this.questionInfo = verifyInfo;
   }

   public QuestionInfo getQuestionInfo() {
      return this.questionInfo;
   }

   public void setKefuNum(int kefuNum) {
      this.kefuNum = kefuNum;
   }

   public int getKefuNum() {
      return this.kefuNum;
   }

   public void setMsgNum(int msgNum) {
      this.msgNum = msgNum;
   }

   public int getMsgNum() {
      return this.msgNum;
   }

   public void setGiftRed(int giftRed) {
      this.giftRed = giftRed;
   }

   public int getGiftRed() {
      return this.giftRed;
   }

   public void setDotShow(int dotShow) {
      this.dotShow = dotShow;
   }

   public int getDotShow() {
      return this.dotShow;
   }

   public void setGiftNum(int giftNum) {
      this.giftNum = giftNum;
   }

   public int getGiftNum() {
      return this.giftNum;
   }

   public void setRoleLevel(String roleLevel) {
      this.roleLevel = roleLevel;
   }

   public String getRoleLevel() {
      return this.roleLevel;
   }

   public boolean isLoggedIn() {
      return this.loggedIn;
   }

   public void setLoggedIn(boolean loggedIn) {
      this.loggedIn = loggedIn;
   }

   public String getUserId() {
      return this.userId;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   public String getServerId() {
      return this.serverId;
   }

   public void setServerId(String serverId) {
      this.serverId = serverId;
   }

   public int getUnreadMsgNum() {
      return this.unreadMsgNum;
   }

   public void setUnreadMsgNum(int unreadMsgNum) {
      this.unreadMsgNum = unreadMsgNum;
   }

   public int getRealNameStatus() {
      return this.realNameStatus;
   }

   public void setRealNameStatus(int realNameStatus) {
      this.realNameStatus = realNameStatus;
   }

   public String getServerName() {
      return this.serverName;
   }

   public void setServerName(String serverName) {
      this.serverName = serverName;
   }

   public int getScreenOrientation() {
      return this.screenOrientation;
   }

   public void setScreenOrientation(int screenOrientation) {
      this.screenOrientation = screenOrientation;
   }

   /**
    * Requires a current user, because it dereferences getCurrentUser with no null check. It is
    * true for login type "0" with no mobile number on record.
    */
   public boolean isGuestAccount() {
      return getInstance().getCurrentUser().getLoginType().equals("0") && CommonUtils.isEmpty(getInstance().getCurrentUser().getMobile());
   }

   /**
    * Loads through getAllUsers, which also rewrites the file and hides marked entries, then sorts
    * newest first.
    */
   public ArrayList<UserInfo> getSortedUsers() {
      ArrayList<UserInfo> users = this.getAllUsers();
      if(CommonUtils.isNotEmpty(users)) {
         Collections.sort(users, new LoginTimeComparator());
      }

      return users;
   }

   /**
    * 已登录且已实名认证
    */
   public boolean isAdultUser() {
      // hasCurrentAccount is checked first, so currentUser is non-null when isIdVerify runs.
      return this.hasCurrentAccount() && this.currentUser.isIdVerify();
   }

   public void setAppId(int appId) {
      this.setStatus(appId);
   }

   public int getAppId() {
      return this.getStatus();
   }

   /**
    * False both when no user is set and when the user's id is empty.
    */
   public boolean hasCurrentAccount() {
      String userId = this.getCurrentAccount();
      return CommonUtils.isNotEmpty(userId);
   }

   /**
    * Unlike isAdultUser, this does not check for a current user first, so call it only when one is
    * set.
    */
   public boolean isCurrentUserIdVerified() {
      return this.currentUser.isIdVerify();
   }

   /**
    * Searches the deduplicated stored list, which still includes entries with isDelete "1".
    * Returns null when no entry matches.
    */
   public UserInfo findUser(String userId) {
      ArrayList<UserInfo> list = this.loadUserList();
      if(CommonUtils.isNotEmpty(list)) {
         for(int i = 0; i < list.size(); ++i) {
            UserInfo item = list.get(i);
            if(item.getUserId().equals(userId)) {
               return item;
            }
         }
      }

      return null;
   }

   public String getCurrentUserLoginKey() {
      return CommonUtils.isNotNull(this.currentUser)?this.currentUser.getLoginKey():"";
   }

   public String getCurrentUserLoginName() {
      return CommonUtils.isNotNull(this.currentUser)?this.currentUser.getLoginName():"";
   }

   public String getCurrentUserLoginType() {
      return CommonUtils.isNotNull(this.currentUser)?this.currentUser.getLoginType():"";
   }

   public String getCurrentUserName() {
      return CommonUtils.isNotNull(this.currentUser)?this.currentUser.getNickName():"";
   }

   public String getCurrentUserMobile() {
      return CommonUtils.isNotNull(this.currentUser)?this.currentUser.getMobile():"";
   }

   /**
    * Makes userInfo current and saves it both as the last login and in the list. Clearing isDelete
    * makes the user visible in getAllUsers. Stamping the current time lets updateUser overwrite
    * the stored copy, since updateUser needs a strictly later time. The return value is read
    * before setCurrentUser runs and tells whether some account was current before the switch.
    */
   public boolean switchAccount(UserInfo userInfo) {
      boolean hasCurrent = this.hasCurrentAccount();
      userInfo.setIsDelete("0");
      userInfo.setUpdateTime((new Date()).getTime());
      this.setCurrentUser(userInfo);
      this.saveLastLoginUser(userInfo);
      this.saveUser(userInfo, false);
      return hasCurrent;
   }

   public void clearCurrentUser() {
      this.currentUser = null;
   }

   /**
    * Persisting before removing keeps marked entries in the file while leaving them out of the
    * returned list. The write also stores the deduplicated form.
    */
   public ArrayList<UserInfo> getAllUsers() {
      ArrayList<UserInfo> list = this.loadUserList();
      this.persistUsers(list, false);
      this.removeMarkedUsers(list);
      return list;
   }

   /**
    * Stores the user hidden, with isDelete "1", so the user stays out of getAllUsers until
    * switchAccount clears the flag. Because checkRemove is true, the same save can prune this user
    * and any other hidden entry that matches persistUsers' rule, for example one whose
    * isAutoAssign is not "1".
    */
   public void addUser(UserInfo user) {
      user.setIsDelete("1");
      user.setUpdateTime((new Date()).getTime());
      this.saveUser(user, true);
   }

   public final void saveUser(UserInfo newUser, boolean checkRemove) {
      ArrayList<UserInfo> list = this.loadUserList();
      // The empty check short-circuits, so updateUser runs only on a non-empty list. newUser is
      // appended when the list is empty or holds no entry with its id.
      if(!CommonUtils.isNotEmpty(list) || !this.updateUser(list, newUser)) {
         list.add(newUser);
      }

      this.persistUsers(list, checkRemove);
   }

   public void saveLastLoginUser(UserInfo userInfo) {
      // A null user is stored as an encoded empty string; the key is not removed.
      String buf = CommonUtils.isNull(userInfo) ? "" : userInfo.toString();
      PrefsHelper.getInstance("weltatra_pfrfile_user_config").setString("WELTATRA_KEY_LASTLOGINEDUSERINFO", StringCodec.encryptToHex(buf));
   }

   public UserInfo getLastLoginUser() {
      String buf = PrefsHelper.getInstance("weltatra_pfrfile_user_config").getString("WELTATRA_KEY_LASTLOGINEDUSERINFO");
      String data = StringCodec.decryptHex(buf);
      // Returns null when the decoded text is empty; otherwise UserInfo's string constructor
      // parses it.
      return CommonUtils.isNotEmpty(data)?new UserInfo(data):null;
   }

   public void clearLastLoginUser() {
      PrefsHelper.getInstance("weltatra_pfrfile_user_config").setString("WELTATRA_KEY_LASTLOGINEDUSERINFO", "");
   }

   public WeltatraGameUserInfo getGameUserInfo() {
      UserInfo cur = this.getCurrentUser();
      // Returns null when no user is current.
      if(CommonUtils.isNotNull(cur)) {
         // Reads pointVersion from the shared instance, not from this object. With "1", the game
         // receives verified true and age 20 for every user. Any other value passes the user's own
         // verification flag and age.
         if(getInstance().getPointVersion().equals("1")) {
            return new WeltatraGameUserInfo(cur.getUserId(), cur.getToken(), cur.getLoginName(), cur.getAvatarUrl(), true, 20);
         } else {
            return new WeltatraGameUserInfo(cur.getUserId(), cur.getToken(), cur.getLoginName(), cur.getAvatarUrl(), cur.isIdVerify(), cur.getAge());
         }
      } else {
         return null;
      }
   }

   public int getRechargeCount() {
      return this.rechargeCount;
   }

   public void setRechargeCount(int rechargeCount) {
      this.rechargeCount = rechargeCount;
   }

   public int getPendingCount() {
      return this.pendingCount;
   }

   public void setPendingCount(int pendingCount) {
      this.pendingCount = pendingCount;
   }

   public int getShareCount() {
      return this.shareCount;
   }

   public void setShareCount(int shareCount) {
      this.shareCount = shareCount;
   }

   public void setRoleId(String value) {
      this.roleId = value;
   }

   public String getRoleId() {
      return this.roleId;
   }

   public String getRoleName() {
      return this.roleName;
   }

   public void setRoleName(String roleName) {
      this.roleName = roleName;
   }

   public void setCurrentUser(UserInfo currentUser) {
      this.currentUser = currentUser;
   }

   public UserInfo getCurrentUser() {
      return this.currentUser;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public int getStatus() {
      return this.status;
   }

   public String getMetaPointVersion(Context context) {
      String param = ActivityHelper.getRawMetaData(context, "WELTATRA_POINT_VERSION");
      // Missing or empty meta-data gives "1", while the session field pointVersion starts at "0".
      if(TextUtils.isEmpty(param)) {
         param = "1";
      }

      return param;
   }

   public String getMetaAuthType(Context context) {
      String param = ActivityHelper.getRawMetaData(context, "WELTATRA_AUTH_TYPE");
      // Missing or empty meta-data gives "0".
      if(TextUtils.isEmpty(param)) {
         param = "0";
      }

      return param;
   }

   public void setReservedCount(int value) {
   }

   public void setReservedText(String value) {
   }

   public void setReservedFlag(boolean value) {
   }

   public void setPlaceholderFlag(boolean value) {
   }

   public Boolean hasPostAction(Context context) {
      String para = ActivityHelper.getRawMetaData(context, "WELTATRA_POST_ACTION");
      // True when the key has any non-empty value.
      return Boolean.valueOf(!TextUtils.isEmpty(para));
   }

   public Boolean isAllScreen(Context context) {
      String para = ActivityHelper.getRawMetaData(context, "WELTATRA_ALL_SCREEN");
      // Opposite sense: true when the key is missing or empty, and false once it has a value.
      return Boolean.valueOf(TextUtils.isEmpty(para));
   }

   public void reportBuryingPoint(Context context, LoginStage point) {
      String param = ActivityHelper.getRawMetaData(context, "WELTATRA_BURYING_POINT");
      if(!TextUtils.isEmpty(param)) {
         try {
            int index = point.getValue();
            // The value is a "|"-separated list of action ids indexed by the stage's value. For
            // "0|12|0", stage value 1 reports action 12, while values 0 and 2 find id 0 and report
            // nothing. Split drops trailing empty items, so "5||" has length 1. An index out of
            // range or a non-number throws, and the exception is only printed.
            String[] paraAry = param.split("\\|");
            int id = Integer.parseInt(paraAry[index]);
            if(id != 0) {
               WeltatraGame.getInstance().reportAction(id);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Returns true for an age of 18 or more; an age of 17 gives false. Below 18 it asks
    * DialogHelper for a notice that includes the service QQ number and returns false at once. The
    * logout runs only from the dialog's button callback, and only when autoLogout is true.
    * autoLogout must not be null.
    */
   public Boolean checkMinorAge(final Context context, int age, final Boolean autoLogout) {
      Boolean rest = true;
      if(age < 18) {
         rest = false;
         String serviceQq = getInstance().getServiceQq();
         DialogHelper.getInstance().showMessageDialog(context, "健康小贴士", "根据您的账号信息,您已被识别为未成年人,无法登录游戏,如有疑问请联系客服QQ:" + serviceQq, "确定", new BaseDialog.ButtonCallback() {
            @Override
            public void run() {
               if(autoLogout.booleanValue()) {
                  WeltatraGame.getInstance().logout(context, new OnProcessListener() {
                     @Override
                     public void finishProcess(int nResult, Bundle data) {
                     }
                  });
               }

            }
         });
      }

      return rest;
   }

   // Orders users by update time, newest first.
   public class LoginTimeComparator implements Comparator<UserInfo> {
      @Override
      public int compare(UserInfo lhs, UserInfo rhs) {
         long lhsTime = lhs.getUpdateTime();
         long rhsTime = rhs.getUpdateTime();
         // Comparing rather than subtracting keeps the sign right for any two long values. With
         // times 100 and 200 the result is 1, which puts the user with 200 first.
         return lhsTime == rhsTime?0:(lhsTime > rhsTime?-1:1);
      }
   }
}
