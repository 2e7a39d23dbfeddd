/*
 * Deletes one mail on a worker thread. It removes the local row, tells the handler to drop that
 * mail from the list, and then mirrors the deletion on the server. A mail already in the
 * configured delete folder is flagged DELETED there; a mail in any other folder is moved to
 * AppConfig.deletedFolder. On any exception it builds a FailedQueueInfo record and sends it to the
 * same handler as EMAIL_FAILED_LIST for later retry.
 */
package com.elnoren.email.fragment;

import android.os.Handler;
import android.os.Message;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.Log;

import javax.mail.Flags;

class DeleteMailRunnable implements Runnable {
    final EmailPullFragment owner;
    final String folderName;
    final Email email;
    final Handler handler;

    DeleteMailRunnable(final EmailPullFragment owner, String folderName, final Email email, final Handler handler) {
        this.owner = owner;
        this.folderName = folderName;
        this.email = email;
        this.handler = handler;
    }

    @Override
    public void run() {

        // The local delete and the list update happen before the server call. If the server step
        // throws, the mail is already gone locally, and the failure record is the only way the
        // server catches up.
        try {
            // 判断当前文件夹是否是删除文件夹
            if (this.folderName.equals(owner.prefStore.getString("sp_delete_folder_name"))) {
                // 直接删除
                owner.mailDao.deleteMail(email.getMailID());
                Message msg = handler.obtainMessage(AppConfig.EMAIL_UPDATE_LIST);
                msg.obj = email.getMailID();
                msg.sendToTarget();

                // 同时同步服务器邮件删除
                owner.mailService.setFlags(folderName, Long.parseLong(email.getMsgUID()), Flags.Flag.DELETED);
            } else {

                // 直接删除
                owner.mailDao.deleteMail(email.getMailID());
                Message msg = handler.obtainMessage(AppConfig.EMAIL_UPDATE_LIST);
                msg.obj = email.getMailID();
                msg.sendToTarget();
                // 移动到AppConfig.deletedFolder
                owner.mailService.moveEmail(folderName, Long.parseLong(email.getMsgUID()), AppConfig.deletedFolder);
            }

        } catch (final Exception e) {
            // The folder check is repeated rather than reused. A permanent delete records DELETE
            // with the deleted folder in optParam1, while a move records MOVE with the source
            // folder in optParam1 and the target in optParam2.
            FailedQueueInfo optInfo = null;
            // 判断当前文件夹是否是删除文件夹
            if (this.folderName.equals(owner.prefStore.getString("sp_delete_folder_name"))) {
                // 当前为删除文件夹 则需要标记为永久删除
                optInfo = owner.createFailedQueueInfo(email, FailedOptionType.DELETE.getType());
                optInfo.setFailTime(System.currentTimeMillis());
                optInfo.setOptParam1(AppConfig.deletedFolder);
            } else {
                //如果操作是删除非删除文件夹中的邮件  则标记移动失败 只需要标记移动即可
                optInfo = owner.createFailedQueueInfo(email, FailedOptionType.MOVE.getType());
                // 原始文件夹
                optInfo.setOptParam1(this.folderName);
                // 此处需要标记为开始移动的时间
                optInfo.setFailTime(System.currentTimeMillis());
                // 目标文件夹加入第二个参数
                optInfo.setOptParam2(AppConfig.deletedFolder);
            }
            Log.e("EmailPullFragment.class", "delete email" + ExceptionUtil.getStackTrace(e));
            // 把失败项交给处理线程
            Message msg = handler.obtainMessage(AppConfig.EMAIL_FAILED_LIST);
            msg.obj = optInfo;
            msg.sendToTarget();
        }

    }
}
