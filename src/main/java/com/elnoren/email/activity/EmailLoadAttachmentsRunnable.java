/*
 * Loads the attachments of the mail shown in the detail screen and saves each one that has a file
 * name to storage. Each saved attachment is recorded against the mail's message ID, and the saved
 * list is posted to the handler as attachmentsLoaded. A failure is only logged, so the handler
 * gets no message.
 */
package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.AttachmentUtils;
import com.elnoren.email.utils.Log;
import com.fanzhou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class EmailLoadAttachmentsRunnable implements Runnable {
    final EmailDetailActivity activity;
    final Email email;

    EmailLoadAttachmentsRunnable(EmailDetailActivity activity, Email email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        try {
            activity.mailOperator.loadAttachments(activity.folderName, email);
            List list = new ArrayList();
            ArrayList<Attachment> attachments = email.getAttachmentList();
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                String fileName = attachment.getFileName();
                // Entries with an empty file name are not saved to disk, are dropped from the list
                // and not recorded through saveAttachment.
                if (!StringUtils.isEmpty(fileName)) {
                    // isCid is not checked here, unlike in the edit screen's loader, so inline
                    // parts that carry a file name are also saved, listed and recorded.
                    String path = AttachmentUtils.saveAttachment(fileName, attachment.getInputStream());
                    // The returned path is set as it is, whereas the edit screen's loader skips an
                    // empty path.
                    attachment.setFilePath(path);
                    list.add(attachment);
                    EmailDetailActivity.saveAttachment(activity, email.getMessageId(), attachment);
                }
            }

            Message message = new Message();
            message.what = AppConfig.attachmentsLoaded;
            message.obj = list;
            activity.handler.sendMessage(message);
        } catch (Exception exception) {
            Log.error("EmailDetailActivity", ExceptionUtil.getStackTraceString(exception));
        }
    }
}
