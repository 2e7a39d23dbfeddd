/*
 * Marks every mail in the owner's emailList as seen on the server in one batch call. Before the
 * server call it sends SHOW_REFRESH_ICON with arg1 set to 1. On failure it sends SHOW_REFRESH_ICON
 * again with arg1 set to 0 and obj holding one READ retry record per mail.
 */
package com.elnoren.email.fragment;

import android.os.Message;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.Log;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;

class MarkReadRunnable implements Runnable {
    final EmailPullFragment owner;

    MarkReadRunnable(EmailPullFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Every UID must parse as a long. A single bad one throws before the first message is
            // sent, and only the failure message with arg1 0 goes out.
            long[] emailUidList = new long[owner.emailList.size()];
            for (int i = 0; i < owner.emailList.size(); i++) {
                emailUidList[i] = Long.parseLong(owner.emailList.get(i).getMsgUID());
            }
            Message msg = owner.refreshHandler.obtainMessage(AppConfig.SHOW_REFRESH_ICON);
            msg.arg1 = 1;
            msg.sendToTarget();

            // This rewrites owner.currentFolder itself, so other code sees the inbox as the
            // current folder from here on. The retry records built in the catch block use whatever
            // value currentFolder holds when the failure happens.
            if (owner.currentFolder.equals(owner.prefStore.getString("sp_star_folder_name")) ||
                    owner.currentFolder.equals(owner.prefStore.getString("sp_no_read_folder_name"))) {
                // 如果当前文件夹是自定义邮件文件夹
                // 则直接把它切换到收件箱
                owner.currentFolder = owner.prefStore.getString("sp_inbox_folder_name");
            }

            owner.mailService.setFlags(owner.currentFolder, emailUidList, Flags.Flag.SEEN);

        } catch (Exception e) {
            Log.e("EmailPullFragment.class", "批量标记已读失败== " + ExceptionUtil.getStackTrace(e));
            // 需要将所有list加入到thread中操作
            List<FailedQueueInfo> batchOptList = new ArrayList<FailedQueueInfo>();
            // With an empty emailList, the failure message carries an empty list.
            if (!CollectionUtils.isEmpty(owner.emailList)) {
                for (int i = 0; i < owner.emailList.size(); i++) {
                    Email email = owner.emailList.get(i);
                    FailedQueueInfo optEmail = owner.createFailedQueueInfo(email, FailedOptionType.READ.getType());
                    // 标记为哪个文件夹标记读文件夹名称
                    optEmail.setOptParam1(owner.currentFolder);
                    // 赋值标记为1即为标记已读
                    optEmail.setType(1);
                    //此处需要标记为开始标记的时间
                    optEmail.setFailTime(System.currentTimeMillis());
                    batchOptList.add(optEmail);
                }
            }
            Message msg = owner.refreshHandler.obtainMessage(AppConfig.SHOW_REFRESH_ICON);
            msg.obj = batchOptList;
            msg.arg1 = 0;
            msg.sendToTarget();


        }
    }
}
