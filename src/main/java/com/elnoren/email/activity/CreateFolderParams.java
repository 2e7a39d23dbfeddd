/*
 * Holds a CreateFolderActivity and a parent folder name in final fields, so both travel together
 * as one value.
 */
package com.elnoren.email.activity;

class CreateFolderParams {
    final CreateFolderActivity activity;
    final String parentName;

    CreateFolderParams(CreateFolderActivity activity, String parentName) {
        this.activity = activity;
        this.parentName = parentName;
    }
}
