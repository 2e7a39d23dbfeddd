/*
 * Checks the local mail store on its own, with no server. One test creates the database through
 * EmailDatabaseHelper and upgrades hand-built version 1 and version 2 files to version 3, checking
 * that all seven tables exist and that old rows remain. The other tests store 25 inbox mails for a
 * bound account, then read them through EmailListLoader pages and the MessagesUtils counters.
 * tearDown closes the singleton database and clears AppConfig.currentAccount, which storeInbox
 * sets.
 */
package com.elnoren.email;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.db.EmailDatabaseHelper;
import com.elnoren.email.loader.EmailListLoader;
import com.elnoren.email.utils.DataCollect;
import com.elnoren.email.utils.MessagesUtils;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MailStoreTest {

    private static final String LOGIN = "tester@school.test";
    /**
     * Every table that version 3 must contain, whether it was created fresh or reached by upgrade.
     */
    private static final String[] TABLES = {"AccountTable", "ServerTable", "FolderTable", "MailTable",
            "AttachmentTable", "FailQueueTable", "AccountBindTable"};
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        EmailDatabaseHelper.getInstance(context).closeDatabase();
        AppConfig.currentAccount = null;
    }

    /**
     * Each name must appear exactly once in sqlite_master as a table. The table name is the
     * assertion message, so a failure names the missing table.
     */
    private static void assertTables(SQLiteDatabase db) {
        for (String table : TABLES) {
            assertEquals(table, 1, DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table}));
        }
    }

    @Test
    public void createsAndUpgradesTheDatabase() {
        assertTables(EmailDatabaseHelper.getInstance(context).getWritableDatabase());
        // Closing the singleton frees the file so that the loop can delete it and rebuild it in an
        // old layout.
        EmailDatabaseHelper.getInstance(context).closeDatabase();
        for (int version = 1; version <= 2; version++) {
            context.deleteDatabase("example_mail.db");
            SQLiteDatabase old = context.openOrCreateDatabase("example_mail.db", 0, null);
            // A minimal version 1 layout: only an account table holding one row, which must
            // survive the upgrade.
            old.execSQL("CREATE TABLE AccountTable (uid INTEGER primary key autoincrement, loginName TEXT)");
            old.execSQL("INSERT INTO AccountTable (loginName) VALUES ('old@school.test')");
            if (version == 2) { // version 2 had every table but the bind table and the failure queue
                // Fills the file through onCreate on the raw connection, so the following drops
                // give the version 2 layout.
                new EmailDatabaseHelper(context).onCreate(old);
                old.execSQL("DROP TABLE AccountBindTable");
                old.execSQL("DROP TABLE FailQueueTable");
            }
            old.setVersion(version);
            old.close();
            // A new helper instance, not the singleton, opens the old file and upgrades it. It is
            // closed again at the end of each pass.
            SQLiteDatabase db = new EmailDatabaseHelper(context).getWritableDatabase();
            assertTables(db);
            assertEquals(3, db.getVersion());
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "AccountTable"));
            db.close();
        }
    }

    /** 25 inbox mails of the bound account: every third starred, the even ones read. */
    private void storeInbox() {
        AccountStore accounts = new AccountStore(context);
        // Saving with no folder names still leaves an account row for LOGIN, whose id queryId then
        // reads.
        accounts.saveFolders(LOGIN, Collections.<String>emptyList());
        ServerInfo account = new ServerInfo();
        account.setUid(accounts.queryId(LOGIN));
        AppConfig.currentAccount = account;
        List<Email> mails = new ArrayList<Email>();
        for (int i = 1; i <= 25; i++) {
            Email email = new Email();
            email.setMsgUID(String.valueOf(i));
            // The dates rise with the UID, so newest-first order puts UID 25 first.
            email.setDate(i * 1000L);
            // Multiples of 3 from 3 to 24 are starred, which gives 8 starred mails.
            email.setStar(i % 3 == 0);
            // Even UIDs are read, which leaves 13 unread: the odd numbers 1 to 25.
            email.setRead(i % 2 == 0);
            mails.add(email);
        }
        MailDao dao = new MailDao(context);
        dao.saveEmails(mails, AppConfig.inboxFolder);
        // The first five mails are saved a second time. The counts of 25 in the tests show that a
        // repeated UID does not add a row.
        dao.saveEmails(mails.subList(0, 5), AppConfig.inboxFolder);
    }

    /**
     * Calls the loader on the test thread for one page of the inbox. The two flags select
     * starred-only and unread-only lists.
     */
    private List<Email> load(int page, boolean starred, boolean unread) {
        return new EmailListLoader(context, LOGIN, AppConfig.inboxFolder, page, starred, unread).loadInBackground();
    }

    @Test
    public void loadsPagesOfAllStarredAndUnreadMails() {
        storeInbox();
        List<Email> first = load(0, false, false);
        // Pages hold 20 mails, so 25 mails split into 20 and 5, and the second page ends with UID
        // 1.
        assertEquals(20, first.size());
        assertEquals("25", first.get(0).getMsgUID());
        assertEquals(5, load(1, false, false).size());
        assertEquals("1", load(1, false, false).get(4).getMsgUID());
        List<Email> starred = load(0, true, true);
        // 8 is every starred mail, even though only 4 of them (3, 9, 15 and 21) are unread. With
        // starred set, the unread flag does not narrow the result.
        assertEquals(8, starred.size());
        assertTrue(starred.get(0).isStar());
        List<Email> unread = load(0, false, true);
        assertEquals(13, unread.size());
        // The thirteenth and last unread mail is checked, so the unread list holds no read mail
        // even at its end.
        assertFalse(unread.get(12).isRead());
    }

    @Test
    public void countsFollowMarkAllReadAndTheBoundAccount() {
        storeInbox();
        MessagesUtils counters = MessagesUtils.getInstance(context);
        // The counters read the bound account's inbox rows: 13 unread out of 25.
        assertEquals(13, counters.getUnreadCount());
        assertEquals(25, counters.getTotalSize());
        counters.markAllRead();
        assertEquals(0, counters.getUnreadCount());
        assertEquals(25, counters.getTotalSize());

        // Clearing the config unbinds the account, so its mails no longer count and the stored
        // login name is gone.
        DataCollect.clearConfig(context);
        assertEquals(0, counters.getTotalSize());
        assertNull(new com.elnoren.email.utils.PrefStore(context, "spConfigInfo").getString("sp_userName"));
    }
}
