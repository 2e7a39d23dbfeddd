/*
 * Shows one mail and runs its star, delete and reply actions. onCreate fills the views, then
 * starts worker threads that mark the mail read and, when the mail has attachments, load them;
 * taps on star and delete also start worker threads. Messages to the main-looper handler are
 * handled in handleMessage. It updates the star label or the attachment names, sets RESULT_OK for
 * the launching screen, closes the screen after a delete and stores failed operations in the
 * failure queue through MailDao. Reply opens EditEmailActivity with the same mail and folder.
 */
package com.elnoren.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.service.MailOperator;
import com.elnoren.email.utils.PrefStore;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.zhangshangxiatu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One mail ("email" extra, in the "folderName" folder): opening marks it read and saves its attachments.
 */
public class EmailDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    Email email;
    /**
     * When the "emailList" extra is missing, this becomes a one-item list holding the shown mail.
     */
    ArrayList<Email> emailList;
    int position;
    String msgUid;
    String folderName;
    PrefStore settings;
    MailDao emailDb;
    final MailOperator mailOperator = new MailOperator();
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts the
     * message.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), this);
    Button starButton;
    TextView attachmentsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_detail);
        settings = new PrefStore(this, "spConfigInfo");
        emailDb = new MailDao(this);
        email = (Email) getIntent().getSerializableExtra("email");
        emailList = (ArrayList<Email>) getIntent().getSerializableExtra("emailList");
        if (emailList == null) {
            emailList = new ArrayList<Email>(Collections.singletonList(email));
        }
        position = getIntent().getIntExtra("position", 0);
        folderName = getIntent().getStringExtra("folderName");
        // The "email" extra is required: it is used here without a null check.
        msgUid = email.getMsgUID();
        ((TextView) findViewById(R.id.tv_subject)).setText(email.getSubject());
        ((TextView) findViewById(R.id.tv_from)).setText(email.getFrom());
        ((TextView) findViewById(R.id.tv_body)).setText(email.isHtml() ? Html.fromHtml(email.getBody()) : email.getBody());
        attachmentsView = (TextView) findViewById(R.id.tv_attachments);
        starButton = (Button) findViewById(R.id.btn_star);
        showStar();
        // All three buttons share one listener, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_star, R.id.btn_reply, R.id.btn_delete}) {
            findViewById(id).setOnClickListener(this);
        }
        // Marking the mail read happens off the UI thread. Its outcome arrives as
        // readStatusChanged, and arg1 == 1 means it succeeded.
        new Thread(new EmailMarkReadRunnable(this, email)).start();
        if (email.isHasAttach()) {
            new Thread(new EmailLoadAttachmentsRunnable(this, email)).start();
        }
    }

    void showStar() {
        // The label names what a tap will do: a starred mail offers unstar.
        starButton.setText(email.isStar() ? R.string.email_unstar : R.string.email_star);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_star) {
            // The current star state picks the runnable, so a tap toggles the star.
            new Thread(email.isStar() ? new EmailUnstarRunnable(this) : new EmailStarRunnable(this)).start();
        } else if (view.getId() == R.id.btn_delete) {
            new Thread(new EmailDeleteRunnable(this)).start();
        } else {
            // folderName is passed along so that EditEmailActivity can tell whether this mail is a
            // draft.
            startActivity(new Intent(this, EditEmailActivity.class).putExtra("email", email).putExtra("folderName", folderName));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case 1:
                showStar();
                // Codes 0 and 1 refresh the star label from email and tell the launching screen
                // that something changed.
                setResult(RESULT_OK);
                break;
            case AppConfig.emailDeleted:
                setResult(RESULT_OK);
                finish();
                break;
            case AppConfig.attachmentsLoaded:
                StringBuilder names = new StringBuilder();
                for (Object attachment : (List) msg.obj) {
                    names.append(((Attachment) attachment).getFileName()).append(' ');
                }
                // msg.obj must be a List of Attachment; the names are joined with spaces.
                attachmentsView.setText(getString(R.string.email_attachments, names));
                break;
            case AppConfig.readStatusChanged:
                // On success only the local copy is updated. The database change is left to the
                // runnable.
                if (msg.arg1 == 1) {
                    email.setRead(true);
                    setResult(RESULT_OK);
                    break;
                }
                // a failure: fall through to store its entry
            case 100:
            case 101:
            case AppConfig.deleteFailed:
                // Reached for 100, 101 and deleteFailed, and for a failed readStatusChanged
                // through the fall-through above. Each must carry a FailedQueueInfo in obj, which
                // is stored for a later retry.
                emailDb.saveFailedInfo((FailedQueueInfo) msg.obj);
                break;
            default:
                // Unknown codes return false so that other handling can take them.
                return false;
        }
        return true;
    }

    /**
     * Copies the mail's account, folder and both message ids into a new queue entry with the given
     * optType. type, the parameters, the count and the times keep their defaults of 0 or null.
     */
    public static FailedQueueInfo buildFailedQueueInfo(Activity activity, Email email, int optType) {
        FailedQueueInfo info = new FailedQueueInfo();
        info.setUid(email.getUid());
        info.setFolderId(email.getFolderId());
        info.setMsgId(email.getMessageId());
        info.setMsgUid(email.getMsgUID());
        info.setHasAttach(email.isHasAttach());
        info.setOptType(optType);
        return info;
    }

    static void saveAttachment(EmailDetailActivity activity, String msgId, Attachment attachment) {
        // The attachment is keyed by the mail's Message-ID, not by its local mailID.
        activity.emailDb.saveAttachment(msgId, attachment);
    }
}
