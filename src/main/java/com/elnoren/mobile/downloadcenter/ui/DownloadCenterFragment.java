/*
 * Shows every stored download as a list, rebuilt from the store on each resume and after each tap.
 * A tap passes the tapped task and the store to the manager's openByState. The action button,
 * labelled edit, starts the editor activity, and the resume on returning from it drops any removed
 * downloads from the list.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.mobile.downloadcenter.OfflineSubscriptManager;
import com.elnoren.mobile.downloadcenter.download.DownloadStore;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.zhangshangxiatu.R;

/**
 * Lists the downloads; a tap opens one, the edit button opens the editor.
 */
public class DownloadCenterFragment extends ListFragment implements View.OnClickListener {

	private DownloadStore store;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created here, before onResume, which is where refresh first reads it.
		store = new DownloadStore(getActivity());
		View view = inflater.inflate(R.layout.fragment_download_list, container, false);
		Button edit = (Button) view.findViewById(R.id.btnAction);
		edit.setText(R.string.downloadres_edit);
		edit.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		// Sets a new adapter each time over a freshly parsed list; an empty store shows an empty
		// list.
		setListAdapter(new ArrayAdapter<DownloadTask>(getActivity(), android.R.layout.simple_list_item_1, store.getTasks()));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		OfflineSubscriptManager.getInstance().openByState(getActivity(), (DownloadTask) l.getItemAtPosition(position), store);
		// Rebuilds right after the tap, so any record change made through the store during
		// openByState shows at once.
		refresh();
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), DownloadCenterEditorActivity.class));
	}
}
