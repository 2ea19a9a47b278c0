/*
 * Lets the user browse directories from "/" downward and choose one as the download folder. The
 * entries list holds the rows for currentPath. refresh rebuilds it through loadEntries, updates
 * the path and free-space labels and binds a fresh adapter. Tapping a row moves currentPath to
 * that row's "info" path. The confirm icon checks the folder, stores it in AppSettings and
 * finishes the host activity with RESULT_OK. inflateLayout must run first because it stores the
 * context that every later step uses.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.CourseRequest;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.ui.BaseDialogActivity;
import com.obdera.lib.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TypeId(R.layout.path_layout)
public class FolderPickerView extends BaseContentView {

	@FieldId(R.id.titlebarholder)
	TitleBar titleBar;

	@FieldId(R.id.pathTextView)
	TextView pathText;

	@FieldId(R.id.folderListView)
	ListView folderList;

	@FieldId(R.id.storageTextView)
	TextView spaceText;

	Context context;
	/**
	 * "/" counts as the starting root: no parent row is added for it and confirming while here
	 * only shows a prompt.
	 */
	String currentPath = "/";
	/**
	 * Each map holds "title" (row label), "info" (full path) and "img" (drawable id).
	 */
	List<Map<String, Object>> entries;

	public FolderPickerView() {
		entries = new ArrayList<Map<String, Object>>();
	}

	@Override
	public TitleBarHolder getTitleBarHolder() {
		return titleBar.getTitleBarHolder();
	}

	public void inflateLayout(Context context) {
		this.context = context;
		// Nothing has been measured at the root yet, so the first refresh shows 0 free space.
		final long DEFAULT_VALUE = 0;
		refresh(DEFAULT_VALUE);
		setupTitleBar();
	}

	private void setupTitleBar() {
		ImageView backButton = getTitleBarHolder().getBackButton();
		ImageView actionIcon = getTitleBarHolder().getActionIcon();
		actionIcon.setImageResource(R.drawable.ok_button);
		getTitleBarHolder().getTitleText().setText("选择路径");

		show(backButton, actionIcon);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				((BaseDialogActivity)context).closeDialog();
			}
		});

		actionIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				confirmPath();
			}
		});

		folderList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In any non-root folder, row 0 carries the parent path, so tapping it moves up
				// one level.
				currentPath = (String) entries.get(position).get("info");
				long freeSpace = StorageUtils.getFreeSpace(currentPath);
				refresh(freeSpace);
			}
		});

	}

	private void refresh(long freeSpace) {
		entries = loadEntries();
		pathText.setText(context.getString(R.string.setting_current_path, currentPath));
		spaceText.setText(context.getString(R.string.setting_download_free_space, freeSpace));
		setupAdapter();
	}

	private void confirmPath() {
		if(!currentPath.equals("/")) {//如果已点进去某个目录，则判断当前目录是否可读写
			File file = new File(currentPath);
			// Rejects the folder unless it exists, is a directory and is both readable and
			// writable.
			if(!file.canRead() || !file.canWrite() || !file.exists() || !file.isDirectory()) {
				showToast(context.getString(R.string.path_invalid));
				return;
			}
			long freeSpace = StorageUtils.getFreeSpace(currentPath);
			// Any value under 50, in the unit that StorageUtils.getFreeSpace returns, is refused.
			if(freeSpace < 50) {//可用空间不足
				showToast(context.getString(R.string.path_no_space));
				return;
			}
			//若路径合法则保存至app配置，并关闭自身
			finishWithPath(currentPath);
		}
		else {
			showToast(context.getString(R.string.select_path));
		}
	}

	private void finishWithPath(String path) {
		// Saves the path, then reports success to the caller. The context must be an Activity
		// here, while the back button casts it to BaseDialogActivity.
		AppSettings.setDownloadPath(path);
		((Activity)context).setResult(Activity.RESULT_OK, new Intent());
		((Activity)context).finish();

	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	private void setupAdapter() {
		// The adapter reads the entries field at call time. getItem returns null only when the
		// list is empty.
		CourseRequest adapter = new CourseRequest(context) {

			@Override
			public Object getData() {
				return entries;
			}

			@Override
			public int getCount() {
				return entries.size();
			}

			@Override
			public Object getItem(int position) {
				return entries.isEmpty()? null : entries.get(position);
			}
		};
		folderList.setAdapter(adapter);
	}

	private List<Map<String, Object>> loadEntries() {
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		File currentFolder = new File(currentPath);
		// listFiles returns null when the path cannot be listed, leaving only the parent row, if
		// any.
		File[] files = currentFolder.listFiles();

		//第1项表示返回上级目录(根目录除外)
		if(!currentPath.equals("/")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "返回上级目录");
			map.put("info", currentFolder.getParent());
			map.put("img", R.drawable.folder);
			list.add(map);
		}
		if(files != null) {
			for (int i = 0; i < files.length; i++) {
				// Only directories become rows, kept in the order listFiles returns them, with no
				// sorting.
				if(files[i].isDirectory()){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", files[i].getName());
					map.put("info", files[i].getPath());
					map.put("img", R.drawable.folder);
					list.add(map);
				}
			}
		}
		return list;
	}


}
