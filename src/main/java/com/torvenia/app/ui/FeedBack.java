/*
 * Lets the logged-in user send feedback text either as an email sent by GMailSenderTask in the
 * background or as a chat opened through TopAndroidClient. Sending by email builds a subject and
 * body from the app name and the user's nick, shows a progress dialog while sending and then
 * toasts the outcome. onCreate must read the login user before initView, because the toolbar and
 * both listeners use its ID or nick. The toolbar is told of each resume and pause so it follows
 * the activity lifecycle.
 */
package com.torvenia.app.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.StringUtils;
import com.torvenia.app.common.UIHelper;
import com.torvenia.app.widget.GMailSender;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.tool.widgets.Toolbar;

/**
 * 意见反馈类
 */
public class FeedBack extends BaseActivity {
    private AppContext appContext;
    private Button mBack, mPublish;
    private TextView mBarTitle;
    private EditText mEditor;
    private ProgressBar mLoading;
    private User mLoginUser;
    private TextView mAboutWangWang;
    private Toolbar mToolbar;

    /**
     * Built once when the activity is created and used only by the chat listener.
     */
    private TopAndroidClient client = TopAndroidClient
            .getAndroidClientByAppKey("YOUR_APP_KEY");
    /**
     * Shared by the send task's pre- and post-execute steps; null whenever no dialog is showing.
     */
    private ProgressDialog progressDialog = null;

    private View.OnClickListener wangChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = mEditor.getText().toString();
            // When the client reports its chat tool available, a chat with the target from
            // frame_feedback_target opens, prefilled with the typed text; otherwise the client's
            // download dialog is shown. The user ID must be a numeric string, or Long.valueOf
            // throws.
            if (client.isJdyAvailable()) {
                client.chat(FeedBack.this, Long.valueOf(mLoginUser.getUserID()),
                        getString(R.string.frame_feedback_target), null, null,
                        content, null);
            } else {
                client.showDownloadDialog(FeedBack.this, null);
            }
        }
    };

    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = mEditor.getText().toString();
            // Empty feedback is rejected with a toast and no task is started.
            if (StringUtils.isEmpty(content)) {
                UIHelper.ToastMessage(v.getContext(), "亲，反馈信息不能为空哦");
            } else {
                // The subject is the app name inside a bracketed header followed by the nick, and
                // the body is a nick header followed by the user's text.
                String tempTitle = "【来自" + getString(R.string.app_name)
                        + "手机版】";
                String title = tempTitle + mLoginUser.getNick() + "用户的意见反馈";
                String tempContent = mLoginUser.getNick() + "的使用反馈如下：";
                String sendContent = tempContent + content;
                String from = "app@feedback.example";
                String to = "service@feedback.example";

                GMailSenderTask mGMailSenderTask = new GMailSenderTask();
                // The argument order must match doInBackground: subject, body, sender, recipient.
                mGMailSenderTask.execute(title, sendContent, from, to);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        appContext = (AppContext)getApplication();
        mLoginUser = appContext.getLoginUser();

        initView();
    }

    private void initView() {
        mBarTitle = (TextView)findViewById(R.id.actionbar_title);
        mBarTitle.setText(getString(R.string.global_title_feedback));

        mBack = (Button)findViewById(R.id.button_back);
        mEditor = (EditText)findViewById(R.id.feedback_content);
        mLoading = (ProgressBar)findViewById(R.id.loading);

        mBack.setOnClickListener(UIHelper.finish(this));
        mPublish = (Button)findViewById(R.id.feedback_publish);
        mPublish.setOnClickListener(publishClickListener);

        mAboutWangWang = (TextView)findViewById(R.id.about_wangwang);
        mAboutWangWang.setOnClickListener(wangChatClickListener);

        FrameLayout rootView = (FrameLayout)findViewById(R.id.root);
        mToolbar = Toolbar
                .build(
                        FeedBack.this,
                        "YOUR_APP_KEY",
                        "tkcappcallback://authresult",
                        rootView,
                        Toolbar.HandleType.TAOBAO, Long.parseLong(mLoginUser
                                .getUserID()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mToolbar.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mToolbar.onActivityPuase();
    }

    public class GMailSenderTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(FeedBack.this, null, "正在发送意见反馈...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The sending account is fixed here, while params[2] supplies the From address
                // separately.
                GMailSender sender = new GMailSender("app@feedback.example",
                        "YOUR_MAIL_PASSWORD");

                sender.sendMail(params[0], params[1], params[2], params[3]);
                return true;
            } catch (Exception e) {
                // Any failure, such as a connection or login error, is logged and turned into
                // false, so the user always gets a toast.
                Log.e("SendMail", e.getMessage(), e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean results) {
            // The dialog is dismissed only if it is still showing, and it is cleared so the next
            // send starts without a stale reference.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // doInBackground returns only true or false, so unboxing results here cannot fail.
            if (results)
                UIHelper.ToastMessage(FeedBack.this, "意见反馈邮件已发送");
            else
                UIHelper.ToastMessage(FeedBack.this, "意见反馈邮件发送失败");
        }
    }
}
