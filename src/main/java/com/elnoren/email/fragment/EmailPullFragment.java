/*
 * Shows one mail folder as a paged list and keeps it in step with the server. Pages come from
 * EmailListLoader, each started with its page index as the loader id, so onLoadComplete replaces
 * the list for page 0 and appends later pages. Worker threads check for new mails and fetch, open,
 * delete or mark mails. DeleteMailRunnable, for one, posts back to mailHandler on the main looper,
 * where handleMessage saves results through MailDao and reloads or edits the list. The star and
 * unread views list the inbox's stored mails, and clicks there load mails locally instead of
 * fetching from the server.
 */
package com.elnoren.email.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.email.activity.BatchEditingEmailActivity;
import com.elnoren.email.activity.CreateFolderActivity;
import com.elnoren.email.activity.EmailAdapter;
import com.elnoren.email.activity.EmailDetailActivity;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.loader.EmailListLoader;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.service.MailOperator;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.Log;
import com.elnoren.email.utils.PrefStore;
import com.elnoren.mobile.zhangshangxiatu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The mails of one folder, a page at a time, newest first. The star and unread folders are views
 * of the inbox kept in the local store.
 */
public class EmailPullFragment extends Fragment implements Handler.Callback, View.OnClickListener,
        Loader.OnLoadCompleteListener<List<Email>>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    PrefStore prefStore;
    MailDao mailDao;
    /**
     * Reached by the runnables through this fragment; RefreshRunnable asks it for the UIDs newer
     * than the stored ones.
     */
    final MailOperator mailService = new MailOperator();
    String currentFolder;
    /**
     * The same list object the adapter shows; it is cleared and appended in place, never replaced,
     * and each change is followed by notifyDataSetChanged.
     */
    final List<Email> emailList = new ArrayList<Email>();
    View backToTopView;
    ListView listView;
    EmailAdapter adapter;
    /**
     * Zero-based page of the latest request, also used as the loader id so that onLoadComplete can
     * tell a first page from a later one.
     */
    int pageIndex;
    // one handler for the list's messages, whose codes differ
    final Handler mailHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * An alias of mailHandler, not a second handler.
     */
    final Handler refreshHandler = mailHandler;

    /**
     * A reply broadcast reloads the list from page 0.
     */
    private final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefStore = new PrefStore(getActivity(), "spConfigInfo");
        mailDao = new MailDao(getActivity());
        // With no arguments or no folder name the inbox is shown.
        currentFolder = getArguments() == null ? null : getArguments().getString("folderName");
        if (currentFolder == null) {
            currentFolder = inbox();
        }
        IntentFilter filter = new IntentFilter("action_reply_refresh_list");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(replyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(replyReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_pull_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.email_list);
        backToTopView = view.findViewById(R.id.btn_back_to_top);
        Button more = new Button(getActivity());
        more.setText(R.string.email_more);
        // Added before setAdapter, the footer sits at list position emailList.size(), which
        // onItemClick uses to tell it from a mail.
        listView.addFooterView(more);
        adapter = new EmailAdapter(getActivity(), android.R.layout.simple_list_item_1, emailList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(new ListScrollListener(this));
        for (int id : new int[]{R.id.btn_back_to_top, R.id.btn_refresh, R.id.btn_mark_all_read, R.id.btn_batch_edit, R.id.btn_new_folder}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // reload shows the stored mails at once, and refresh then asks the server in the
        // background for newer ones.
        reload();
        refresh();
        return view;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the receiver does not outlive the fragment.
        getActivity().unregisterReceiver(replyReceiver);
        super.onDestroy();
    }

    boolean isStarView() {
        // A view is recognised only by equality with the folder name saved in preferences.
        return currentFolder.equals(prefStore.getString("sp_star_folder_name"));
    }

    boolean isUnreadView() {
        return currentFolder.equals(prefStore.getString("sp_no_read_folder_name"));
    }

    boolean isLocalView() {
        return isStarView() || isUnreadView();
    }

    /**
     * The folder whose stored mails back the list: for the star and unread views it is the inbox,
     * with the view passed to the loader as a flag.
     */
    String listFolder() {
        return isLocalView() ? inbox() : currentFolder;
    }

    String inbox() {
        String name = prefStore.getString("sp_inbox_folder_name");
        // Falls back to AppConfig.inboxFolder when no inbox name is saved.
        return name == null ? AppConfig.inboxFolder : name;
    }

    void reload() {
        // Page 0 is also loader id 0, so the finished load replaces the list instead of appending.
        pageIndex = 0;
        loadPage();
    }

    void loadPage() {
        EmailListLoader loader = new EmailListLoader(getActivity(), prefStore.getString("sp_userName"), listFolder(), pageIndex,
                isStarView(), isUnreadView());
        // After two taps on the footer, pageIndex is 2, that load gets id 2, and its mails are
        // appended.
        loader.registerListener(pageIndex, this);
        loader.startLoading();
    }

    @Override
    public void onLoadComplete(Loader<List<Email>> loader, List<Email> emails) {
        // Each loader serves a single load: the listener is removed and the loader reset once its
        // result arrives.
        loader.unregisterListener(this);
        loader.reset();
        if (loader.getId() == 0) {
            emailList.clear();
        }
        // A null result adds nothing, though for page 0 the list has already been cleared.
        if (emails != null) {
            emailList.addAll(emails);
        }
        adapter.notifyDataSetChanged();
    }

    /** Asks the server for the mails above the newest stored one. */
    void refresh() {
        new Thread(new RefreshRunnable(this)).start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back_to_top) {
            listView.setSelection(0);
        } else if (id == R.id.btn_refresh) {
            refresh();
        } else if (id == R.id.btn_mark_all_read) {
            new Thread(new MarkReadRunnable(this)).start();
        } else if (id == R.id.btn_batch_edit) {
            startActivity(new Intent(getActivity(), BatchEditingEmailActivity.class).putExtra("folderName", listFolder()));
        } else {
            startActivity(new Intent(getActivity(), CreateFolderActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the list size is the footer button, so the next page is requested
        // and appended.
        if (position >= emailList.size()) {
            pageIndex++;
            loadPage();
        } else if (isLocalView()) {
            new Thread(new LoadMailRunnable(this, emailList.get(position).getMsgUID(), position)).start();
        } else {
            new Thread(new FetchMailRunnable(this, emailList.get(position).getMsgUID(), position)).start();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on the footer does nothing; returning true still consumes the event so no
        // click follows.
        if (position < emailList.size()) {
            new Thread(new DeleteMailRunnable(this, listFolder(), emailList.get(position), mailHandler)).start();
        }
        return true;
    }

    void openEmail(Email email, int position) {
        // A null mail opens nothing; the detail screen gets a copy of the list, so its changes
        // cannot alter emailList.
        if (email != null) {
            startActivityForResult(new Intent(getActivity(), EmailDetailActivity.class).putExtra("email", email)
                    .putExtra("emailList", new ArrayList<Email>(emailList)).putExtra("position", position)
                    .putExtra("folderName", listFolder()), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the detail screen reloads page 0, whatever the request or result code.
        reload();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // New mails from the server are unwrapped from their parsers, saved under the list folder,
        // and the list is reloaded from page 0.
        if (msg.what == AppConfig.GET_NEW_MAIL_LIST) {
            List<Email> emails = new ArrayList<Email>();
            for (Object mail : (List) msg.obj) {
                emails.add(((MailParser) mail).getEmail());
            }
            mailDao.saveEmails(emails, listFolder());
            reload();
        } else if (msg.what == AppConfig.SHOW_REFRESH_ICON && msg.arg1 == 1) {
            for (Email email : emailList) {
                mailDao.setRead(email, 1);
                email.setRead(true);
            }
            adapter.notifyDataSetChanged();
        } else if (msg.what == AppConfig.SHOW_REFRESH_ICON) {
            for (Object info : (List) msg.obj) {
                mailDao.saveFailedInfo((FailedQueueInfo) info);
            }
        } else if (msg.what == AppConfig.EMAIL_FAILED_LIST) {
            mailDao.saveFailedInfo((FailedQueueInfo) msg.obj);
        } else { // EMAIL_UPDATE_LIST
            // Walking backward keeps removals from shifting entries not yet checked, so every
            // entry with that mail id is removed.
            for (int i = emailList.size() - 1; i >= 0; i--) {
                if (msg.obj.equals(emailList.get(i).getMailID())) {
                    emailList.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    Activity getHostActivity() {
        return getActivity();
    }

    void logError(String message) {
        Log.e("EmailPullFragment.class", message);
    }

    FailedQueueInfo createFailedQueueInfo(Email email, int optType) {
        return EmailDetailActivity.buildFailedQueueInfo(getActivity(), email, optType);
    }
}
