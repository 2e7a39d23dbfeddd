/*
 * Work that touches the server or the database runs on new threads started from onCreate and
 * onClick. Results come back as messages to handleMessage on the main looper, which writes them to
 * mailLoader and to the shown list and then refreshes. Three pieces of state are shared.
 * pageEmails holds the last loaded page and emailList is what the adapter shows. selection holds
 * UIDs, so picks outlive changes in row positions.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.service.MailOperator;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.PrefStore;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.zhangshangxiatu.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A checkable page of the folder's mails ("folderName" extra): the picked ones are deleted, marked
 * read or starred together.
 */
public class BatchEditingEmailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener {

    String folderName;
    PrefStore settings;
    MailDao mailLoader;
    final MailOperator mailOperator = new MailOperator();
    /**
     * Both handlers use this activity as their callback, so messages sent through either reach the
     * same handleMessage.
     */
    final Handler progressHandler = new Handler(Looper.getMainLooper(), this);
    final Handler mainHandler = new Handler(Looper.getMainLooper(), this);
    EmailAdapter adapter;
    ListView listView;
    // the UIDs of the picked mails
    Set<Long> selection = new HashSet<Long>();
    /**
     * Replaced by loadSelection, and copied into emailList only by setupList, on the UI thread.
     */
    List<Email> pageEmails = new ArrayList<Email>();
    final List<Email> emailList = new ArrayList<Email>();
    int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_editing_email);
        settings = new PrefStore(this, "spConfigInfo");
        mailLoader = new MailDao(this);
        folderName = getIntent().getStringExtra("folderName");
        // Without the extra, the stored inbox folder name is used.
        if (folderName == null) {
            folderName = settings.getString("sp_inbox_folder_name");
        }
        listView = (ListView) findViewById(R.id.email_list);
        listView.setOnItemClickListener(this);
        for (int id : new int[]{R.id.btn_delete, R.id.btn_mark_read, R.id.btn_star, R.id.btn_more, R.id.btn_refresh}) {
            findViewById(id).setOnClickListener(this);
        }
        new Thread(new BatchInitRunnable(this)).start();
    }

    /** Loads the current page and starts with nothing picked. */
    Set<Long> loadSelection() {
        // The page lands only in pageEmails; nothing shows until setupList copies it. The caller
        // gets the empty set as the new selection.
        pageEmails = mailLoader.loadEmails(folderName, pageIndex, true);
        return new HashSet<Long>();
    }

    void setupList() {
        // setupList rebuilds the adapter; refreshList keeps it and only redraws and rechecks the
        // rows.
        runOnUiThread(new BatchListRunnable(this, true));
    }

    void refreshList() {
        runOnUiThread(new BatchListRunnable(this, false));
    }

    static Long uid(Email email) {
        return Long.valueOf(email.getMsgUID());
    }

    /**
     * Ids come in HashSet order, not list order.
     */
    long[] getSelectedIds() {
        long[] ids = new long[selection.size()];
        int i = 0;
        for (Long id : selection) {
            ids[i++] = id;
        }
        return ids;
    }

    List<Email> selectedEmails() {
        // Walks emailList, so the result is in list order and skips picks that are no longer
        // shown. It is a new list, so callers may change emailList while looping over it.
        List<Email> emails = new ArrayList<Email>();
        for (Email email : emailList) {
            if (selection.contains(uid(email))) {
                emails.add(email);
            }
        }
        return emails;
    }

    FailedQueueInfo buildFailedInfo(Email email, int optType) {
        return EmailDetailActivity.buildFailedQueueInfo(this, email, optType);
    }

    static void showErrorMessage(BatchEditingEmailActivity activity, String message) {
        activity.runOnUiThread(new ToastRunnable(activity, message, false, null));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Mirrors the row's checked state into selection by UID rather than by position.
        if (listView.isItemChecked(position)) {
            selection.add(uid(emailList.get(position)));
        } else {
            selection.remove(uid(emailList.get(position)));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_delete) {
            new Thread(new BatchDeleteRunnable(this)).start();
        } else if (id == R.id.btn_mark_read) {
            new Thread(new BatchMarkReadRunnable(this)).start();
        } else if (id == R.id.btn_star) {
            new Thread(new BatchMarkStarRunnable(this)).start();
        } else if (id == R.id.btn_more) {
            new Thread(new BatchReloadRunnable(this)).start();
        } else {
            new Thread(new BatchRefreshRunnable(this)).start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any List in obj takes this branch unless what is newMailFetched. Such a message never
        // reaches the switch, so no local change or refresh follows. Each element must be a
        // FailedQueueInfo.
        if (msg.obj instanceof List && msg.what != AppConfig.newMailFetched) {
            // the failure entries of a batch operation
            for (Object info : (List) msg.obj) {
                mailLoader.saveFailedInfo((FailedQueueInfo) info);
            }
            return true;
        }
        switch (msg.what) {
            case AppConfig.batchDeleted:
                // Each mail leaves both the database and the shown list; removing inside this loop
                // works because selectedEmails returned a separate list.
                for (Email email : selectedEmails()) {
                    mailLoader.deleteMail(email.getMailID());
                    emailList.remove(email);
                }
                selection.clear();
                break;
            case AppConfig.batchRead:
                // selection is kept, so the marked rows stay checked after the refresh.
                for (Email email : selectedEmails()) {
                    mailLoader.setRead(email, 1);
                    email.setRead(true);
                }
                break;
            case AppConfig.batchStarred:
                for (Email email : selectedEmails()) {
                    mailLoader.setStarred(email.getMailID(), 1);
                    email.setStar(true);
                }
                break;
            case AppConfig.newMailFetched:
                List<Email> emails = new ArrayList<Email>();
                // obj must be a List of MailParser. Saving runs off the UI thread, and this case
                // returns without refreshing.
                for (Object mail : (List) msg.obj) {
                    emails.add(((MailParser) mail).getEmail());
                }
                new Thread(new BatchSaveRunnable(this, emails)).start();
                return true;
            case AppConfig.batchSaved:
                // Back to the first page, then a full reload.
                pageIndex = 0;
                new Thread(new BatchInitRunnable(this)).start();
                return true;
            case AppConfig.reloaded:
                selection.clear();
                break;
            default:
                // Unknown codes return false, so the Handler's own handleMessage gets them.
                return false;
        }
        refreshList();
        return true;
    }
}
