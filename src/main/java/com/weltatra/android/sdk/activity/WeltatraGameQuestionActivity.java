/*
 * Shows a security question that the player must answer before going on, and checks the answer on
 * the server. onCreate reads the type and builds the title, binds the views, requests a question
 * and marks the session as showing a question. The request callbacks post message 142 (question)
 * or 143 (answer result) to the shared handler, which updates the views on its own thread. A
 * response is accepted only if its time is at most 60 seconds behind the device clock and its sign
 * equals the lowercase MD5 of session status, time and user id. A correct answer clears the
 * showing flag, moves the timed schedule on when type is "1", broadcasts code 33 and returns to
 * the start screen.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.Md5Util;
import com.weltatra.android.sdk.model.QuestionInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameQuestionActivity extends WeltatraGameBaseActivity {

    /**
     * Counts server replies with error "2". Counts 1 to 5 show a toast with the count. The sixth
     * wrong answer hides the input layout and shows the error layout instead.
     */
    public int errorCount = 0;
    public LinearLayout answerLayout;
    public LinearLayout answerErrorLayout;
    public TextView answerTipView;

    public TextView questionView;
    public EditText answerInput;
    public Button getQuestionButton;

    /**
     * Set only after a question response passes the time and sign checks. submitInput sends
     * nothing while this is null.
     */
    public QuestionInfo question = null;

    /**
     * Taken from the WELTATRA_TYPE extra, and stays "0" without it. "1" picks the time-based title
     * and makes a correct answer advance the session's choice id list. Any other value uses the
     * level title.
     */
    public String type = "0";
    public String title = "";


    /**
     * Network results arrive here as Messages, so all view changes for both requests happen on the
     * handler's thread and not inside the request callbacks.
     */
    public DialogHandler handler = new DialogHandler(this, new DialogHandler.MessageCallback() {


        @Override
        public void onMessage(Message msg) {

            if (142 == msg.what) {// 获得问题
                QuestionInfo bInfo = new QuestionInfo((JSONObject) msg.obj);
                if (bInfo.getError().equals("0")) {
                    // Device time in whole seconds, set against the server's time field. With
                    // server time 1000, a device time of 1055 passes and 1061 fails. A server time
                    // ahead of the device gives a negative difference, which also passes.
                    long nowTs = System.currentTimeMillis() / 1000;
                    long  ts = Long.parseLong(bInfo.getTime());
                    // Status, time and user id are joined in that order with no separator. The
                    // server's sign must be built from the same string for the check to match.
                    String ss = UserSession.getInstance().getStatus()+bInfo.getTime() +
                            UserSession.getInstance().getUserId();
                    String sign = Md5Util.md5(ss).toLowerCase();

                    // 使用接口返回的时间戳与本地时间做对比，防篡改
                    if ((nowTs - ts) <= 60 && sign.equals(bInfo.getSign())) {
                        questionView.setText(bInfo.getProblems());
                        WeltatraGameQuestionActivity.this.question = bInfo;
                    } else {//时间或签名校验失败，提示重新获取
                        // When either check fails, question stays null, so submit does nothing
                        // until the retry button fetches a new question.
                        getQuestionButton.setVisibility(View.VISIBLE);
                        ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_error_data_getagain"));
                        questionView.setText(ActivityHelper.getStringResId("niustring_account_noqa_data"));
                    }
                } else {
                    // On a server error, the toast shows the error code, then the server's
                    // message, then the get-again text.
                    questionView.setText(ActivityHelper.getStringResId("niustring_account_noqa_data"));
                    getQuestionButton.setVisibility(View.VISIBLE);
                    ActivityHelper.showToast(bInfo.getCode() +
                            bInfo.getMsg() + ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_error_data_get_again")));
                }
            }
            if (143 == msg.what) {// 提交答案
                QuestionInfo bInfo = new QuestionInfo((JSONObject) msg.obj);
                if (bInfo.getError().equals("0")) {
                    long nowTs = System.currentTimeMillis() / 1000;
                    long  ts = Long.parseLong(bInfo.getTime());
                    String ss = UserSession.getInstance().getStatus()+bInfo.getTime() +
                            UserSession.getInstance().getUserId();
                    String sign = Md5Util.md5(ss).toLowerCase();

                    // 使用接口返回的时间戳与本地时间做对比，防篡改
                    if ((nowTs - ts) <= 60 && sign.equals(bInfo.getSign())) {
                        UserSession.getInstance().setQuestionShowing(false);

                        // 答对后移除当前的定时记录，若还有记录则安排下一次
                        if (type.equals("1") && UserSession.getInstance().getQuestionInfo().getChoiceIds().size() > 0) {
                            // The head entry is the schedule just answered. If another entry
                            // remains, its value is a delay in seconds. A next head of 300 reposts
                            // questionTask after 300000 ms.
                            UserSession.getInstance().getQuestionInfo().getChoiceIds().remove(0);
                            if (UserSession.getInstance().getQuestionInfo().getChoiceIds().size() > 0) {
                                ActivityHelper.questionHandler.postDelayed(ActivityHelper.questionTask, UserSession.getInstance().getQuestionInfo().getChoiceIds().get(0) * 1000);
                            }
                        }
                        // The action is the game package name plus a fixed postfix, sent with code
                        // 33 and this activity.
                        ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                                33, WeltatraGameQuestionActivity.this);
                        WeltatraGameNavigator.closeMenuAndShowStart(WeltatraGameQuestionActivity.this, flag);
                    }else {
                        // A verified answer whose reply fails the time or sign check is not
                        // resent. The toast asks the user to submit again, and the question stays
                        // shown.
                        ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_error_data_post_again"));
                    }
                } else if (bInfo.getError().equals("2")) {// 安全答案验证失败
                    // Error "2" means the answer was wrong. Other non-zero errors do not add to
                    // the count.
                    errorCount += 1;
                    if (errorCount>5) {
                        answerLayout.setVisibility(View.GONE);
                        answerErrorLayout.setVisibility(View.VISIBLE);
                    }else {
                        ActivityHelper.showToast(String.format(ActivityHelper.getString(
                                ActivityHelper.getStringResId("niustring_account_error_times")),
                                errorCount+""));
                    }
                    // The input is cleared after every wrong answer, including the one that
                    // switches to the error layout.
                    answerInput.setText("");
                } else {
                    // Any other error shows only the server's message and leaves the count and
                    // layouts unchanged.
                    ActivityHelper.showToast(bInfo.getMsg());
                }
            }
        }
    });


    /**
     * 根据用户输入提交校验
     */
    public final void submitInput() {
        // The answer is trimmed first. A blank answer, or no verified question yet, means no
        // request is made.
        String answer = answerInput.getText().toString().trim();
        if (CommonUtils.isEmpty(answer) || CommonUtils.isNull(question)) {
            return;
        }
        submitAnswer(question.getId(), answer);
    }


    /**
     * 提交答案 ,异步请求
     *
     * @param id     问题ID
     * @param answer 答案
     */
    public final void submitAnswer(String id, String answer) {
        // Without a network nothing is sent and nothing is shown. Otherwise the question id and
        // answer go as qid and qan in a GET, along with the signed info query.
        if (HttpUploader.isNetworkAvailable(this)) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("qid", id));
            params.add(new BasicNameValuePair("qan", answer));
            new GetRequest(ApiUrls.getInstance().getProblemAnswerUrl(), params, ApiParams.buildSignedInfoQuery(),
                    new BaseRequest.Listener() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            // The empty Bundle matches the question path. The handler reads only
                            // what and obj.
                            Message msg = handler.obtainMessage();
                            msg.what = 143;
                            msg.obj = response;
                            msg.setData(new Bundle());
                            handler.sendMessage(msg);
                        }

                        // A failed answer request changes no view, so the user can simply press
                        // submit again.
                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }

    /**
     * 请求问题
     */
    public final void requestQuestion() {
        // The POST has no body parameters. Only the signed info query goes with it.
        if (HttpUploader.isNetworkAvailable(this)) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            new PostRequest(ApiUrls.getInstance().getProblemsUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {

                @Override
                public void onSuccess(JSONObject response) {
                    Message msg = handler.obtainMessage();
                    msg.what = 142;
                    msg.obj = response;
                    msg.setData(new Bundle());
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure() {
                    // Posts the failure view changes through the handler, so they run on the same
                    // thread as the success path.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            questionView.setText(ActivityHelper.getStringResId("niustring_account_noqa_data"));
                            getQuestionButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Must run before initViews, which renders title into the tip view.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (CommonUtils.isNotNull(intent)) {
            if (intent.hasExtra("WELTATRA_TYPE")) {
                type = intent.getStringExtra("WELTATRA_TYPE");
            }
        }
        // Type "1" uses the time string as it is. Any other type formats the level string with the
        // session's role level.
        title = type.equals("1") ? String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_safety_time"))) :
                String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_safety_level")),
                UserSession.getInstance().getRoleLevel());
    }


    /**
     * The submit and logout buttons are only looked up here. Their clicks reach onClick through
     * setClickListeners, together with the get-question button.
     */
    public final void initViews() {
        answerLayout = findView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_input_answer"));
        answerErrorLayout = findView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_input_answer_error"));

        answerTipView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_input_answer_tip"));
        questionView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_question"));

        answerInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_input_answer"));

        Button submitButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_btn_submit_answer"));

        Button logoutButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_btn_logout"));


        getQuestionButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_btn_get_question"));


        setClickListeners(this, ActivityHelper.getIdResId("niuviewid_btn_submit_answer")
                , ActivityHelper.getIdResId("niuviewid_btn_logout")
                , ActivityHelper.getIdResId("niuviewid_btn_get_question"));
        // title is parsed as HTML, so markup in the string resource appears as styled text.
        answerTipView.setText(Html.fromHtml(title));
    }



    /**
     * Overridden so that the base title-bar step binds this screen's views. It does not call the
     * base version.
     */
    @Override
    public void initTitleBar() {
        initViews();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();

        if (ActivityHelper.getIdResId("niuviewid_btn_submit_answer") == viewId) {
            submitInput();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_logout") == viewId) {
            // The showing flag is cleared before logout. The logout listener ignores the result.
            UserSession.getInstance().setQuestionShowing(false);
            WeltatraGame.getInstance().logout(WeltatraGameQuestionActivity.this, new OnProcessListener() {
                @Override
                public void finishProcess(int actionCode, Bundle extras) {
                }
            });
        } else if (ActivityHelper.getIdResId("niuviewid_btn_get_question") == viewId) {
            // Clears the old text and hides the retry button while the request is pending. A
            // failed request shows the button again.
            questionView.setText("");
            getQuestionButton.setVisibility(View.GONE);
            requestQuestion();

        }
    }


    /**
     * setContentView must come before initTitleBar so the views can be found, and initData must
     * come before it because the views use title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_verify_question"));
        initData();
        initTitleBar();
        requestQuestion();

        // Set after the first request has started. A correct answer or logout clears it again.
        UserSession.getInstance().setQuestionShowing(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return to this screen from another one.
        WeltatraGameNavigator.broadcastMenuPause(this);
    }

    /**
     * Back is swallowed, so the only ways out are a correct answer or logout.
     */
    @Override
    public void onBackPressed() {//屏蔽back键
    }
}
