/*
 * Shows the download center editor by hosting an EditorFragment, built from the launching Intent's
 * extras, in the shared download center layout.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.zhangshangxiatu.R;

/**
 * 下载管理
 */
public class DownloadCenterEditorActivity extends BaseActivity {

	private EditorFragment editorFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadcenter);
		// The extras are passed as given and may be null when the Intent carries none.
		editorFragment = EditorFragment.newInstance(getIntent().getExtras());
		// The container id comes from com.elnoren.reader.R, not the app's R.
		getSupportFragmentManager().beginTransaction().replace(com.elnoren.reader.R.id.rlContainer, editorFragment).commit();
	}
}
