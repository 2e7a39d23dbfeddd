/*
 * Shared fixture for the email tests. It starts GreenMail with SMTP on port 25 and IMAP on port
 * 143 of loopback, creates the test user with Drafts and Deleted mailboxes, and binds that account
 * through the app so that the database and AppConfig are filled before any screen opens. Tests add
 * mails straight into server folders and read back flags, counts and sent mail. The static count
 * and waitFor helpers query the app database and poll the main looper. stop must be called after
 * each test to free the ports and close the singleton database.
 */
package com.elnoren.email;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;

import com.elnoren.email.db.EmailDatabaseHelper;
import com.elnoren.email.loader.BindAccountLoader;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** GreenMail (SMTP 25, IMAP 143) with tester@school.test bound through the app. */
public class MailServer {
    /**
     * Used as the address, the login and the recipient of every added mail.
     */
    static final String LOGIN = "tester@school.test";
    public final GreenMail greenMail = new GreenMail(new ServerSetup[]{
            new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(143, "127.0.0.1", "imap")});
    public final GreenMailUser user;

    public MailServer() throws Exception {
        // The server must be running before the bind below, which logs in over IMAP.
        greenMail.start();
        user = greenMail.setUser(LOGIN, LOGIN, "secret");
        for (String name : new String[]{"Drafts", "Deleted"}) {
            // Only these two mailboxes are created next to INBOX, so later folder lookups by other
            // names find nothing unless a test creates them.
            greenMail.getManagers().getImapHostManager().createMailbox(user, name);
        }
        // Runs the bind on the calling thread; its result is not checked here.
        new BindAccountLoader(RuntimeEnvironment.getApplication(), LOGIN, "secret", false).loadInBackground();
    }

    /**
     * Reads the server-side folder directly through GreenMail's host manager, bypassing IMAP.
     */
    public MailFolder folder(String name) {
        return greenMail.getManagers().getImapHostManager().getFolder(user, name);
    }

    // attachments by name, "" for one without
    public long add(String folder, String subject, String... attachments) throws Exception {
        // Builds a multipart mail whose first part is the text "Hello". Each attachment becomes a
        // part with the text "data of" plus its name and an attachment disposition. A file name is
        // set only for a non-empty name, so "" gives an attachment without a name. The mail is
        // appended to the folder with no flags, and the UID the server assigns is returned.
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom("sender@school.test");
        message.setRecipients(Message.RecipientType.TO, LOGIN);
        message.setSubject(subject);
        MimeMultipart multipart = new MimeMultipart();
        multipart.addBodyPart(new MimeBodyPart());
        multipart.getBodyPart(0).setText("Hello");
        for (String name : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            part.setText("data of " + name);
            part.setDisposition("attachment");
            if (!name.isEmpty()) {
                part.setFileName(name);
            }
            multipart.addBodyPart(part);
        }
        message.setContent(multipart);
        // saveChanges updates the headers from the content before the mail is stored.
        message.saveChanges();
        return folder(folder).appendMessage(message, new Flags(), new Date());
    }

    /**
     * Searches the mail that reached the SMTP side and returns the first with that exact subject,
     * or null if there is none.
     */
    public MimeMessage received(String subject) throws Exception {
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            if (subject.equals(message.getSubject())) {
                return message;
            }
        }
        return null;
    }

    public int mails(String folder) {
        return folder(folder).getMessageCount();
    }

    public boolean isSet(String folder, long uid, Flags.Flag flag) {
        return folder(folder).getMessage(uid).isSet(flag);
    }

    /**
     * The argument is pasted after FROM, so it may carry a WHERE clause, as in count("MailTable
     * WHERE isRead = 1").
     */
    public static long count(String rows) {
        return DatabaseUtils.longForQuery(EmailDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase(), "SELECT COUNT(*) FROM " + rows, null);
    }

    /**
     * Idles the main looper, then checks the condition, up to 400 times with 25 ms sleeps, about
     * 10 s in total, before failing.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    public void stop() {
        greenMail.stop();
        // Closing the singleton database lets the next test's fixture start from a fresh
        // connection.
        EmailDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();
    }
}
