/*
 * The form's fields and progress view are shared with CreateFolderAction and its runnables. The
 * two result paths post ToastRunnables, so their UI work runs on the UI thread whatever thread
 * calls them.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.email.service.FolderManager;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.zhangshangxiatu.R;

/**
 * Creates a folder of the bound account, under a parent folder when one is given.
 */
public class CreateFolderActivity extends BaseActivity implements FolderManager.Listener {

    /**
     * Set by CreateFolderAction from the name field each time create is pressed.
     */
    String folderName;
    final FolderManager folderManager = new FolderManager();
    EditText nameView;
    EditText parentView;
    View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_folder);
        nameView = (EditText) findViewById(R.id.et_folder_name);
        parentView = (EditText) findViewById(R.id.et_parent_name);
        progress = findViewById(R.id.progress);
        findViewById(R.id.btn_create).setOnClickListener(new CreateFolderAction(this));
    }

    void dismissProgress() {
        // Only the failure path passes the progress view to the ToastRunnable.
        runOnUiThread(new ToastRunnable(this, getString(R.string.email_operation_failed), false, progress));
    }

    @Override
    public void onFolderCreated(String name) {
        runOnUiThread(new ToastRunnable(this, getString(R.string.email_folder_created), true, null));
    }
}
