/*
 * Runs single operations on server folders over IMAP. Each public method hands a lambda to
 * inFolder, which connects with the configured IMAP login and opens the named folder read-write.
 * It then runs the lambda and closes the folder (with expunge) and the store, even when the lambda
 * throws. Lookups pass through found, which turns a missing message into a MessagingException
 * before anything changes. A move copies the messages to the target folder and flags the originals
 * deleted, so the expunge on close removes them. getNewUids and fetchNewMail form a two-step sync:
 * list the UIDs above a known one, then fetch and parse those messages.
 */
package com.elnoren.email.service;

import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.PasswordAuth;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.MailProperties;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

/**
 * Server operations on the bound account's IMAP folders. The int forms act by message number, the
 * long forms by UID. Each call opens its own connection and closes it, expunging what it deleted.
 */
public class MailOperator {

    /**
     * A unit of work run against an open folder; its result becomes the result of inFolder.
     */
    interface FolderTask<T> {
        T run(IMAPFolder folder) throws MessagingException;
    }

    /**
     * Builds a fresh session and store from AppConfig.imapServer on every call, passing the login
     * to both the authenticator and connect; the caller must close the returned store.
     */
    static Store connect() throws MessagingException {
        ServerInfo server = AppConfig.imapServer;
        Session session = Session.getInstance(MailProperties.create(server.getServerName()),
                new PasswordAuth(server.getLoginName(), server.getPassword()));
        Store store = session.getStore("imap");
        store.connect(server.getServerName(), server.getPort(), server.getLoginName(), server.getPassword());
        return store;
    }

    <T> T inFolder(String folderName, FolderTask<T> task) throws MessagingException {
        Store store = connect();
        try {
            IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
            // READ_WRITE is needed because tasks set flags; close(true) below then expunges every
            // message flagged DELETED, which is what finishes a move.
            folder.open(Folder.READ_WRITE);
            try {
                return task.run(folder);
            } finally {
                folder.close(true);
            }
        } finally {
            // The store is closed in the outer finally, after the folder, so a failed open or a
            // failed task still releases the connection.
            store.close();
        }
    }

    /**
     * UID lookups leave null where no message has that UID; checking the whole array first means a
     * partial batch is never flagged or copied.
     */
    private static Message[] found(Message[] messages) throws MessagingException {
        for (Message message : messages) {
            if (message == null) {
                throw new MessagingException("no such message");
            }
        }
        return messages;
    }

    /**
     * Returns Void so it can be the body of a FolderTask lambda.
     */
    private static Void flag(Message[] messages, Flags.Flag flag, boolean set) throws MessagingException {
        for (Message message : found(messages)) {
            message.setFlag(flag, set);
        }
        return null;
    }

    /**
     * The target must already exist or nothing is copied. Copying comes before the DELETED flag,
     * so a failed copy leaves the originals untouched.
     */
    private static Void move(IMAPFolder folder, Message[] messages, String target) throws MessagingException {
        Folder trash = folder.getStore().getFolder(target);
        if (!trash.exists()) {
            throw new MessagingException("no folder " + target);
        }
        folder.copyMessages(found(messages), trash);
        return flag(messages, Flags.Flag.DELETED, true);
    }

    /**
     * Message numbers shift after an expunge, so this form depends on the folder state the caller
     * last saw; the UID forms below do not.
     */
    public void setFlags(String folderName, int messageNum, Flags.Flag flag) throws MessagingException {
        inFolder(folderName, f -> flag(new Message[]{f.getMessage(messageNum)}, flag, true));
    }

    public void setFlags(String folderName, long uid, Flags.Flag flag) throws MessagingException {
        inFolder(folderName, f -> flag(new Message[]{f.getMessageByUID(uid)}, flag, true));
    }

    /**
     * Every UID must exist: one missing UID makes found throw, and then no message is flagged.
     */
    public void setFlags(String folderName, long[] uids, Flags.Flag flag) throws MessagingException {
        inFolder(folderName, f -> flag(f.getMessagesByUID(uids), flag, true));
    }

    /**
     * Clears only FLAGGED and leaves the other flags as they are.
     */
    public void unflag(String folderName, int messageNum) throws MessagingException {
        inFolder(folderName, f -> flag(new Message[]{f.getMessage(messageNum)}, Flags.Flag.FLAGGED, false));
    }

    public void unflagByUid(String folderName, long uid) throws MessagingException {
        inFolder(folderName, f -> flag(new Message[]{f.getMessageByUID(uid)}, Flags.Flag.FLAGGED, false));
    }

    public void moveEmail(String folderName, int messageNum, String target) throws MessagingException {
        inFolder(folderName, f -> move(f, new Message[]{f.getMessage(messageNum)}, target));
    }

    public void moveEmail(String folderName, long uid, String target) throws MessagingException {
        inFolder(folderName, f -> move(f, new Message[]{f.getMessageByUID(uid)}, target));
    }

    public void moveEmails(String folderName, long[] uids, String target) throws MessagingException {
        inFolder(folderName, f -> move(f, f.getMessagesByUID(uids), target));
    }

    /**
     * The UIDs that the folder holds above lastUid, oldest first.
     */
    public long[] getNewUids(String folderName, long lastUid) throws MessagingException {
        return inFolder(folderName, f -> {
            // Asks for UIDs from lastUid + 1 up to the newest; with lastUid 0 this lists the whole
            // folder.
            Message[] messages = f.getMessagesByUID(lastUid + 1, UIDFolder.LASTUID);
            List<Long> uids = new ArrayList<Long>();
            for (Message message : messages) {
                // "n:*" also answers the newest message when no UID reaches n.
                if (message != null && f.getUID(message) > lastUid) {
                    uids.add(f.getUID(message));
                }
            }
            // Copies into a primitive array, keeping the order the folder returned.
            long[] result = new long[uids.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = uids.get(i);
            }
            return result;
        });
    }

    /**
     * Each message is parsed while the folder is still open, because MailParser reads content from
     * the server. Unlike the flag and move methods, UIDs that no longer exist are skipped rather
     * than failing.
     */
    public List<MailParser> fetchNewMail(String folderName, long[] uids) throws MessagingException {
        return inFolder(folderName, f -> {
            List<MailParser> mails = new ArrayList<MailParser>();
            for (Message message : f.getMessagesByUID(uids)) {
                if (message != null) {
                    mails.add(new MailParser(message, f.getUID(message)));
                }
            }
            return mails;
        });
    }

    /**
     * Gives the mail the attachments of its message on the server, with fresh streams.
     */
    public void loadAttachments(String folderName, Email email) throws MessagingException {
        // Fetches and parses the whole message again by its stored UID, which must be a decimal
        // string or parseLong throws. If the message is gone, the loop runs zero times and the
        // email keeps its old attachment list.
        for (MailParser mail : fetchNewMail(folderName, new long[]{Long.parseLong(email.getMsgUID())})) {
            email.setAttachmentList(mail.getEmail().getAttachmentList());
        }
    }
}
