/*
 * Creates and upgrades the SQLite schema of the mail store: accounts, server settings, folders,
 * mails, attachments, a queue of failed operations and account bindings. getInstance lazily builds
 * one shared helper on the application context. closeDatabase closes that helper's connection and
 * clears the shared reference, so the next getInstance builds a new helper. onCreate runs on an
 * empty database, while onUpgrade applies its version steps cumulatively, each guarded only by
 * oldVersion, so an old file passes through every later step in order.
 */
package com.elnoren.email.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.dao.DatabaseOpener;
import com.elnoren.email.utils.Log;

public class EmailDatabaseHelper extends SQLiteOpenHelper implements
        DatabaseOpener {

    private static final String LOG_TAG = "EmailDBHelper.class";

    private static String DB_NAME = "example_mail.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
     * the stored value when that value is lower, so raising it is what triggers a new upgrade
     * step.
     */
    private static final int DB_VERSION = 3;

    /**
     * Shared by getInstance and closeDatabase; it is null until the first getInstance call and
     * again after closeDatabase.
     */
    private static EmailDatabaseHelper instance;

    /**
     * The CREATE statements below spell most table names literally rather than using these
     * constants, so changing a constant does not rename the table it names.
     */
    public static String ACCOUNT_TABLE = "AccountTable";
    public static String SERVER_TABLE = "ServerTable";
    public static String FOLDER_TABLE = "FolderTable";
    public static String MAIL_TABLE = "MailTable";
    public static String ATTACHMENT_TABLE = "AttachmentTable";
    public static String FAIL_QUEUE_TABLE = "FailQueueTable";
    public final static String ACCOUNT_BIND_TABLE = "AccountBindTable";

    public EmailDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. Passing the application
     * context keeps the helper from holding on to an Activity.
     */
    public static synchronized EmailDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EmailDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so onUpgrade can call this method on a database that
        // already holds some of the tables.
        String sqlCreateAccountTable = "CREATE TABLE IF NOT EXISTS "
                + "AccountTable (uid INTEGER primary key autoincrement, loginName TEXT)";
        String sqlCreateServerTable = "CREATE TABLE IF NOT EXISTS "
                + "ServerTable (loginName  TEXT, password TEXT, connectionType  INTEGER ,"
                + "serverName TEXT, port INTEGER, authType INTEGER, authToken TEXT, protocol INTEGER, "
                + "uid INTEGER, FOREIGN KEY(uid) REFERENCES AccountTable(uid))";
        String sqlCreateFolderTable = "CREATE TABLE IF NOT EXISTS "
                + "FolderTable (\n"
                + "                    folderId INTEGER PRIMARY KEY autoincrement, uid INTEGER, \n"
                + "                    folderName TEXT, \n"
                + "                    unReadMailCount INTEGER,\n"
                + "                    type INTEGER, \n"
                + "                    FOREIGN KEY(uid) REFERENCES AccountTable(uid))";
        // SQLite gives the declared type TimeStamp numeric affinity, so dateTime keeps whatever
        // number or text is written to it.
        String sqlCreateMailTable = "CREATE TABLE IF NOT EXISTS "
                + "MailTable (\nmailID INTEGER  PRIMARY KEY autoincrement, "
                + "\nuid INTEGER, \nfolderId INTEGER, \nisStar INTEGER, "
                + "\nisEnvelope INTEGER, \nsubject TEXT, "
                + "\nfromAdd TEXT, \ntoAdd TEXT, \ncc TEXT, \nbcc TEXT, \nbody TEXT, "
                + "\ntextBody TEXT, \nmsgId TEXT, \nmsgUid TEXT, \nisHasAttach INTEGER, "
                + "\nmsgnum INTEGER, \nisHtml INTEGER, "
                + "\ndata BLOB, \nattachmentId TEXT, "
                + "\ndateTime TimeStamp, \nisRead INTEGER, \naction INTEGER, "
                + "\nstatus INTEGER, \nerror BLOB\n)";
        // This table has no key and no foreign key; rows are tied to mails only by the msgId text.
        String sqlCreateAttachmentTable = "CREATE TABLE IF NOT EXISTS "
                + "AttachmentTable ( msgId TEXT, localPath TEXT, "
                + "attachName TEXT, remoteUrl TEXT, favorite INTEGER)";
        // The same column list appears twice in onUpgrade, and all three copies must stay
        // identical, or new and upgraded installs end up with different schemas.
        String sqlCreateFailQueueTable = "CREATE TABLE IF NOT EXISTS " + "FailQueueTable (\n" +
                "uid INTEGER, \n" +
                "folderId INTEGER, \n" +
                "msgId TEXT, \n" +
                "msgUid TEXT, \n" +
                "isHasAttach INTEGER, \n" +
                "optType INTEGER, \n" +
                "type INTEGER, \n" +
                "optParam1 TEXT, \n" +
                "optParam2 TEXT, \n" +
                "optParam3 TEXT, \n" +
                "optParam4 TEXT, \n" +
                "optParam5 TEXT, \n" +
                "optCount INTEGER, \n" +
                "failTime INTEGER, \n" +
                "lastOptTime INTEGER\n" +
                ")";
        String sqlCreateAccountBindTable = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_BIND_TABLE + " (\n" +
                "uid INTEGER, \n" +
                "studyUid TEXT, \n" +
                "loginName TEXT, \n" +
                "isDelete INTEGER, \n" +
                "isCurrent INTEGER \n" +
                ")";
        // AccountTable is created first because the server, folder and mail tables declare
        // references to its uid.
        db.execSQL(sqlCreateAccountTable);
        db.execSQL(sqlCreateServerTable);
        db.execSQL(sqlCreateFolderTable);
        db.execSQL(sqlCreateMailTable);
        db.execSQL(sqlCreateAttachmentTable);
        db.execSQL(sqlCreateFailQueueTable);
        db.execSQL(sqlCreateAccountBindTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sqlCreateAccountBindTable;
        String sqlCreateFailQueueTable;
        if (oldVersion < 2) {
            // db.getVersion() still reports the old stored version here, because the helper writes
            // the new version only after onUpgrade returns.
            Log.e(LOG_TAG, "当oldVersion < 2 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            onCreate(db);
        }

        if (oldVersion < 3) {
            Log.e(LOG_TAG, "当oldVersion < 3 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            sqlCreateAccountBindTable = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_BIND_TABLE + " (\n" +
                    "uid INTEGER, \n" +
                    "studyUid TEXT, \n" +
                    "loginName TEXT, \n" +
                    "isDelete INTEGER, \n" +
                    "isCurrent INTEGER \n" +
                    ")";

            sqlCreateFailQueueTable = "CREATE TABLE IF NOT EXISTS " + "FailQueueTable (\n" +
                    "uid INTEGER, \n" +
                    "folderId INTEGER, \n" +
                    "msgId TEXT, \n" +
                    "msgUid TEXT, \n" +
                    "isHasAttach INTEGER, \n" +
                    "optType INTEGER, \n" +
                    "type INTEGER, \n" +
                    "optParam1 TEXT, \n" +
                    "optParam2 TEXT, \n" +
                    "optParam3 TEXT, \n" +
                    "optParam4 TEXT, \n" +
                    "optParam5 TEXT, \n" +
                    "optCount INTEGER, \n" +
                    "failTime INTEGER, \n" +
                    "lastOptTime INTEGER\n" +
                    ")";
            db.execSQL(sqlCreateAccountBindTable);
            db.execSQL(sqlCreateFailQueueTable);
        }
        // With DB_VERSION at 3, onUpgrade only runs for stored versions below 3, so this step runs
        // on every upgrade.
        if (oldVersion < 4) {
            Log.e(LOG_TAG, "当oldVersion < 4 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            // The drop comes first because CREATE TABLE IF NOT EXISTS would leave an existing
            // queue table and its columns untouched; any queued failure rows are discarded here.
            db.execSQL("DROP TABLE IF EXISTS " + FAIL_QUEUE_TABLE);
            sqlCreateFailQueueTable = "CREATE TABLE IF NOT EXISTS " + "FailQueueTable (\n" +
                    "uid INTEGER, \n" +
                    "folderId INTEGER, \n" +
                    "msgId TEXT, \n" +
                    "msgUid TEXT, \n" +
                    "isHasAttach INTEGER, \n" +
                    "optType INTEGER, \n" +
                    "type INTEGER, \n" +
                    "optParam1 TEXT, \n" +
                    "optParam2 TEXT, \n" +
                    "optParam3 TEXT, \n" +
                    "optParam4 TEXT, \n" +
                    "optParam5 TEXT, \n" +
                    "optCount INTEGER, \n" +
                    "failTime INTEGER, \n" +
                    "lastOptTime INTEGER\n" +
                    ")";
            db.execSQL(sqlCreateFailQueueTable);
        }
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * This acts on the static instance, not necessarily on this object. getWritableDatabase may
     * open, create or upgrade the file just so it can be closed. A failure is only logged, and the
     * reference is cleared either way.
     */
    public void closeDatabase() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                Log.e(LOG_TAG, ExceptionUtil.getStackTrace(e));
            }

            instance = null;
        }
    }

}
