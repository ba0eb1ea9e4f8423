/*
 * Shows a reward page of "red bag" tasks in three tabs (invitation, level and charge) and lets the
 * user claim them, show a share QR code, copy an invite code or link, and open a withdraw dialog.
 * onCreate sets the layout and reads the intent, then initTitleBar calls bindViews, which calls
 * setupRecyclerView, which fires the balance and task-list requests. Every network callback only
 * posts a Message to handler, and all UI updates happen there, switched on codes 146, 148, 149,
 * 1230 and 1231. The three per-tab lists hold the data, and displayedRedBags is the one list the
 * adapter renders. switchTab refills displayedRedBags from whichever tab list is chosen.
 */
package com.weltatra.android.sdk.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.AppUtils;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.Md5Util;
import com.weltatra.android.sdk.helper.QrCodeUtil;
import com.weltatra.android.sdk.dialog.WithdrawDialog;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.BalanceInfo;
import com.weltatra.android.sdk.model.RedBagInfo;
import com.weltatra.android.sdk.model.RedBagItem;
import com.weltatra.android.sdk.model.TaskListInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.ui.adapter.RedBagAdapter;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.wechat.WeChatManager;
import com.weltatra.android.sdk.widget.CountDownTimerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameRedBagActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
   /**
    * Set only when a status-3 invitation item is tapped; the share button later copies and sends
    * whatever value is here, so it stays empty until a QR code has been shown.
    */
   public String shareUrl="";//复制给微信的分享链接



    public RecyclerView recyclerView;
    public RedBagAdapter adapter;
    public RelativeLayout guizeLayout;
    public RelativeLayout qrcodeLayout;
    public RelativeLayout inputCodeLayout;//输入邀请码弹窗
    public ImageView titleImage;
    public ImageView qrcodeImage;
    public ImageView redBagImage;
    public TextView qrcodeContentText;
    public TextView tipText;
  public EditText inputCodeEdit;//输入邀请码弹窗
   public RelativeLayout getRedBagLayout;//领取成功弹窗
    public TextView gotixianCountText;//领取成功弹窗有多少待提现
    public CountDownTimerView countDownView;
    public List<RedBagItem> levelRedBags = new ArrayList<>();    // 等级红包
    public List<RedBagItem> chargeRedBags = new ArrayList<>(); // 充值红包
    public List<RedBagItem> invitationRedBags = new ArrayList<>(); // 邀请码红包
    /**
     * The adapter holds this exact list instance, so it is only ever cleared and refilled, never
     * reassigned; assigning a new list would leave the adapter rendering the old one.
     */
    public List<RedBagItem> displayedRedBags = new ArrayList<>();  // 当前显示
    public String imageUrl = "";

    public String levelRuleContent = "";
    public String chargeRuleContent = "";
    public String invitationRuleContent = "";
    /**
     * Remembered when the invite-code dialog opens, because the confirm button is handled later in
     * onClick and needs to know which row to claim.
     */
    public int selectedPosition=0;//选择的哪一个红包(点击领取和输入邀请码)
    /**
     * Tab shown once the task list arrives (1 invitation, 2 level, 3 charge); onCreate may
     * override it from the "type" intent extra.
     */
    public int type=1;

    /**
     * Code 146 is the balance reply, 148 the task list, 149 a claim result, 1230 hides the tip and
     * 1231 clears the flying red bag image; the request methods and the delayed sends below must
     * use the same numbers.
     */
    public DialogHandler handler = new DialogHandler(this, new DialogHandler.MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {

                case 146: {
                    RedBagInfo info = new RedBagInfo((JSONObject) msg.obj);//用户红包信息
                    if (info.isSuccess()) {
                        gotixianCountText.setText("￥"+info.getBalance());
                        // The server image replaces the intent's ImageUrl only when it is
                        // non-empty, so an empty value keeps whatever title image is already
                        // loaded.
                        if (CommonUtils.isNotEmpty(info.getImage())) {
                            loadTitleImage(info.getImage());
                        }
                    }
                }
                break;
                case 148: {
                    TaskListInfo info = new TaskListInfo((JSONObject) msg.obj);//任务列表
                    if (info.isSuccess()) {
                        // These assignments replace the tab lists outright; displayedRedBags is
                        // not touched here, and switchTab(type) then copies the chosen tab into
                        // it.
                        invitationRedBags  = info.getInvitationTasks(); // 邀请
                        levelRedBags       = info.getLevelTasks();      // 等级
                        chargeRedBags      = info.getOrderTasks();      // 充值
                        levelRuleContent      = info.getLevelRule();
                        chargeRuleContent      = info.getOrderRule();
                        invitationRuleContent      = info.getInvitationRule();
                        switchTab(type);
                        // An empty countdown string hides the timer; any other value is parsed as
                        // whole seconds, so a non-numeric value would throw NumberFormatException
                        // here.
                        if(info.getCountDownTime().isEmpty()){
                            countDownView.setVisibility(View.GONE);
                        }else{
                            countDownView.setRemainingSeconds(Long.parseLong(info.getCountDownTime()));
                            countDownView.start();
                            countDownView.setVisibility(View.VISIBLE);
                        }

                    }
                }
                break;
                case 149: {
                 BalanceInfo  info = new  BalanceInfo((JSONObject) msg.obj);//领取红包
                 if(info.isSuccess()){
                    // msg.arg1 is the row index that requestRedBag attached, so this marks the
                    // exact item that was tapped.
                    displayedRedBags.get(msg.arg1).setStatus("2");//手动将列表Item的红包设置为已领取状态(不在网络请求了)
                 adapter.notifyDataSetChanged();//刷新ui
                 // After the status change, the visible list is copied back into the tab list that
                 // matches the item's type, so switching tabs later still shows the item as
                 // claimed without a reload.
                 if (displayedRedBags.get(msg.arg1).getType()== 1) { // 邀请码红包
                  invitationRedBags.clear();
                 for(RedBagItem item:displayedRedBags ){
                 invitationRedBags.add(item);
                  }
                  }
                 if (displayedRedBags.get(msg.arg1).getType()== 2) { // 等级红包
                 levelRedBags.clear();
                 for(RedBagItem item:displayedRedBags ){
                     levelRedBags.add(item);
                  }
                 }
                 if (displayedRedBags.get(msg.arg1).getType() == 3) { // 充值红包
                 chargeRedBags.clear();
                 for(RedBagItem item:displayedRedBags ){
                    chargeRedBags.add(item);
                 }
                }
                 ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_getredbag_count"))).setText(info.getAmount());//领取成功弹窗
                 gotixianCountText.setText("￥"+info.getBalance());
                 // The claim can come from a plain tap or from the invite-code dialog, so the
                 // dialog is hidden unconditionally before the success overlay appears.
                 inputCodeLayout.setVisibility(View.GONE);//输入邀请码弹窗关闭(可能打开了)
                 getRedBagLayout.setVisibility(View.VISIBLE);//领取成功弹窗显示

                 }else {
                 // A failed claim leaves the list and balance unchanged and only shows the server
                 // message for two seconds.
                 showTip(info.getMessage());
                 }
                }
                 break;
                case 1230: {
                    tipText.setVisibility(View.GONE);
                }
                break;
                case 1231: {
                    redBagImage.setImageDrawable(null);
                }
                break;
            }
        }
    });


    /**
     * Fills the shared rule overlay with the given title and text and makes it visible;
     * hideAllLayouts is what closes it.
     */
    public final void showRuleDialog(String title, String content) {
        TextView tvTitle = findViewById(ActivityHelper.getIdResId("niuviewid_txv_guize_title"));
        tvTitle.setText(title);

        TextView tvContent = findViewById(ActivityHelper.getIdResId("niuviewid_txv_guize_content"));
        tvContent.setText(content);

        guizeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * position indexes displayedRedBags, so it refers to the tab currently shown.
     */
    public final void onRedBagItemClick(int position) {
        RedBagItem item = displayedRedBags.get(position);

        if (item.getStatus().equals("1")) { // 可领取
            // Items that need a code do not call the server yet; they open the code dialog and the
            // request goes out from the confirm button in onClick.
            if (item.getNeedCode().equals("1")) {
                inputCodeLayout.setVisibility(View.VISIBLE);//请输入邀请码弹窗显示
                selectedPosition=position;
            } else {
                requestRedBag(displayedRedBags.get(position), "",position);//领取红包

            }
        }else if(item.getStatus().equals("2")){//已领取

        } else if (item.getStatus().equals("4")) { // 未达成

        } else if (item.getStatus().equals("3")) {//未分享
            // For a not-shared item, type 1 opens the QR overlay and stores the share link for the
            // share button, and type 2 sets useSlideAnimation, which finish reads to pick its exit
            // animation, then calls sendRightAction; type 3 does nothing.
            if (item.getType() == 1) { // 邀请码红包
                shareUrl=item.getShareUrl();
                showQrcode(item.getInviteCode(), item.getQrcodeText());
            }else if (item.getType() == 2) { // 等级红包
                useSlideAnimation=true;
                sendRightAction();
            }

        }
    }

    /**
     * Returns silently when offline. Otherwise it sends a signed GET, and its reply reaches
     * handler as code 149 with the row index in arg1.
     */
    public final void requestRedBag(RedBagItem item,String code,int position){//领取红包

        if(!HttpUploader.isNetworkAvailable(this)){
            return;
        }
        // Maps item type 1, 2 and 3 to "invitation", "level" and "order"; any other type leaves
        // act_type empty.
        String type="";
        if (item.getType() == 1) { // 邀请码红包
            type="invitation";
        }
        if (item.getType() == 2) { // 等级红包
            type="level";
        }
        if (item.getType() == 3) { // 充值红包
            type="order";
        }
        // Seconds since the epoch, so for example 12345678 ms becomes "12345"; the same string
        // goes into both the timestamp parameter and the signature input.
        String timestamp=""+System.currentTimeMillis()/1000;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("appid", ""+ UserSession.getInstance().getStatus()));
        params.add(new BasicNameValuePair("act_id", item.getActId()));
        params.add(new BasicNameValuePair("timestamp", timestamp));
        params.add(new BasicNameValuePair("act_type", type));
        // The signature is the lower-cased MD5 of the session status, act id, timestamp and user
        // id concatenated in that order, so changing any of those four values or their order
        // changes the sign.
        params.add(new BasicNameValuePair("sign", Md5Util.md5(UserSession.getInstance().getStatus() + item.getActId() + timestamp + UserSession.getInstance().getUserId()).toLowerCase()));//sign=md5,使用字母小写表示法
        new GetRequest(ApiUrls.getInstance().getReceiveActiveUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message msg = handler.obtainMessage();
                msg.what = 149;
                msg.obj = jsonObject;
                msg.arg1 = position;
                Bundle data = new Bundle();
                msg.setData(data);
                handler.sendMessage(msg);
            }

            // Failures are ignored, so the row keeps its claimable state and nothing is shown to
            // the user.
            @Override
            public void onFailure() {

            }
        });
    }

    public final void loadTitleImage(String url) {
        // fit() sizes the image to the ImageView's measured bounds, and centerCrop fills them; the
        // placeholder shows until the download completes.
        Picasso.with(this).load(url).placeholder(ActivityHelper.getImageResId("niudraw_bg_accountcenter")).fit().centerCrop().into(titleImage);
    }

    /**
     * content is the text shown and later copied by the copy button, and qrcode is the text
     * encoded into a 600×600 bitmap.
     */
    public final void showQrcode(String content,String qrcode) {
        qrcodeContentText.setText(content);
        Bitmap bitmap = QrCodeUtil.createQrBitmap(qrcode, 600, 600);
        qrcodeImage.setImageBitmap(bitmap);
        qrcodeLayout.setVisibility(View.VISIBLE);
    }

    public final void switchTab(int index) {
        // The list is cleared and notified before the index is checked, so for an index outside
        // 1–3 the list stays empty when the default branch returns.
        displayedRedBags.clear();
        adapter.notifyDataSetChanged();
        switch (index) {
            // Each case colours its own tab label and underline as selected and resets the other
            // two to black text and a transparent underline, swaps the rule icons to match, then
            // copies that tab's items into displayedRedBags.
            case 1:
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_yaoqing"))).setTextColor(Color.parseColor("#58bbff"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_yaoqing")).setBackgroundColor(Color.parseColor("#58bbff"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_yaoqing"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize"));
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_level"))).setTextColor(Color.parseColor("#000000"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_level")).setBackgroundColor(Color.parseColor("#00000000"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_level"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize1"));
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_charge"))).setTextColor(Color.parseColor("#000000"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_charge")).setBackgroundColor(Color.parseColor("#00000000"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_charge"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize1"));
                for (RedBagItem item : invitationRedBags) {
                    displayedRedBags.add(item);
                }
                break;
            case 2:
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_level"))).setTextColor(Color.parseColor("#58bbff"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_level")).setBackgroundColor(Color.parseColor("#58bbff"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_level"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize"));
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_yaoqing"))).setTextColor(Color.parseColor("#000000"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_yaoqing")).setBackgroundColor(Color.parseColor("#00000000"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_yaoqing"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize1"));
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_charge"))).setTextColor(Color.parseColor("#000000"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_charge")).setBackgroundColor(Color.parseColor("#00000000"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_charge"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize1"));
                for (RedBagItem item : levelRedBags) {
                    displayedRedBags.add(item);
                }
                break;
            case 3:
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_charge"))).setTextColor(Color.parseColor("#58bbff"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_charge")).setBackgroundColor(Color.parseColor("#58bbff"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_charge"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize"));
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_yaoqing"))).setTextColor(Color.parseColor("#000000"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_yaoqing")).setBackgroundColor(Color.parseColor("#00000000"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_yaoqing"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize1"));
                ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_level"))).setTextColor(Color.parseColor("#000000"));
                findViewById(ActivityHelper.getIdResId("niuviewid_view_level")).setBackgroundColor(Color.parseColor("#00000000"));
                ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_img_level"))).setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_guize1"));
                for (RedBagItem item : chargeRedBags) {
                    displayedRedBags.add(item);
                }

                break;
            default:
                return;
        }

        adapter.notifyDataSetChanged();
    }
    /**
     * Maps a tab's view-id name to tab index 1, 2 or 3; an unknown name returns without switching
     * tabs.
     */
    public final void onTabClick(String index) {
        int pos = 1;

        if ("niuviewid_rel_yaoqing".equals(index)) {
            pos = 1;
        } else if ("niuviewid_rel_level".equals(index)) {
            pos = 2;
        } else if ("niuviewid_rel_charge".equals(index)) {
            pos = 3;
        } else return;
        switchTab(pos);
    }

    public final void contactService() {
        showTip("正在跳转至在线客服，请稍等...");
        // The customer-service id is read from manifest metadata at click time and inserted into a
        // chat deep link that AppUtils.openUrl opens.
        String customerServiceId = ActivityHelper.getMetaData(WeltatraGameRedBagActivity.this,"NN_KEFU_QQORWX");
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + customerServiceId + "&version=1";
        AppUtils.openUrl(url, this);
    }

    public final void showTip(String message) {
        tipText.setText(message);
        tipText.setVisibility(View.VISIBLE);
        // Any pending hide is cancelled first, so each new tip gets its full two seconds; for
        // example, a tip at 0 ms followed by another at 1500 ms hides at 3500 ms, not at 2000 ms.
        handler.removeMessages(1230);
        handler.sendEmptyMessageDelayed(1230, 2000);
    }

    /**
     * Posts with an empty parameter list, relying on the signed query from ApiParams; the reply is
     * handled as code 146 and failures are ignored, so the balance text keeps its last value.
     */
    public final void requestBalance() {
        if (HttpUploader.isNetworkAvailable(this)) {
            List<NameValuePair> params = new ArrayList<>();
            new PostRequest(ApiUrls.getInstance().getRedBagInfoUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Message msg = handler.obtainMessage();
                    msg.what = 146;
                    msg.obj = jsonObject;
                    msg.setData(new Bundle());
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Same pattern as requestBalance but the reply is handled as code 148, which fills all three
     * tabs, the rule texts and the countdown.
     */
    public final void requestRedBagList() {
        if (HttpUploader.isNetworkAvailable(this)) {
            List<NameValuePair> params = new ArrayList<>();
            new PostRequest(ApiUrls.getInstance().getRedBagTaskListUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Message msg = handler.obtainMessage();
                    msg.what = 148;
                    msg.obj = jsonObject;
                    msg.setData(new Bundle());
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    public final void setupRecyclerView() {
        recyclerView = findViewById(ActivityHelper.getIdResId("niuviewid_rev_redbag"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given displayedRedBags itself, which is why switchTab and the claim
        // handler change that list in place and then call notifyDataSetChanged.
        adapter = new RedBagAdapter(displayedRedBags);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new RedBagAdapter.RedBagClickListener() {
            @Override
            public void onRedBagClaim(int position) {
                onRedBagItemClick(position);
            }
        });
        // The requests are sent only after the adapter exists, because the 148 handler calls
        // switchTab, which notifies the adapter.
        requestBalance();
        requestRedBagList();//获取红包列表和倒计时
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // bindViews runs from here rather than from onCreate, so it runs only after the base
        // title-bar setup and after setContentView in onCreate.
        bindViews();
    }
    public final void bindViews() {
        RelativeLayout contentLayout= findViewById(ActivityHelper.getIdResId("niuviewid_rel_content"));
        guizeLayout = findViewById(ActivityHelper.getIdResId("niuviewid_rel_guize"));
        qrcodeLayout = findViewById(ActivityHelper.getIdResId("niuviewid_rel_qrcode"));
        inputCodeLayout = findViewById(ActivityHelper.getIdResId("niuviewid_rel_inputcode"));//输入邀请码弹窗
        getRedBagLayout = findViewById(ActivityHelper.getIdResId("niuviewid_rel_getredbag"));//领取成功弹窗
        qrcodeContentText = findViewById(ActivityHelper.getIdResId("niuviewid_txv_qrcode_content"));
        tipText = findViewById(ActivityHelper.getIdResId("niuviewid_txv_tip_content"));
        gotixianCountText = findViewById(ActivityHelper.getIdResId("niuviewid_txv_gotixian_count"));
        qrcodeImage = findViewById(ActivityHelper.getIdResId("niuviewid_imv_qrcode_content"));
        titleImage =findViewById(ActivityHelper.getIdResId("niuviewid_img_title"));
        inputCodeEdit=findViewById(ActivityHelper.getIdResId("niuviewid_edt_inputcode"));
        ImageView GotixianImage=findViewById(ActivityHelper.getIdResId("niuviewid_img_gotixian"));
        redBagImage = findViewById(ActivityHelper.getIdResId("niuviewid_img_redbag"));
        countDownView= findViewById(ActivityHelper.getIdResId("niuviewid_cdtime_view"));
        // The "no invite code" link is hidden when the service-id metadata is empty or "0", since
        // contactService would have no id to open.
        if(ActivityHelper.getMetaData(this,"NN_KEFU_QQORWX").isEmpty()||ActivityHelper.getMetaData(WeltatraGameRedBagActivity.this,"NN_KEFU_QQORWX").equals("0")){
            findViewById(ActivityHelper.getIdResId("niuviewid_txv_nonecode")).setVisibility(View.GONE);
        }

        // Every listed id is routed to this activity's onClick; a new clickable view must be added
        // here as well as to the if-chain there.
        setClickListeners(this,
                ActivityHelper.getIdResId("niuviewid_view_null"),
                ActivityHelper.getIdResId("niuviewid_img_back"),
                ActivityHelper.getIdResId("niuviewid_rel_yaoqing"),
                ActivityHelper.getIdResId("niuviewid_rel_level"),
                ActivityHelper.getIdResId("niuviewid_rel_charge"),
                ActivityHelper.getIdResId("niuviewid_img_yaoqing"),
                ActivityHelper.getIdResId("niuviewid_img_level"),
                ActivityHelper.getIdResId("niuviewid_img_charge"),
                ActivityHelper.getIdResId("niuviewid_img_guize_close"),
                ActivityHelper.getIdResId("niuviewid_img_inputcode_close"),
                ActivityHelper.getIdResId("niuviewid_img_qrcode_close"),
                ActivityHelper.getIdResId("niuviewid_btn_getredbag"),//领取成功弹窗关闭
                ActivityHelper.getIdResId("niuviewid_imv_qrcode_share"),
                ActivityHelper.getIdResId("niuviewid_img_gotixian"),
                ActivityHelper.getIdResId("niuviewid_btn_inputcode"),//确认输入 邀请码弹窗
                ActivityHelper.getIdResId("niuviewid_txv_nonecode"),//无邀请码联系客服
                ActivityHelper.getIdResId("niuviewid_btn_qrcode_content")


        );
        setupRecyclerView();

        // The intent's image is loaded at once, and a later 146 reply may replace it with the
        // server's image.
        if (CommonUtils.isNotEmpty(imageUrl)) {
            loadTitleImage(imageUrl);
        }
    }

    /**
     * Hides all four overlays together, so a close button works no matter which overlay opened it.
     */
    public final void hideAllLayouts() {
        guizeLayout.setVisibility(View.GONE);
        qrcodeLayout.setVisibility(View.GONE);
        inputCodeLayout.setVisibility(View.GONE);//输入邀请码弹窗
        getRedBagLayout.setVisibility(View.GONE);//领取成功弹窗
    }
    public final void playRedBagAnimation() {
        redBagImage.setImageDrawable(ActivityHelper.getDrawableByName("niudraw_ic_accountcenter_redbag"));
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        // Both arrays end up holding on-screen coordinates, so the difference between them is
        // measured in one coordinate space.
        redBagImage.getLocationInWindow(fromLocation);
        redBagImage.getLocationOnScreen(fromLocation);
        gotixianCountText.getLocationInWindow(toLocation);
        gotixianCountText.getLocationOnScreen(toLocation);
        // The deltas move the bag onto the balance text, shifted right and up by half the bag's
        // size; for example, a 80×80 bag at (100, 800) and text at (300, 200) give xTo 240 and yTo
        // -640.
        TranslateAnimation animation = createTranslateAnimation(
                0,
                toLocation[0] - fromLocation[0]+ redBagImage.getWidth()/2,
                0,
                toLocation[1] - fromLocation[1]- redBagImage.getHeight()/2
        );

        redBagImage.startAnimation(animation);
        // The image is cleared after 1000 ms, which matches the animation length, so the bag
        // disappears when it reaches the balance instead of snapping back to its start.
        handler.sendEmptyMessageDelayed(1231, 1000);
    }
    /**
     * ABSOLUTE values are pixel offsets from the view's own position, so the start arguments of 0
     * mean the animation begins where the view is drawn.
     */
    public static TranslateAnimation createTranslateAnimation(float xFrom, float xTo, float yFrom, float yTo) {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, xFrom,
                TranslateAnimation.ABSOLUTE, xTo,
                TranslateAnimation.ABSOLUTE, yFrom,
                TranslateAnimation.ABSOLUTE, yTo
        );
        animation.setDuration(1000);
        return animation;
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Resource ids are looked up by name at runtime, so they are not compile-time constants
        // and this dispatch uses an if-chain instead of a switch.
        int viewId = v.getId();

        if (ActivityHelper.getIdResId("niuviewid_view_null")== viewId) {
            useSlideAnimation=true;
            sendRightAction();
        } else if (ActivityHelper.getIdResId("niuviewid_img_back")== viewId) {
            handleMenuAction();
        } else if (ActivityHelper.getIdResId("niuviewid_rel_yaoqing")== viewId ||
                ActivityHelper.getIdResId("niuviewid_rel_level")== viewId ||
                ActivityHelper.getIdResId("niuviewid_rel_charge")== viewId) {
            String tabName = ActivityHelper.getIdResId("niuviewid_rel_yaoqing") == viewId ? "niuviewid_rel_yaoqing"
                    : ActivityHelper.getIdResId("niuviewid_rel_level") == viewId ? "niuviewid_rel_level"
                    : "niuviewid_rel_charge";
            onTabClick(tabName);
        } else if (ActivityHelper.getIdResId("niuviewid_img_yaoqing")== viewId||
                ActivityHelper.getIdResId("niuviewid_img_level")== viewId||
                ActivityHelper.getIdResId("niuviewid_img_charge")== viewId) {
           // The default title is never shown in practice, because the enclosing check guarantees
           // one of the three branches below replaces it.
           String title = "活动规则";
           String content = "";
            if (ActivityHelper.getIdResId("niuviewid_img_yaoqing")== viewId) {
                title=ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_yaoqing_guize_title"));
                content=invitationRuleContent;
            }else if (ActivityHelper.getIdResId("niuviewid_img_level")== viewId) {
                title=ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_dengji_guize_title"));
            content=levelRuleContent;
            }else if (ActivityHelper.getIdResId("niuviewid_img_charge")== viewId){
                title=ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_chognzhi_guize_title"));
                content=chargeRuleContent;
            }
            showRuleDialog(title, content);
        } else if (ActivityHelper.getIdResId("niuviewid_img_guize_close")== viewId||ActivityHelper.getIdResId("niuviewid_img_qrcode_close")== viewId||ActivityHelper.getIdResId("niuviewid_img_inputcode_close")== viewId) {
            hideAllLayouts();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_getredbag")== viewId) {
            hideAllLayouts();
            // Hides the success overlay first, then plays the animation.
            playRedBagAnimation();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_qrcode_content")== viewId) {
            final ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the QR overlay's text, which showQrcode set to the invite code.
            cmb.setPrimaryClip(ClipData.newPlainText("Label", qrcodeContentText.getText()));
            showTip("邀请码已复制");
        } else if (ActivityHelper.getIdResId("niuviewid_imv_qrcode_share")== viewId) {
            final ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label",shareUrl ));
            showTip("游戏链接已复制，即将跳转至微信");
            // Copies and shares shareUrl, which only a status-3 invitation tap sets.
            WeChatManager.getInstance().shareToWeChat(shareUrl);
        } else if (ActivityHelper.getIdResId("niuviewid_img_gotixian")== viewId) {
            WithdrawDialog withdrawDialog = new WithdrawDialog(this, new WithdrawDialog.OnResultListener() {
                @Override
                public void onResult(String amount) {
                    // The amount the dialog reports replaces the shown balance directly, without a
                    // new balance request.
                    gotixianCountText.setText("￥"+amount);
                }
            });
            withdrawDialog.show();
        }else if (ActivityHelper.getIdResId("niuviewid_btn_inputcode") == viewId) {
            // The input is trimmed, so a code of only spaces counts as empty and sends no request.
            String code = inputCodeEdit.getText().toString().trim();
            if(!code.isEmpty()){
                // Claims the row remembered in selectedPosition when the dialog opened; the 149
                // handler hides this dialog on success.
                requestRedBag(displayedRedBags.get(selectedPosition), code, selectedPosition);
            }else{
                showTip("请填写邀请码");
            }
        }else if (ActivityHelper.getIdResId("niuviewid_txv_nonecode") == viewId) {
            contactService();
        }
    }
     @Override
     public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
     // The layout must be set before initTitleBar, because bindViews looks up every view by id.
     setContentView(ActivityHelper.getLayoutResId("niulayout_act_redbag"));
     if (getIntent().hasExtra("ImageUrl")) {
       imageUrl = getIntent().getStringExtra("ImageUrl");
        }
       if (getIntent().hasExtra("amount")) {
       String  amount = getIntent().getStringExtra("amount");
      }
    if (getIntent().hasExtra("type")) {
     // The extra is parsed with Integer.parseInt, so a non-numeric value throws here; a number
     // outside 1–3 makes switchTab leave the list empty.
     String  typeExtra = getIntent().getStringExtra("type");
       type=Integer.parseInt(typeExtra);
        }
     // Starts the chain initTitleBar → bindViews → setupRecyclerView, which ends by sending both
     // network requests.
     initTitleBar();
     }

    @Override
    public void finish() {
        super.finish();
        // With the slide flag set, the exit animation slides out to the bottom in portrait and to
        // the left otherwise; without it, the activity closes with no transition.
        if(useSlideAnimation){
            WeltatraGame.getInstance();
            int moveOut = WeltatraGame.getScreen_orientation() == Configuration.ORIENTATION_PORTRAIT? ActivityHelper.getAnimResId("weltatra_slide_out_bottom"):ActivityHelper.getAnimResId("weltatra_slide_out_left");
            overridePendingTransition(0, moveOut);
        }else{
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy, so ActivityHelper.requestRedPoint receives this activity
        // while it has not yet been torn down.
        ActivityHelper.requestRedPoint(this);
        super.onDestroy();
    }





}
