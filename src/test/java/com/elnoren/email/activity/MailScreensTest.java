package com.elnoren.email.activity;

import static com.elnoren.email.MailServer.rows;
import static com.elnoren.email.MailServer.waitFor;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags.Flag;
import javax.mail.internet.MimeMessage;

@RunWith(AppTestRunner.class)
public class MailScreensTest {
    private MailServer server;
    private final MailDao dao = new MailDao(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = new MailServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> screen, String folder, Email email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("folderName", folder);
        return Robolectric.buildActivity(screen, email == null ? intent : intent.putExtra("email", email)).setup().get();
    }

    /** Stores the folder's server mails as the list screens do, and gives the one of that UID. */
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
    public void batchFetchesThenStarsReadsDeletesAndPages() throws Exception {
        long[] uids = {server.add("INBOX", "a"), server.add("INBOX", "b"), server.add("INBOX", "c")};
        BatchEditingEmailActivity batch = open(BatchEditingEmailActivity.class, "INBOX", null);
        batch.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> batch.emailList.size() == 3);
        batch.listView.performItemClick(null, 1, 0);
        batch.listView.performItemClick(null, 2, 0);
        batch.findViewById(R.id.btn_star).performClick();
        waitFor(() -> server.isSet("INBOX", uids[0], Flag.FLAGGED) && server.isSet("INBOX", uids[1], Flag.FLAGGED));
        batch.findViewById(R.id.btn_mark_read).performClick();
        waitFor(() -> server.isSet("INBOX", uids[1], Flag.SEEN) && rows("SELECT COUNT(*) FROM MailTable WHERE isRead = 1") == 2);
        assertFalse(server.isSet("INBOX", uids[2], Flag.FLAGGED));
        assertEquals(2, rows("SELECT COUNT(*) FROM MailTable WHERE isStar = 1"));
        batch.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> server.folder("Deleted").getMessageCount() == 2 && batch.emailList.size() == 1);
        assertEquals(1, server.folder("INBOX").getMessageCount());
        batch.findViewById(R.id.btn_more).performClick();
        waitFor(() -> batch.pageIndex == 1 && batch.emailList.isEmpty());
    }

    @Test
    public void detailMarksReadSavesNamedAttachmentsStarsUnstarsDeletes() throws Exception {
        long uid = server.add("INBOX", "report", "notes.txt", "");
        EmailDetailActivity detail = open(EmailDetailActivity.class, "INBOX", stored("INBOX", uid));
        waitFor(() -> server.isSet("INBOX", uid, Flag.SEEN) && text(detail, R.id.tv_attachments).contains("notes.txt"));
        assertEquals(1, rows("SELECT COUNT(*) FROM MailTable WHERE isRead = 1"));
        assertEquals(1, rows("SELECT COUNT(*) FROM AttachmentTable WHERE attachName = 'notes.txt'"));
        assertTrue(new File(detail.email.getAttachmentList().get(0).getFilePath()).exists());
        detail.findViewById(R.id.btn_star).performClick();
        waitFor(() -> server.isSet("INBOX", uid, Flag.FLAGGED));
        assertEquals(getString(R.string.email_unstar), text(detail, R.id.btn_star));
        detail.findViewById(R.id.btn_star).performClick();
        waitFor(() -> !server.isSet("INBOX", uid, Flag.FLAGGED));
        detail.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> server.folder("Deleted").getMessageCount() == 1 && detail.isFinishing());
        assertEquals(0, rows("SELECT COUNT(*) FROM MailTable"));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void detailQueuesWhatTheStoppedServerRefuses() throws Exception {
        Email email = stored("INBOX", server.add("INBOX", "late"));
        server.greenMail.stop();
        EmailDetailActivity detail = open(EmailDetailActivity.class, "INBOX", email);
        waitFor(() -> rows("SELECT COUNT(*) FROM FailQueueTable WHERE optType = 3 AND optParam1 = 'INBOX'") == 1);
        detail.findViewById(R.id.btn_star).performClick();
        waitFor(() -> rows("SELECT COUNT(*) FROM FailQueueTable WHERE optType = 4 AND type = 1") == 1);
    }

    @Test
    public void replyArrivesAndFlagsTheOriginalAnswered() throws Exception {
        long uid = server.add("INBOX", "question");
        EditEmailActivity edit = open(EditEmailActivity.class, "INBOX", stored("INBOX", uid));
        assertEquals("Re: question", text(edit, R.id.et_subject));
        ((TextView) edit.findViewById(R.id.et_body)).setText("the answer");
        edit.findViewById(R.id.btn_send).performClick();
        waitFor(() -> server.isSet("INBOX", uid, Flag.ANSWERED) && rows("SELECT COUNT(*) FROM MailTable WHERE action = 1") == 1);
        assertTrue(edit.isFinishing());
        MimeMessage sent = server.received("Re: question");
        assertEquals("sender@school.test", sent.getAllRecipients()[0].toString());
    }

    @Test
    public void sentDraftTakesItsAttachmentsAndLeavesTheServer() throws Exception {
        EditEmailActivity edit = open(EditEmailActivity.class, "Drafts", stored("Drafts", server.add("Drafts", "plan", "plan.txt")));
        waitFor(() -> text(edit, R.id.tv_attachments).contains("plan.txt"));
        edit.findViewById(R.id.btn_send).performClick();
        waitFor(() -> server.folder("Drafts").getMessageCount() == 0);
        MimeMessage sent = server.received("plan");
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getWholeMessage(sent).contains("plan.txt"));
    }

    private CreateFolderActivity create(String name, String parent) {
        CreateFolderActivity screen = open(CreateFolderActivity.class, null, null);
        ((TextView) screen.findViewById(R.id.et_folder_name)).setText(name);
        ((TextView) screen.findViewById(R.id.et_parent_name)).setText(parent);
        screen.findViewById(R.id.btn_create).performClick();
        return screen;
    }

    @Test
    public void createsFoldersPlainUnderParentAndFromTheirRecord() throws Exception {
        CreateFolderActivity plain = create("Plans", "");
        waitFor(plain::isFinishing);
        CreateFolderActivity child = create("Week", "Plans");
        waitFor(child::isFinishing);
        assertNotNull(server.folder("Plans.Week"));
        assertEquals(1, rows("SELECT COUNT(*) FROM FolderTable WHERE folderName = 'Plans.Week' AND type = 0"));

        CreateFolderActivity again = create("Plans", "");
        waitFor(() -> again.progress.getVisibility() == View.GONE);
        assertFalse(again.isFinishing());
        assertEquals(1, rows("SELECT COUNT(*) FROM FolderTable WHERE folderName = 'Plans'"));

        MailManager.getInstance().saveFolder("Archive", 3);
        CreateFolderActivity restored = create("Archive", "");
        waitFor(restored::isFinishing);
        assertNotNull(server.folder("Archive"));
    }
}
