/*
 * Drives the mail screens against a running MailServer. Activities are opened with a folder name
 * and an Email extra, buttons are clicked, and the tests wait until the server's folders and flags
 * and the app's database tables reflect each action. The stored helper fetches a folder's mail
 * through MailOperator and saves it with MailDao, producing the Email that the detail and edit
 * screens expect. Some tests stop GreenMail on purpose, to check that failed operations are
 * written to the failure queue.
 */
package com.elnoren.email.activity;

import static com.elnoren.email.MailServer.*;
import static javax.mail.Flags.Flag.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.email.MailServer;
import com.elnoren.email.bean.Email;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.db.MailManager;
import com.elnoren.email.service.MailOperator;
import com.elnoren.email.service.MailParser;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.elnoren.mobile.zhangshangxiatu.R;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


@RunWith(AppTestRunner.class)
public class MailScreensTest {
    private MailServer server;
    /**
     * Shares the singleton database that MailServer binds the account into.
     */
    private final MailDao dao = new MailDao(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = new MailServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Puts both extras even when they are null. setup runs create, start and resume before the
     * activity is returned.
     */
    private <T extends android.app.Activity> T open(Class<T> screen, String folder, Email email) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("folderName", folder).putExtra("email", email)).setup().get();
    }

    /**
     * Asks for new UIDs from 0, which fetches every mail in the folder. It saves them all and
     * returns the stored copy of the one wanted, so a screen gets an Email that exists in the
     * database.
     */
    private Email stored(String folder, long uid) throws Exception {
        MailOperator operator = new MailOperator();
        List<Email> emails = new ArrayList<Email>();
        for (MailParser mail : operator.fetchNewMail(folder, operator.getNewUids(folder, 0))) {
            emails.add(mail.getEmail());
        }
        dao.saveEmails(emails, folder);
        return dao.findByUid(uid, folder);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void batchFetchesStarsReadsDeletesPages() throws Exception {
        long[] uids = {server.add("INBOX", "a"), server.add("INBOX", "b"), server.add("INBOX", "c")};
        BatchEditingEmailActivity batch = open(BatchEditingEmailActivity.class, "INBOX", null);
        batch.findViewById(R.id.btn_refresh).performClick();
        // The refresh fetches from the server in the background, so the list is awaited before any
        // item is picked.
        waitFor(() -> batch.emailList.size() == 3);
        batch.listView.performItemClick(null, 1, 0);
        // Selects two items. The star check that follows expects these to be the mails a and b.
        batch.listView.performItemClick(null, 2, 0);
        batch.findViewById(R.id.btn_star).performClick();
        waitFor(() -> server.isSet("INBOX", uids[0], FLAGGED) && server.isSet("INBOX", uids[1], FLAGGED));
        batch.findViewById(R.id.btn_mark_read).performClick();
        // Marking read must reach both the server flag and the two local rows.
        waitFor(() -> server.isSet("INBOX", uids[1], SEEN) && count("MailTable WHERE isRead = 1") == 2);
        assertEquals(2, count("MailTable WHERE isStar = 1"));
        batch.findViewById(R.id.btn_delete).performClick();
        // Delete moves the two selected mails to Deleted on the server and removes them from the
        // list, leaving one.
        waitFor(() -> server.mails("INBOX") == 1 && batch.emailList.size() == 1);
        assertEquals(2, server.mails("Deleted"));
        batch.findViewById(R.id.btn_more).performClick();
        // Only one mail is left, so loading the next page gives index 1 and an empty list.
        waitFor(() -> batch.pageIndex == 1 && batch.emailList.isEmpty());
    }

    @Test
    public void failedBatchDeleteQueuesTheSelectedOnly() throws Exception {
        server.add("INBOX", "a");
        server.add("INBOX", "b");
        BatchEditingEmailActivity batch = open(BatchEditingEmailActivity.class, "INBOX", null);
        batch.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> batch.emailList.size() == 2);
        batch.listView.performItemClick(null, 1, 0);
        // With the server down, the delete cannot reach IMAP and must be queued instead.
        server.greenMail.stop();
        batch.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> count("FailQueueTable") > 0);
        // Only the one selected mail is queued, not every mail in the list.
        assertEquals(1, count("FailQueueTable"));
    }

    @Test
    public void detailReadsSavesAttachmentsStarsDeletes() throws Exception {
        // Two attachments: "notes.txt" and one without a file name.
        long uid = server.add("INBOX", "report", "notes.txt", "");
        long other = server.add("INBOX", "other");
        EmailDetailActivity detail = open(EmailDetailActivity.class, "INBOX", stored("INBOX", uid));
        // Opening the detail marks the mail seen on the server and lists its named attachment.
        waitFor(() -> server.isSet("INBOX", uid, SEEN) && text(detail, R.id.tv_attachments).contains("notes.txt"));
        assertFalse(server.isSet("INBOX", other, SEEN));
        assertEquals(1, count("MailTable WHERE isRead = 1"));
        assertEquals(1, count("AttachmentTable WHERE attachName = 'notes.txt'"));
        // The attachment is downloaded to a file whose path is kept on the Email.
        assertTrue(new File(detail.email.getAttachmentList().get(0).getFilePath()).exists());
        detail.findViewById(R.id.btn_star).performClick();
        waitFor(() -> server.isSet("INBOX", uid, FLAGGED));
        // The second click must clear the flag again, so the star works as a toggle.
        detail.findViewById(R.id.btn_star).performClick();
        waitFor(() -> !server.isSet("INBOX", uid, FLAGGED));
        detail.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> server.mails("Deleted") == 1 && detail.isFinishing());
        // Only the other mail remains in the local table after the delete.
        assertEquals(1, count("MailTable"));
    }

    @Test
    public void sendsReplyAndDraft() throws Exception {
        long uid = server.add("INBOX", "question");
        EditEmailActivity reply = open(EditEmailActivity.class, "INBOX", stored("INBOX", uid));
        // A reply is prefilled with "Re: " and the original subject.
        assertEquals("Re: question", text(reply, R.id.et_subject));
        reply.findViewById(R.id.btn_send).performClick();
        // Sending marks the original as answered on the server and leaves one local row with
        // action 1.
        waitFor(() -> server.isSet("INBOX", uid, ANSWERED) && count("MailTable WHERE action = 1") == 1);
        assertTrue(reply.isFinishing());
        // The reply goes to the original sender, whom MailServer.add always sets.
        assertEquals("sender@school.test", server.received("Re: question").getAllRecipients()[0].toString());

        // Opening a draft loads its attachment, and sending it removes it from Drafts and delivers
        // it with the attachment.
        EditEmailActivity draft = open(EditEmailActivity.class, "Drafts", stored("Drafts", server.add("Drafts", "plan", "plan.txt")));
        waitFor(() -> text(draft, R.id.tv_attachments).contains("plan.txt"));
        draft.findViewById(R.id.btn_send).performClick();
        waitFor(() -> server.mails("Drafts") == 0);
        assertTrue(GreenMailUtil.getWholeMessage(server.received("plan")).contains("plan.txt"));
    }

    /**
     * Opens the create-folder screen with no folder or mail, fills in the name and parent, and
     * submits.
     */
    private CreateFolderActivity create(String name, String parent) {
        CreateFolderActivity screen = open(CreateFolderActivity.class, null, null);
        ((TextView) screen.findViewById(R.id.et_folder_name)).setText(name);
        ((TextView) screen.findViewById(R.id.et_parent_name)).setText(parent);
        screen.findViewById(R.id.btn_create).performClick();
        return screen;
    }

    @Test
    public void createsFolders() throws Exception {
        // Each creation is awaited before the next, because the child folder needs its parent to
        // exist.
        waitFor(create("Plans", "")::isFinishing);
        waitFor(create("Week", "Plans")::isFinishing);
        // The server joins parent and child with a dot, and the local folder row uses the same
        // name.
        assertNotNull(server.folder("Plans.Week"));
        assertEquals(1, count("FolderTable WHERE folderName = 'Plans.Week' AND type = 0"));

        CreateFolderActivity again = create("Plans", "");
        // A duplicate name ends the progress but keeps the screen open and adds no second row.
        waitFor(() -> again.progress.getVisibility() == View.GONE);
        assertFalse(again.isFinishing());
        assertEquals(1, count("FolderTable WHERE folderName = 'Plans'"));

        // A local folder row of type 3 with the same name does not block creating the folder on
        // the server.
        MailManager.getInstance().saveFolder("Archive", 3);
        waitFor(create("Archive", "")::isFinishing);
        assertNotNull(server.folder("Archive"));
    }
}
