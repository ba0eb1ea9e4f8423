/*
 * Shows a downloaded banner ad inside this layout. loadAds stores the click URL and calls
 * requestAds, which computes the banner size and posts an ad request. A successful response
 * reaches adRequest as message 106, which parses it into adInfo and starts an image download. The
 * download thread then reports the saved file path to messageHandler, which decodes it, inflates
 * the banner layout, wires its click and close buttons and adds it as a child. width, height,
 * clickUrl and adInfo are shared fields that must be set by the earlier steps before the image
 * arrives or is clicked.
 */
package com.weltatra.android.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.Urls;
import com.weltatra.android.sdk.helper.AppUtils;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.FileDownloadThread;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.AdInfo;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class WeltatraGameBannerAdsView extends RelativeLayout {

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so the view
	 * must be created on the UI thread for this code to touch views safely.
	 */
	public Handler messageHandler = new Handler() {

		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message paramMessage) {

			// the download thread reports the path of the saved image
			if (-9999 == paramMessage.what) {
				// obj is expected to hold the file path of the downloaded image.
				String str = paramMessage.obj.toString();
				if (null != str && str.length() > 0) {
					File localFile = new File(str);
					if (localFile.exists()) {
						BitmapFactory.Options localOptions = new BitmapFactory.Options();
						localOptions.inJustDecodeBounds = false;
						localOptions.inDither = false;
						localOptions.inPurgeable = true;
						localOptions.inInputShareable = true;
						// Gives the decoder a 32 KB scratch buffer.
						localOptions.inTempStorage = new byte[32768];

						// If the file cannot be opened the stream stays null, decoding is skipped
						// and only the progress dialog is dismissed.
						FileInputStream localFileInputStream = null;
						try {
							localFileInputStream = new FileInputStream(localFile);
						} catch (FileNotFoundException localFileNotFoundException) {
							localFileNotFoundException.printStackTrace();
						}

						Bitmap bitmap = null;
						if (null != localFileInputStream) {
							try {
								// The stream is closed in the finally block whether decoding
								// succeeds or throws.
								bitmap = BitmapFactory.decodeFileDescriptor(
										localFileInputStream.getFD(), null, localOptions);
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									localFileInputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						// A null bitmap means decoding failed, so no banner is added.
						if (bitmap != null) {
							LayoutInflater localLayoutInflater = LayoutInflater
									.from(getContext());
							// Inflated with a null root, so the layout gets its parameters only
							// from the addView call below.
							View layout = localLayoutInflater.inflate(ActivityHelper
									.getLayoutResId("niulayout_view_banner_ads"), null);
							setImageView(layout.findViewById(ActivityHelper
									.getIdResId("niuviewid_image_banner_ads")));

							ImageButton imageBtn = layout
									.findViewById(ActivityHelper
											.getIdResId("niuviewid_btn_close_banner_ads"));
							// width and height come from requestAds and stay 0 if it never ran.
							LayoutParams localLayoutParams = new LayoutParams(width,
									height);

							getImageView().setLayoutParams(localLayoutParams);
							BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
							getImageView().setImageDrawable(bmpDrawable);
							getImageView().setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View paramView) {
											// The ad click is reported with clickUrl before the
											// ad's own URL is opened.
											AppUtils.requestAd(clickUrl);
											onBannerClicked();
										}
									});

							imageBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The broadcast action is the game package name plus a fixed
									// suffix, with code 0x0C; GONE then removes the whole banner
									// from layout.
									ActivityHelper.sendBroadcast(WeltatraGame
											.getPackageName().concat(
													"_GAMESDK_ACTION_MESSAGE_POSTFIX"), 0x0C,
											context);
									setVisibility(View.GONE);
								}
							});
							// Each handled message adds another child without removing earlier
							// ones.
							addView(layout, localLayoutParams);
						}
					}
				}
				// Runs for every -9999 message, even when no banner was shown.
				ActivityHelper.dismissProgressDialog();
			}
		}
	};
	public DialogHandler adRequest = new DialogHandler(this.context,
			new DialogHandler.MessageCallback() {

				@Override
				public void onMessage(Message paramMessage) {
					// Only message 106, sent by requestAds on success, is handled.
					if (106 == paramMessage.what) {
						JSONObject paramJSONObject = (JSONObject) paramMessage.obj;
						if (null != paramJSONObject) {
							// Replaces any earlier ad, then downloads its image.
							adInfo = new AdInfo(paramJSONObject);
							if (null != adInfo) {
								loadImage(adInfo.getImg());
							}
						}
					}
				}
			});
	/**
	 * Read by openClickUrl when the banner is tapped.
	 */
	public AdInfo adInfo;

	public Context context;

	/**
	 * Banner size in pixels, filled in by requestAds.
	 */
	public int width = 0;
	public int height = 0;

	public Resources resources;

	public String clickUrl;
	
	public ImageView imageView;

	public WeltatraGameBannerAdsView(Context context) {
		super(context);
		this.context = context;
	}

	public WeltatraGameBannerAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public WeltatraGameBannerAdsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void onBannerClicked() {
		openClickUrl();
	}

	public final void openClickUrl() {
		// Does nothing when the ad has no target URL.
		if (CommonUtils.isNotEmpty(adInfo.getUrl())) {
			Intent intent = new Intent();        
		    intent.setAction("android.intent.action.VIEW");    
		    Uri content_url = Uri.parse(adInfo.getUrl());   
		    intent.setData(content_url);  
		    getContext().startActivity(intent);
		}
	}

	public final void loadImage(String url) {
		// A null or empty URL starts no download; the result returns to messageHandler.
		if (null != url && 0 < url.length()) {
			FileDownloadThread fdt = new FileDownloadThread(url, messageHandler,
					"",
					HttpUploader.isNetworkAvailable(getContext()));
			fdt.start();
		}
	}

	public final void requestAds() {
		resources = context.getResources();
		// 取得当前手机所支持的联接方式
		boolean isNetOk = HttpUploader.isNetworkAvailable(context);
		// Without a network connection no request is made and no banner appears.
		if (isNetOk) {
			width = resources
					.getDimensionPixelOffset(ActivityHelper
							.getDimenResId("niudimen_width_bannerads"));
			height = resources
					.getDimensionPixelOffset(ActivityHelper
							.getDimenResId("niudimen_height_bannerads"));
			
			// 获取手机屏幕信息
			int[] screenSize = ActivityHelper.getScreenSize();
			// The width is clamped to the shorter screen side: a 1080x1920 screen gives width 1080
			// whatever the dimension resource says, while height keeps its resource value.
			if (!CommonUtils.isEmpty(screenSize)) {
				int scrWidth = 0, scrHeight = 0;
				scrWidth = screenSize[0];
				scrHeight = screenSize[1];
				width = scrWidth < scrHeight ? scrWidth : scrHeight;
			}
			
			new PostRequest(Urls.primaryUrl,
					ApiParams.buildAdParams(clickUrl, width, height),
					ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {

						@Override
						public void onSuccess(JSONObject response) {
							MessageUtil.sendMessage(adRequest, 106, response);
						}

						@Override
						public void onFailure() {
						}
					}, false);
		}
	}

	/**
	 * Entry point: the given URL is sent with the ad request and reported again on each click.
	 */
	public void loadAds(String url) {
		clickUrl = url;
		requestAds();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
}
