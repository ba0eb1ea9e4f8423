/*
 * Shows up to five picked image paths in a grid, with a trailing add cell while fewer than five
 * are held. Tapping the add cell opens MultiImageSelectorActivity; its result replaces the list.
 * Each thumbnail's delete icon removes its entry. The confirm and close buttons both hand the
 * current list back, through setResult and through the static pendingResult. Thumbnails are drawn
 * later, through a Handler message: each one is decoded and center-cropped to a square.
 */
package com.weltatra.android.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.image.MultiImageSelectorActivity;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

/**
 * package: com.weltatra.android.sdk.activity
 * description: 相册选择界面
 */
public class WeltatraGameSelectImageActivity extends WeltatraGameBaseActivity{
	public GridView imageGrid;
	public ImageGridAdapter adapter;
	/**
	 * Replaced by readSelectedImages with a non-null list before the adapter is built.
	 */
	public ArrayList<String> selectedImages = null;

	/**
	 * 最近一次确认/关闭时的图片列表。调用方 WebViewDialog 是 Dialog，收不到 setResult，
	 * 重新获得焦点时从这里取走（取后置 null）。
	 */
	public static ArrayList<String> pendingResult = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ActivityHelper.getLayoutResId("niulayout_act_select_image"));
		readSelectedImages();
		initTitleBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initTitleBar() {
		bindViews();
		// The adapter reads selectedImages directly, so replacing or editing that list and then
		// calling notifyDataSetChanged refreshes the grid.
		adapter = new ImageGridAdapter(this);
		imageGrid.setAdapter(adapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selector opens only from the add cell, which sits at index size. With three
				// images, position 3 opens it and positions 0 to 2 do nothing.
				if (CommonUtils.isNotNull(adapter) && selectedImages.size() < 5) {
					if(position == selectedImages.size()) {
						openImageSelector();
					}
				}    		
			}
		});
	}

	/**
	 * 读取选中的图片数组
	 */
	public final void readSelectedImages() {
		Intent intent = getIntent();
		if (CommonUtils.isNotNull(intent)) {
			// A missing intent or missing extra leaves null here, which the next check replaces.
			selectedImages = intent.hasExtra("select_result") ? intent.getStringArrayListExtra("select_result") : null;
		}
		// An empty list is used so size() calls elsewhere never see null on first display.
		if (selectedImages == null) {
			selectedImages = new ArrayList<String>();
		}
	}

	/**
	 * 绑定控件
	 */
	public final void bindViews(){
		imageGrid = findView(GridView.class, ActivityHelper.getIdResId("niuviewid_gdv_select_image"));
		setClickListeners(this,ActivityHelper.getIdResId("niuviewid_btn_ensure_select"),ActivityHelper.getIdResId("niuviewid_imb_colse_select_image"));
		
	}

	/**
	 * 打开相册选择界面
	 */
	public final void openImageSelector() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", false);
		intent.putExtra("max_select_count", 5);
		intent.putExtra("select_count_mode", 1);
		// The current picks are passed as the default list so the selector starts with them
		// marked; an empty list is not sent.
		if (selectedImages != null && selectedImages.size() > 0) {
			intent.putExtra("default_list", selectedImages);
		}
		// Request code 2 is the only one onActivityResult handles.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a cancelled result leaves the list unchanged.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null) {
				selectedImages = data.getStringArrayListExtra("select_result");
				adapter.notifyDataSetChanged();	
			}			
		}
	}	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == ActivityHelper.getIdResId("niuviewid_btn_ensure_select") 
				||v.getId() == ActivityHelper.getIdResId("niuviewid_imb_colse_select_image")) {
			// Confirm and close return the same list with RESULT_OK; neither path restores an
			// earlier selection.
			Intent intent = new Intent();
			intent.putStringArrayListExtra("select_result", selectedImages);
			setResult(RESULT_OK, intent);
			// The same list object is stored statically for a caller that cannot receive
			// setResult.
			pendingResult = selectedImages;
			finish();
		}
	}	
	
	public class ImageGridAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		public ImageGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (CommonUtils.isNotNull(selectedImages)) {
				// Below five images one extra cell holds the add button: 2 images give 3 cells,
				// while 5 give exactly 5.
				return (selectedImages.size() < 5 ) ? (selectedImages.size() + 1) : selectedImages.size();
			}			
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return selectedImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String image = "";
			// Positions at or past the list size get an empty path, which marks the add cell.
			if ( position < selectedImages.size()) {
				image = selectedImages.get(position);				
			}	
			
			if (convertView == null) {
				convertView = inflater.inflate(ActivityHelper.getLayoutResId("niulayout_select_image"), null);
			}	
			
			ImageView imageView = (ImageView) convertView.findViewById(ActivityHelper.getIdResId("niuviewid_image"));		
			ImageView deleteImageView = (ImageView) convertView.findViewById(ActivityHelper.getIdResId("niuviewid_mDeleteView_view_listitem"));
			deleteImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is captured when the view is bound, and the grid is refreshed
					// right after the removal so positions are rebound.
					selectedImages.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			
			final TextView addTextView = (TextView) convertView.findViewById(ActivityHelper.getIdResId("niuviewid_txv_add_image"));
			bindImage(imageView, deleteImageView, addTextView, image);
			return convertView;
		}
		
		/**
		 * 绑定图片数据，图片通过Handler设置
		 * @param imageView ImageView
		 * @param deleteImageView ImageView
		 * @param addTextView TextView
		 * @param image String
		 */
		public final void bindImage(final ImageView imageView, ImageView deleteImageView, TextView addTextView, String image) {
			// An empty path shows the add text and hides the delete icon; a real path does the
			// reverse.
			if (image.isEmpty()) {
				deleteImageView.setVisibility(View.GONE);
				addTextView.setVisibility(View.VISIBLE);
			} else {
				deleteImageView.setVisibility(View.VISIBLE);
				addTextView.setVisibility(View.GONE);
			}			
						
			// The image is not set here. Sending a message defers decoding until the handler
			// processes it, after getView has returned.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = imageView;
			Bundle b = new Bundle();
			b.putString("set_image", image);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		
		/**
		 * Created with no Looper argument, so it processes messages on the thread that built the
		 * adapter, which is the one that ran initTitleBar.
		 */
		public Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ImageView imageView = (ImageView) msg.obj;
					Bundle data = msg.getData();
					String image = data.getString("set_image");
					if (image.isEmpty()) {
						imageView.setImageDrawable(ActivityHelper.getDrawableByName("niudraw_imv_add_image"));
					} else {
						// 居中裁剪成正方形显示
						Bitmap bmp = CommonUtils.decodeSampledBitmap(image);				
						if (bmp == null) {// 文件已不存在或不是图片
							imageView.setImageResource(ActivityHelper.getImageResId("niudraw_default_error"));
							return;
						}
						int bmpHeight = bmp.getHeight();
						int bmpWidth = bmp.getWidth();	
						Bitmap resizeBmp = null;
						
						// A portrait bitmap keeps a width-sized square from its vertical middle:
						// 600x900 gives a y offset of 450 - 300 = 150 and a 600x600 crop.
						// Landscape or square images crop horizontally; 500x500 gives offset 0.
						if (bmpHeight > bmpWidth) {
							resizeBmp = Bitmap.createBitmap(bmp, 0, (bmpHeight / 2 - bmpWidth / 2), bmpWidth, bmpWidth);
						} else {
							resizeBmp = Bitmap.createBitmap(bmp, (bmpWidth / 2 - bmpHeight / 2), 0, bmpHeight, bmpHeight);
						}
						
						imageView.setImageBitmap(resizeBmp);
					}									
				}
				// This runs after every message, including the thumbnail case, but not after the
				// early return for an undecodable file.
				super.handleMessage(msg);
			}
		};		
	}
}
