package com.elnoren.email;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;

import com.elnoren.email.config.AppConfig;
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
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** GreenMail on 127.0.0.1 (SMTP 25, IMAP 143) with tester@school.test bound through the app's loader. */
public class MailServer {
    public static final String LOGIN = "tester@school.test";
    public final GreenMail greenMail = new GreenMail(new ServerSetup[]{
            new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(143, "127.0.0.1", "imap")});
    public final GreenMailUser user;

    public MailServer() throws Exception {
        greenMail.start();
        user = greenMail.setUser(LOGIN, LOGIN, "secret");
        for (String name : new String[]{"Drafts", "Sent", "Deleted", "Junk"}) {
            greenMail.getManagers().getImapHostManager().createMailbox(user, name);
        }
        new BindAccountLoader(RuntimeEnvironment.getApplication(), LOGIN, "secret", false).loadInBackground();
    }

    public MailFolder folder(String name) {
        return greenMail.getManagers().getImapHostManager().getFolder(user, name);
    }

    /** Puts a mail from sender@school.test in the folder, with text attachments of the given names ("" for none). */
    public long add(String folder, String subject, String... attachments) throws Exception {
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom("sender@school.test");
        message.setRecipients(Message.RecipientType.TO, LOGIN);
        message.setSubject(subject);
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText("Hello " + subject);
        multipart.addBodyPart(text);
        for (String name : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            part.setText("data of " + name);
            part.setDisposition(Part.ATTACHMENT);
            if (!name.isEmpty()) {
                part.setFileName(name);
            }
            multipart.addBodyPart(part);
        }
        message.setContent(multipart);
        message.saveChanges();
        return folder(folder).appendMessage(message, new Flags(), new Date());
    }

    /** The message that the server received with that subject. */
    public MimeMessage received(String subject) throws Exception {
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            if (subject.equals(message.getSubject())) {
                return message;
            }
        }
        return null;
    }

    public boolean isSet(String folder, long uid, Flags.Flag flag) {
        return folder(folder).getMessage(uid).isSet(flag);
    }

    public static long rows(String sql) {
        return DatabaseUtils.longForQuery(EmailDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase(), sql, null);
    }

    /** Runs the main looper until the condition holds, while the screens' threads work. */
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
        EmailDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();
        AppConfig.currentAccount = null;
    }
}
