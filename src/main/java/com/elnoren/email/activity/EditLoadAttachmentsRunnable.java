/*
 * Loads the attachments of a mail being edited, writes each non-inline one to a file and sends the
 * resulting list to the activity's handler as attachmentsLoaded. loadAttachments fills the mail's
 * attachment list before the loop reads it. A failure is only logged and sends no message.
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

class EditLoadAttachmentsRunnable implements Runnable {
    final EditEmailActivity activity;
    final Email email;

    EditLoadAttachmentsRunnable(EditEmailActivity activity, Email email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        try {
            activity.mailOperator.loadAttachments(activity.folderName, email);
            List list = new ArrayList();
            for (int i = 0; i < email.getAttachmentList().size(); i++) {
                Attachment attachment = email.getAttachmentList().get(i);
                // Parts with isCid true are skipped, so they are neither saved nor included in the
                // list sent to the handler.
                if (!attachment.isCid()) {
                    String path = AttachmentUtils.saveAttachment(attachment.getFileName(), attachment.getInputStream());
                    // When the path is empty, the attachment still goes into the list but without
                    // a file path, so the handler can receive entries that have no saved file.
                    if (!StringUtils.isEmpty(path)) {
                        attachment.setFilePath(path);
                    }
                    list.add(attachment);
                }
            }

            Message message = new Message();
            message.what = AppConfig.attachmentsLoaded;
            message.obj = list;
            activity.handler.sendMessage(message);
        } catch (Exception exception) {
            Log.error("EditEmailActivity.class", ExceptionUtil.getStackTraceString(exception));
        }
    }
}
