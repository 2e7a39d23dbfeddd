/*
 * Lists every stored download with checkboxes. When the action button, labelled delete, is
 * pressed, it removes each checked download's record from the store along with its unzipped folder
 * and its zip file. Multiple choice is set once the list view exists, and after each deletion the
 * checks are cleared and the list is rebuilt.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadStore;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.util.FileHelper;
import com.elnoren.mobile.zhangshangxiatu.R;

import java.io.File;

/**
 * Picks downloads and removes them, record and files.
 */
public class EditorFragment extends ListFragment implements View.OnClickListener {

	private DownloadStore store;

	/**
	 * Attaches the given bundle as the fragment's arguments.
	 */
	public static EditorFragment newInstance(Bundle args) {
		EditorFragment fragment = new EditorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		store = new DownloadStore(getActivity());
		View view = inflater.inflate(R.layout.fragment_download_list, container, false);
		Button delete = (Button) view.findViewById(R.id.btnAction);
		delete.setText(R.string.downloadres_delete);
		delete.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come after the view is created, since getListView needs the inflated layout;
		// without multiple choice, getCheckedItemPositions returns null.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		refresh();
	}

	private void refresh() {
		// Checks are cleared first, because positions checked against the old list would point at
		// other tasks in the new one.
		getListView().clearChoices();
		setListAdapter(new ArrayAdapter<DownloadTask>(getActivity(), android.R.layout.simple_list_item_multiple_choice, store.getTasks()));
	}

	@Override
	public void onClick(View v) {
		ListView list = getListView();
		// Holds only positions that were ever toggled, with false for the ones unchecked again,
		// hence the valueAt test.
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				// Items are read from the current adapter before refresh, so the positions still
				// match the checked rows.
				DownloadTask task = (DownloadTask) list.getItemAtPosition(checked.keyAt(i));
				store.remove(task);
				// The package folder is deleted with everything in it. The zip is zipDir plus
				// id.zip, so task 42 gives subscript/temp/42.zip under the base path.
				FileHelper.deleteFile(new File(DownloadPaths.unzipDir + task.getId()));
				FileHelper.deleteFile(new File(DownloadPaths.zipDir + task.getFileName()));
			}
		}
		refresh();
	}
}
