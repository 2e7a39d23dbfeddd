/*
 * Creates a mail folder on the server and then records it locally with a type. All three public
 * overloads go through create, which connects, checks that the parent exists and the name is free,
 * then creates and subscribes the folder. It closes the store before saving the full name in
 * FolderTable and calling the listener. A failed check throws MessagingException, and then nothing
 * is stored or reported.
 */
package com.elnoren.email.service;

import com.elnoren.email.bean.FolderInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.db.MailManager;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * Creates folders on the bound account's IMAP server and stores them in FolderTable.
 */
public class FolderManager {

    public interface Listener {
        void onFolderCreated(String folderName);
    }

    public void createFolder(String folderName, Listener listener) throws MessagingException {
        create(null, folderName, AppConfig.customType, listener);
    }

    public void createFolder(String parentName, String folderName, Listener listener) throws MessagingException {
        create(parentName, folderName, AppConfig.customType, listener);
    }

    /** Creates again on the server a folder that the store holds, keeping its type. */
    public void createFolder(String folderName, Listener listener, FolderInfo record) throws MessagingException {
        // Without a stored record the folder is created as a custom one.
        create(null, folderName, record == null ? AppConfig.customType : record.getType(), listener);
    }

    private void create(String parentName, String folderName, int type, Listener listener) throws MessagingException {
        Store store = MailOperator.connect();
        String fullName;
        try {
            // No parent name places the folder directly under the store's root.
            Folder parent = parentName == null ? store.getDefaultFolder() : store.getFolder(parentName);
            if (!parent.exists()) {
                throw new MessagingException("no folder " + parentName);
            }
            Folder folder = parent.getFolder(folderName);
            if (folder.exists()) {
                throw new MessagingException("folder " + folder.getFullName() + " exists");
            }
            if (!folder.create(Folder.HOLDS_MESSAGES)) {
                throw new MessagingException("cannot create " + folder.getFullName());
            }
            folder.setSubscribed(true);
            // The full name includes the parent path joined by the server's separator, so a folder
            // under a parent is not recorded by its bare name.
            fullName = folder.getFullName();
        } finally {
            // The store is closed in finally, also when a check or create throws.
            store.close();
        }
        // Saved under the full name rather than folderName, so folders of the same name under
        // different parents get separate rows.
        MailManager.getInstance().saveFolder(fullName, type);
        listener.onFolderCreated(fullName);
    }
}
