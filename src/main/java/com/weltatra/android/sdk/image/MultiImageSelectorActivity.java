/*
 * Lets the user pick images from the MediaStore in a grid, filtered by folder. onCreate reads the
 * intent options and wires the grid and the folder, commit and back buttons. loadImages then
 * builds folders, and the first folder, holding all images, is shown. resultList keeps the chosen
 * paths across folder switches. selectImage changes that list and the adapter's marks together,
 * and finishWithResult returns the list. In single-select mode the first tap finishes the screen.
 */
package com.weltatra.android.sdk.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.weltatra.android.sdk.data.tree.Label;
import com.weltatra.android.sdk.data.tree.Node;
import com.weltatra.android.sdk.ui.adapter.ImageGridAdapter;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选界面。
 * 输入：show_camera(boolean)、max_select_count(int)、select_count_mode(int，1 多选，0 单选)、default_list(ArrayList&lt;String&gt;)；
 * 输出：RESULT_OK + select_result(ArrayList&lt;String&gt; 图片路径)。
 * 图片按所在目录分组为 Node（name 目录名，parent 封面，children 图片），第一组是全部图片。
 */
public class MultiImageSelectorActivity extends Activity {
	public ImageGridAdapter adapter;
	/**
	 * Index 0 is always the all-images node, added before the query; the other folders follow in
	 * the order they first appear.
	 */
	public List<Node> folders = new ArrayList<Node>();
	/**
	 * Paths of the picked images; replaced by default_list only in multi-select mode.
	 */
	public ArrayList<String> resultList = new ArrayList<String>();
	public int maxCount = 9;
	public int mode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Every resource id below comes from ActivityHelper, so it is given the application
		// context when it has none.
		if (ActivityHelper.getGlobalApplicationContext() == null) {
			ActivityHelper.init(getApplicationContext());
		}
		setContentView(ActivityHelper.getLayoutResId("niulayout_act_multi_image_selector"));

		Intent intent = getIntent();
		boolean showCamera = intent.getBooleanExtra("show_camera", true);
		maxCount = intent.getIntExtra("max_select_count", 9);
		mode = intent.getIntExtra("select_count_mode", 1);
		if (mode == 1 && intent.hasExtra("default_list")) {
			// The default paths start selected and count toward maxCount.
			resultList = intent.getStringArrayListExtra("default_list");
		}

		adapter = new ImageGridAdapter(this, showCamera, 3);
		// Selection marks are toggled by the adapter only in multi-select mode.
		adapter.setMultiSelect(mode == 1);
		GridView grid = (GridView) findViewById(ActivityHelper.getIdResId("niuviewid_grid_multi_image"));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selectImage returns at once when the item is null.
				selectImage(adapter.getItem(position));
			}
		});

		final TextView folderView = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_multi_image_folder"));
		folderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseFolder(folderView);
			}
		});
		findViewById(ActivityHelper.getIdResId("niuviewid_btn_multi_image_commit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		findViewById(ActivityHelper.getIdResId("niuviewid_imb_multi_image_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data and drops resultList.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		loadImages();
		// folders always holds the all-images node, even with no images or a null cursor, so
		// get(0) always exists.
		showFolder(folders.get(0));
	}

	/**
	 * 查询相册中的图片，按目录分组
	 */
	public final void loadImages() {
		Node all = new Node();
		all.name = ActivityHelper.getString(ActivityHelper.getStringResId("niustring_screensact_all_images"));
		all.children = new ArrayList<Label>();
		folders.add(all);

		// The column order here fixes the cursor indices used below: 0 is the path, 1 the display
		// name, 2 the date added.
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
		// DESC order puts the newest images first in every list.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves only the empty all-images node.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are skipped, so the folder counts
				// reflect files actually present.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				Label image = new Label(path, cursor.getString(1), cursor.getLong(2));
				all.children.add(image);

				File dir = new File(path).getParentFile();
				Node folder = new Node();
				// An image with no parent directory is grouped under the empty-string key.
				folder.key = dir == null ? "" : dir.getAbsolutePath();
				folder.name = dir == null ? "" : dir.getName();
				// A fresh Node is matched through Node.equals; when a match is found, the stored
				// node is used instead, so the image joins the existing folder.
				int index = folders.indexOf(folder);
				if (index < 0) {
					// The first image seen in a folder becomes its cover; with DESC order that is
					// the newest one.
					folder.parent = image;
					folder.children = new ArrayList<Label>();
					folders.add(folder);
				} else {
					folder = folders.get(index);
				}
				folder.children.add(image);
			}
		} finally {
			cursor.close();
		}
		// The all-images cover is set only when at least one image was found; otherwise parent
		// stays unset.
		if (!all.children.isEmpty()) {
			all.parent = all.children.get(0);
		}
	}

	public final void showFolder(Node folder) {
		// A copy of the folder's list is passed, so changes in the adapter do not alter folders.
		adapter.setItems(new ArrayList<Label>(folder.children));
		// Reapplies marks from resultList, so picks made in other folders still show here.
		adapter.restoreSelection(resultList);
	}

	public final void chooseFolder(final TextView folderView) {
		String[] names = new String[folders.size()];
		for (int i = 0; i < names.length; i++) {
			// Example: a folder named Camera with 12 images is listed as "Camera(12)".
			names[i] = folders.get(i).name + "(" + folders.get(i).children.size() + ")";
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes folders directly, because names was built in the same order.
				folderView.setText(folders.get(which).name);
				showFolder(folders.get(which));
			}
		}).show();
	}

	public final void selectImage(Label image) {
		if (image == null) {
			return;
		}
		// Single-select: the tapped path replaces any earlier pick and the screen closes at once.
		if (mode != 1) {
			resultList.clear();
			resultList.add(image.text);
			finishWithResult();
			return;
		}
		// Tapping an image that is already picked unselects it even at the limit; only new picks
		// are refused.
		if (resultList.contains(image.text)) {
			resultList.remove(image.text);
		} else if (resultList.size() >= maxCount) {
			// Example: with maxCount 9 and 9 images picked, the toast shows and both the list and
			// the marks stay unchanged.
			ActivityHelper.showToast("最多只能选择" + maxCount + "张图片");
			return;
		} else {
			resultList.add(image.text);
		}
		// The adapter mark is flipped only after resultList has changed, which keeps the two in
		// step.
		adapter.toggleSelection(image);
	}

	public final void finishWithResult() {
		Intent data = new Intent();
		// Commit can return an empty list; RESULT_OK is set either way.
		data.putStringArrayListExtra("select_result", resultList);
		setResult(RESULT_OK, data);
		finish();
	}
}
