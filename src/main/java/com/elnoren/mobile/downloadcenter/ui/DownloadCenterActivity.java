package com.elnoren.mobile.downloadcenter.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.zhangshangxiatu.R;

/**
 * 下载管理Activity
 */
public class DownloadCenterActivity extends BaseActivity {

	private DownloadCenterFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadcenter);
		fragment = new DownloadCenterFragment();
		// The layout comes from the app's R, but the container id comes from
		// com.elnoren.reader.R. Replace leaves only this fragment in the container.
		getSupportFragmentManager().beginTransaction().replace(com.elnoren.reader.R.id.rlContainer, fragment).commit();
	}
}
