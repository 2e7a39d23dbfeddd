/*
 * Holds a CreateFolderActivity and a folder name in final fields, so both travel together as one
 * value.
 */
package com.elnoren.email.activity;

class FolderSyncParams {
    final CreateFolderActivity activity;
    final String folderName;

    FolderSyncParams(CreateFolderActivity activity, String folderName) {
        this.activity = activity;
        this.folderName = folderName;
    }
}
