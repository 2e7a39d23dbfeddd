package com.elnoren.email.activity;

import android.os.Bundle;

import com.elnoren.email.fragment.EmailPullFragment;
import com.elnoren.mobile.app.BaseActivity;

/**
 * Shows the mails of the folder named by the "folderName" extra (the inbox without one).
 */
public class EmailFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            EmailPullFragment fragment = new EmailPullFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
