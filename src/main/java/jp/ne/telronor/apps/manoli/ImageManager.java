/*
 * Loads one banner image from a URL on a worker thread and posts it to the given Handler, whose
 * run replaces the LinearLayout's content with a single stretched ImageView. If a PictureManager
 * was supplied, its static cache is checked first and refreshed after a download, with the expiry
 * set mCacheTime seconds ahead. With no network connection no thread starts and the layout is left
 * unchanged.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

/**
 * 画像の取得を扱うマネージャクラス
 * 
 */
public class ImageManager {

	private PictureManager mPictureManager = null;
	/**
	 * Seconds added to the current Unix time to get the expiry. With the default 0, an image saved
	 * at second 1000 is still served at 1000 but fetched again at 1001.
	 */
	private long mCacheTime = 0;
	private Context mContext;
	private Handler mHandler;
	private LinearLayout mLayout;

	private String mAppID;
	private String mTag;
	private String mResponeMsg;	// リスポンスエラー時に渡す文字列

	private String mLinkUrl;


	private boolean mIconType = false;	/* true:メインアイコン細長 */

	/* 初期化 */
	public ImageManager(Context context, Handler handler, LinearLayout layout){
		mContext = context;
		mHandler = handler;
		mLayout = layout;
		Functions.debuglog( "ImageManager", "ImageManager constractor" );

		// The layout must be non-null, because getId is called on it here. mTag has not been set
		// at this point.
		Functions.debuglog( "ImageManager " + mTag, "ImageManager mLayout ID:" + mLayout.getId() );

	}

	public ImageManager(Context context, Handler handler, LinearLayout layout, PictureManager pictureManager){
		mContext = context;
		mHandler = handler;
		mLayout = layout;
		mPictureManager = pictureManager;
		Functions.debuglog( "ImageManager", "ImageManager constractor" );

		Functions.debuglog( "ImageManager " + mTag, "ImageManager mLayout ID:" + mLayout.getId() );

	}

	/**
	 * The two-argument form disables caching; the PictureManager form caches with mCacheTime 0;
	 * this form sets the lifetime in seconds.
	 */
	public ImageManager(Context context, Handler handler, LinearLayout layout, PictureManager pictureManager, long cacheTime){
		mContext = context;
		mHandler = handler;
		mLayout = layout;
		mPictureManager = pictureManager;
		mCacheTime = cacheTime;		
		Functions.debuglog( "ImageManager", "ImageManager constractor" );

		Functions.debuglog( "ImageManager " + mTag, "ImageManager mLayout ID:" + mLayout.getId() );

	}

	/**
	 * バナーを設定する
	 * スレッドを分ける
	 */
	public void setIconBanner( final String imageUrl ){
		mIconType = true;
		setBanner( imageUrl );
	}
	public void setBanner( final String imageUrl ){

		Functions.debuglog( "ImageManager " + mTag, "ImageManager setBanner" );

		if (Functions.isConnected(mContext.getApplicationContext())) {
			new Thread() {

				@Override
				public void run() {
					Bitmap bitmap = null;
					URL image_url;

					try {

						image_url = new URL(imageUrl);

						Calendar now = Calendar.getInstance();
						// Whole seconds since the epoch, the same unit as mCacheTime and the
						// stored expiry.
						long unixTime = now.getTimeInMillis() / 1000;

						/* キャッシュ（存在★且つ★制限時間内なら）から画像を取得 */
						if ( mPictureManager != null ) {
							// mPictureManager is only tested for null; cache reads and writes go
							// through PictureManager's static methods, so the cache is shared by
							// every ImageManager.
							if(unixTime <= PictureManager.getPictureCacheTime(imageUrl) ){
								// A null result here falls through to a fresh download below.
								bitmap = PictureManager.getPicture(imageUrl);
							}
						}

						/* キャッシュに無ければ画像を取得 */
						if(bitmap == null){

							// try-with-resources closes the stream even when decoding throws.
							try (InputStream is = image_url.openStream()) {

								// decodeStream returns null for bytes it cannot decode.
								bitmap = BitmapFactory.decodeStream(is);

								/* キャッシュに格納とキャッシュ制限時間を保存 */
								if( mPictureManager != null ){
									PictureManager.addPicture(imageUrl, bitmap);
									PictureManager.setPictureCacheTime(imageUrl, unixTime + mCacheTime);
								}

							} catch (IOException e) {
								// 通信不可
								Functions.debuglog( "ImageManager " + mTag, "ImageManager IOException" );
							}

						}
						

						/* バナー画像表示スレッド */
						SetBannerRow setBannerRow = new SetBannerRow( mLayout, bitmap );
						// This post also happens when bitmap is null after an IOException or
						// failed decode, so the old views are still removed and replaced by an
						// empty ImageView.
						mHandler.post(setBannerRow);

					} catch (NullPointerException e) {
						Functions.debuglog( "ImageManager " + mTag, "ImageManager NullPointerException" ); 
					} catch (MalformedURLException e) {
						Functions.debuglog( "ImageManager " + mTag, "ImageManager MalformedURLException" ); 
					}

				}

			}.start();
		}
	}	

	/**
	 * bitmapをLinearLayoutにセットするスレッド 
	 */
	private class SetBannerRow implements Runnable {

		/**
		 * Carries the target layout and bitmap from the worker thread to the Handler's thread.
		 */
		private LinearLayout banner_area = null;
		private Bitmap bmp = null;

		public SetBannerRow(LinearLayout banner_area, Bitmap bmp){
			this.banner_area = banner_area;
			this.bmp = bmp;

			Functions.debuglog( "ImageManager " + mTag, "ImageManager setBanner SetBannerRow constractor" );
		}

		@Override
		public void run(){

			try {
				ImageView iv = new ImageView(mContext);

				iv.setImageBitmap(bmp);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				// This runs on the Handler's thread, which must be the one that owns banner_area,
				// normally the main thread, because views are changed here.
				banner_area.removeAllViews();
				// FILL_PARENT in both directions with FIT_XY stretches the image to the layout's
				// size without keeping its aspect ratio.
				banner_area.addView(iv, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				banner_area.invalidate();

				Functions.debuglog( "ImageManager " + mTag, "ImageManager setBanner SetBannerRow owari" );

			} catch (Exception e) {

				// Any exception is only logged, leaving the layout in whatever state it had
				// reached.
				Functions.debuglog( "ImageManager " + mTag, "ImageManager setBanner SetBannerRow Exception" );

			}


		}
	}


}
