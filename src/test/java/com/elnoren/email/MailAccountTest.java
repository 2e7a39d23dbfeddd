/*
 * Checks account binding against a local GreenMail server with SMTP on port 25 and IMAP on port
 * 143 of 127.0.0.1. setUp creates a user whose login is its address, together with several
 * mailboxes, one of them subscribed. Each test then calls BindAccountLoader.loadInBackground
 * directly and inspects the SQLite tables, the AppConfig statics and the "spConfigInfo"
 * preferences it leaves behind. The last test works only on the pure domain-to-server mapping in
 * DataCollect.
 */
package com.elnoren.email;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.db.EmailDatabaseHelper;
import com.elnoren.email.loader.BindAccountLoader;
import com.elnoren.email.utils.DataCollect;
import com.elnoren.email.utils.PrefStore;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MailAccountTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private GreenMail greenMail;

    @Before
    public void setUp() throws Exception {
        // The loopback host and the standard ports are what the app uses for the school.test
        // domain, as the last test's table shows.
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(143, "127.0.0.1", "imap")});
        greenMail.start();
        GreenMailUser user = greenMail.setUser("tester@school.test", "tester@school.test", "secret");
        for (String name : new String[]{"Drafts", "Sent", "Deleted", "Junk", "Projects"}) {
            greenMail.getManagers().getImapHostManager().createMailbox(user, name);
        }
        // Only this mailbox is subscribed, and the bind test expects it to be stored as a folder
        // row of type 0.
        greenMail.getManagers().getImapHostManager().subscribe(user, "Projects");
        // Clears any session left by an earlier test so that each bind builds its own.
        AppConfig.session = null;
    }

    @After
    public void tearDown() {
        greenMail.stop();
        // The helper is a singleton, so its database must be closed for the next test to open a
        // fresh one.
        EmailDatabaseHelper.getInstance(context).closeDatabase();
    }

    /**
     * Counts all rows of a table with DatabaseUtils.queryNumEntries.
     */
    private static long count(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void bindsAccountWithItsFolders() {
        // loadInBackground runs on the test thread here, so every table and static is already
        // written when it returns.
        assertNotNull(new BindAccountLoader(context, "tester@school.test", "secret", false).loadInBackground());

        SQLiteDatabase db = EmailDatabaseHelper.getInstance(context).getReadableDatabase();
        assertEquals(1, count(db, "AccountTable"));
        assertEquals(1, count(db, "ServerTable"));
        assertEquals(1, count(db, "AccountBindTable"));
        assertEquals(1, android.database.DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM FolderTable WHERE folderName = 'Projects' AND type = 0", null));
        // The special folders are recognised by their names as the server lists them.
        assertEquals("Deleted", AppConfig.deletedFolder);
        assertEquals("imap.school.test", AppConfig.imapServer.getServerName());
        PrefStore prefs = new PrefStore(context, "spConfigInfo");
        assertEquals("tester@school.test", prefs.getString("sp_userName"));
        // The password must not be kept in preferences, even though the login name is.
        assertNull(prefs.getString("sp_password"));
        assertEquals("Drafts", prefs.getString("sp_draft_folder_name"));
        assertEquals("Junk", prefs.getString("sp_junk_folder_name"));
        // The test expects a positive int under the key "Sent".
        assertTrue(prefs.getInt("Sent") > 0);
        // After a bind, the current account is the same object as the SMTP server info.
        assertEquals(AppConfig.smtpServer, AppConfig.currentAccount);
    }

    @Test
    public void wrongPasswordGivesNoSessionAndSavesNothing() {
        // A failed login returns null and must not leave a partial account or bind row.
        assertNull(new BindAccountLoader(context, "tester@school.test", "wrong", false).loadInBackground());
        SQLiteDatabase db = EmailDatabaseHelper.getInstance(context).getReadableDatabase();
        assertEquals(0, count(db, "AccountTable"));
        assertEquals(0, count(db, "AccountBindTable"));

        assertNotNull(new BindAccountLoader(context, "tester@school.test", "secret", false).loadInBackground());
        // An unknown host fails without adding a server row. The counts below stay at the one
        // account bound just before.
        assertNull(new BindAccountLoader(context, "a@nohost.test", "pw", false).loadInBackground());
        greenMail.setUser("bob@school.test", "bob@school.test", "secret");
        // A second user with a wrong password must not add a second account either.
        assertNull(new BindAccountLoader(context, "bob@school.test", "wrong", false).loadInBackground());
        assertEquals(1, count(db, "AccountTable"));
        assertEquals(1, count(db, "ServerTable"));
        greenMail.getImap().stopService(); // the login works, the folders can't be read
        // Only IMAP is stopped, so SMTP still answers. The bind must still return null and add no
        // account.
        assertNull(new BindAccountLoader(context, "bob@school.test", "secret", false).loadInBackground());
        assertEquals(1, count(db, "AccountTable"));
    }

    @Test
    public void serverNamesAndPortsFollowTheDomain() {
        // Each row gives the address, the SMTP host, the SMTP port, the IMAP host and the IMAP
        // port. The first two domains use 465 and 993, and the rest use 25 and 143. For a "mail."
        // subdomain, the "mail." part is replaced.
        String[][] cases = {
                {"a@qq.com", "smtp.qq.com", "465", "imap.qq.com", "993"},
                {"a@gmail.com", "smtp.gmail.com", "465", "imap.gmail.com", "993"},
                {"a@outlook.com", "smtp-mail.outlook.com", "25", "imap-mail.outlook.com", "143"},
                {"a@mail.elnoren.com", "smtp.elnoren.com", "25", "imap.elnoren.com", "143"},
                {"a@school.test", "smtp.school.test", "25", "imap.school.test", "143"}};
        for (String[] c : cases) {
            // buildServerInfo returns the SMTP info without touching statics. setLoginInfo and
            // prepareImapInfo fill AppConfig.smtpServer and AppConfig.imapServer, and both paths
            // are checked against the same row.
            ServerInfo smtp = DataCollect.buildServerInfo(c[0], "pw");
            DataCollect.setLoginInfo(c[0], "pw");
            DataCollect.prepareImapInfo();
            assertEquals(c[1], smtp.getServerName());
            assertEquals(c[2], String.valueOf(smtp.getPort()));
            assertEquals(c[1], AppConfig.smtpServer.getServerName());
            assertEquals(c[3], AppConfig.imapServer.getServerName());
            assertEquals(c[4], String.valueOf(AppConfig.imapServer.getPort()));
        }
    }
}
