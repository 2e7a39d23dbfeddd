/*
 * Tests the mail list fragment inside EmailFolderActivity against a MailServer holding two inbox
 * mails. setUp waits until the fragment lists both mails, so every test starts from a loaded list.
 * The tests use refresh, mark all read, long-click delete, item open and the scroll listener, and
 * check the server folders and the local tables. They also cover the starred view, rebuilding the
 * configuration after the AppConfig statics are cleared, and queuing of failed operations while
 * GreenMail is stopped.
 */
package com.elnoren.email.fragment;

import static com.elnoren.email.MailServer.*;
import static javax.mail.Flags.Flag.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elnoren.email.MailServer;
import com.elnoren.email.activity.EmailDetailActivity;
import com.elnoren.email.activity.EmailFolderActivity;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.db.MailManager;
import com.elnoren.email.utils.MessagesUtils;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.elnoren.mobile.zhangshangxiatu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class EmailPullFragmentTest {
    private MailServer server;
    private EmailFolderActivity activity;
    private EmailPullFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = new MailServer();
        server.add("INBOX", "first");
        server.add("INBOX", "second");
        activity = Robolectric.buildActivity(EmailFolderActivity.class).setup().get();
        // The fragment is attached to the content view, so it is looked up by
        // android.R.id.content.
        fragment = (EmailPullFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> fragment.emailList.size() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listFetchesMarksReadDeletesOpensScrolls() throws Exception {
        long third = server.add("INBOX", "third");
        activity.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> fragment.emailList.size() == 3);
        // Fetching the new mail must not mark it seen on the server.
        assertFalse(server.isSet("INBOX", third, SEEN));

        activity.findViewById(R.id.btn_mark_all_read).performClick();
        waitFor(() -> server.isSet("INBOX", third, SEEN) && count("MailTable WHERE isRead = 0") == 0);

        // A long click on the first item is expected to delete that mail, moving it to Deleted on
        // the server.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 0, 0);
        waitFor(() -> server.mails("INBOX") == 2 && fragment.emailList.size() == 2);
        assertEquals(1, server.mails("Deleted"));

        fragment.listView.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(EmailDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListScrollListener listener = new ListScrollListener(fragment);
        // The arguments are the first visible item, the visible count and the total. At item 50
        // the back-to-top button appears, and at item 0 it is hidden.
        listener.onScroll(fragment.listView, 50, 20, 100);
        assertEquals(View.VISIBLE, fragment.backToTopView.getVisibility());
        listener.onScroll(fragment.listView, 0, 20, 100);
        assertEquals(View.GONE, fragment.backToTopView.getVisibility());
    }

    @Test
    public void starViewFetchesNewFlaggedMail() throws Exception {
        EmailFolderActivity star = Robolectric.buildActivity(EmailFolderActivity.class, new Intent(activity,
                EmailFolderActivity.class).putExtra("folderName", AppConfig.starFolder)).setup().get();
        EmailPullFragment view = (EmailPullFragment) star.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The mail is flagged directly in the server folder, so only a refresh of the starred view
        // can find it.
        server.folder("INBOX").getMessage(server.add("INBOX", "flagged")).setFlag(FLAGGED, true);
        star.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> view.emailList.size() == 1 && view.emailList.get(0).isStar());
    }

    @Test
    public void restartRestoresTheBoundAccount() throws Exception {
        // Clears the static configuration, as a restarted process would find it, so that init must
        // rebuild the servers, the current account and the session from stored data.
        AppConfig.smtpServer = new ServerInfo();
        AppConfig.imapServer = new ServerInfo();
        AppConfig.currentAccount = null;
        AppConfig.session = null;
        MailManager.init(activity);
        MessagesUtils counters = MessagesUtils.getInstance(activity);
        // Both setUp mails are still unread and counted for the restored account.
        assertEquals(2, counters.getUnreadCount());
        assertEquals(2, counters.getTotalSize());
        // The rebuilt session points at the SMTP host for the bound domain.
        assertEquals("smtp.school.test", AppConfig.session.getProperty("mail.smtp.host"));
        server.add("INBOX", "after");
        activity.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> fragment.emailList.size() == 3);
    }

    @Test
    public void failuresAreQueuedWhenTheServerIsDown() throws Exception {
        server.greenMail.stop();
        activity.findViewById(R.id.btn_mark_all_read).performClick();
        // Mark all read queues one row of type 3 for each of the two mails.
        waitFor(() -> count("FailQueueTable WHERE optType = 3") == 2);
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 0, 0);
        // The queued delete records "Deleted" as its second parameter. The mail still leaves the
        // local list at once.
        waitFor(() -> count("FailQueueTable WHERE optParam2 = 'Deleted'") == 1);
        assertEquals(1, fragment.emailList.size());

        fragment.listView.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Opening the remaining mail tries to mark it read, which queues a third type 3 row for
        // INBOX.
        waitFor(() -> count("FailQueueTable WHERE optType = 3 AND optParam1 = 'INBOX'") == 3);
        detail.findViewById(R.id.btn_star).performClick();
        // Starring while offline queues one row of type 4 with type 1.
        waitFor(() -> count("FailQueueTable WHERE optType = 4 AND type = 1") == 1);
    }
}
