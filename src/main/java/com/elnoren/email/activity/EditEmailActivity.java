/*
 * Writes a mail and sends it over SMTP from a worker thread, starting from the "email" extra.
 * onCreate treats that mail as a draft when "folderName" equals the stored sp_draft_folder_name,
 * and otherwise as a mail to answer. When the mail has attachments, a background load posts them
 * back as attachmentsLoaded, and handleMessage adds them to the list that send attaches. A tap on
 * send reads the three fields on the UI thread and passes them to a new thread that calls send.
 * send builds a multipart message, sends it, starts a follow-up on the original mail and reports
 * through done, which closes the screen only on success.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.service.MailOperator;
import com.elnoren.email.utils.Log;
import com.elnoren.email.utils.PrefStore;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.zhangshangxiatu.R;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message.RecipientType;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Writes a reply to the "email" extra, or edits it when it is a draft, and sends it through the
 * bound account's SMTP session, with the mail's attachments.
 */
public class EditEmailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Created here but not called by any code in this class.
     */
    final MailOperator mailOperator = new MailOperator();
    String folderName;
    Email email;
    MailDao emailDb;
    /**
     * Server UID of the mail being answered or edited; it stays null for a new mail.
     */
    String msgUid;
    /**
     * Chosen once in onCreate; send reads it to pick the follow-up after sending:
     * EditDeleteRunnable for a draft, EditReplyRunnable for a reply.
     */
    boolean draft;
    /**
     * Bound to the main looper, so messages posted from worker threads run handleMessage on the UI
     * thread, where views may be touched.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Filled only by handleMessage and read by send on a worker thread.
     */
    final List<Attachment> attachments = new ArrayList<Attachment>();
    EditText toView;
    EditText subjectView;
    EditText bodyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_email);
        emailDb = new MailDao(this);
        toView = (EditText) findViewById(R.id.et_to);
        subjectView = (EditText) findViewById(R.id.et_subject);
        bodyView = (EditText) findViewById(R.id.et_body);
        findViewById(R.id.btn_send).setOnClickListener(this);
        email = (Email) getIntent().getSerializableExtra("email");
        folderName = getIntent().getStringExtra("folderName");
        // Without an "email" extra the screen writes a new mail: the fields stay empty, msgUid
        // stays null and draft stays false.
        if (email == null) {
            return;
        }
        msgUid = email.getMsgUID();
        // String.valueOf turns a missing folderName into the text "null", so this comparison never
        // throws.
        draft = String.valueOf(folderName).equals(new PrefStore(this, "spConfigInfo").getString("sp_draft_folder_name"));
        // A reply goes to the original sender; a draft keeps its own recipients.
        toView.setText(draft ? email.getTo() : email.getFrom());
        // Example: replying to "Meeting" fills the subject "Re: Meeting". A draft keeps its
        // subject unchanged.
        subjectView.setText(draft ? email.getSubject() : "Re: " + email.getSubject());
        if (draft) {
            // Only a draft gets a prefilled body, taken from the plain text part when there is one
            // and from body otherwise. A reply starts empty.
            bodyView.setText(email.getTextBody() != null ? email.getTextBody() : email.getBody());
        }
        if (email.isHasAttach()) {
            new Thread(new EditLoadAttachmentsRunnable(this, email)).start();
        }
    }

    @Override
    public void onClick(View view) {
        // The field texts are read here on the UI thread, and only the strings are handed to the
        // worker thread.
        String to = toView.getText().toString();
        String subject = subjectView.getText().toString();
        String body = bodyView.getText().toString();
        new Thread(new EditSendRunnable(this, to, subject, body)).start();
    }

    /**
     * Runs on a worker thread because sending blocks on the network. Every outcome ends in exactly
     * one call to done.
     */
    void send(String to, String subject, String body) {
        try {
            MimeMessage message = new MimeMessage(AppConfig.session);
            // The From address is the SMTP login name of the bound account.
            message.setFrom(new InternetAddress(AppConfig.smtpServer.getLoginName()));
            // InternetAddress.parse accepts several comma-separated addresses. Malformed input
            // throws, and that is reported as a failed operation.
            message.setRecipients(RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(subject, "UTF-8");
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            // The text part is always the first part, and it is added even when the body is empty.
            text.setText(body, "UTF-8");
            multipart.addBodyPart(text);
            // Only attachments already delivered to handleMessage are added; a tap before the
            // background load finishes sends without them. attachFile reads the file at filePath,
            // and a missing file fails the whole send.
            for (Attachment attachment : attachments) {
                MimeBodyPart part = new MimeBodyPart();
                part.attachFile(attachment.getFilePath());
                part.setFileName(attachment.getFileName());
                multipart.addBodyPart(part);
            }
            message.setContent(multipart);
            // Transport.send connects with the session's settings, sends and closes. Any failure
            // skips the follow-up and the success toast.
            Transport.send(message);
            if (email != null) {
                // The follow-up on the original mail runs on its own thread, and the success toast
                // does not wait for it.
                new Thread(draft ? new EditDeleteRunnable(this) : new EditReplyRunnable(this)).start();
            }
            done(R.string.email_sent);
        } catch (Exception e) {
            Log.error("EditEmailActivity.class", ExceptionUtil.getStackTraceString(e));
            done(R.string.email_operation_failed);
        }
    }

    /**
     * Called from the worker thread, so the toast and finish are posted to the UI thread. Only the
     * email_sent text closes the screen.
     */
    void done(int text) {
        runOnUiThread(new ToastRunnable(this, getString(text), text == R.string.email_sent, null));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == AppConfig.attachmentsLoaded) {
            StringBuilder names = new StringBuilder();
            // msg.obj must be a List of Attachment. Each one is kept for sending, and its name is
            // added to a space-separated line shown under the fields.
            for (Object attachment : (List) msg.obj) {
                attachments.add((Attachment) attachment);
                names.append(((Attachment) attachment).getFileName()).append(' ');
            }
            ((TextView) findViewById(R.id.tv_attachments)).setText(getString(R.string.email_attachments, names));
        }
        // Every message counts as handled, including codes this screen does not act on.
        return true;
    }
}
