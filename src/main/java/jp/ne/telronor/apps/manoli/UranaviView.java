/*
 * Shows a list of menu items fetched from the network, grouped into category sections. In
 * onCreate, when a connection exists, a background thread asks APIUranaviClient for data, and the
 * result comes back to handlerJson on the activity's thread. The handler parses it into
 * mJsonValue, then setLayout builds the rows and records each row's icon view with its picture
 * URL. getIcon then downloads any pictures missing from the shared MainView.pictureManager cache
 * on another thread and posts SetBmp runnables to mHandler to show them. onDestroy clears
 * mPictureThread so no further downloads start.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class UranaviView extends Activity {

	private Context mContext;

	private ArrayList<UranaviMenu> mUranaviMenuList = null;

	/**
	 * Nested as category key, then item index string ("0", "1", ...), then field name, then value.
	 */
	private Map<String, Map<String, Map<String, String>>> mJsonValue = null;
	private Handler mHandler = new Handler();

	/**
	 * Filled by setLayout before getIcon reads it, so every row's icon view is known when
	 * downloads begin.
	 */
	private HashMap<ImageView, String> mIconViewList = null;
	/**
	 * True while the download loop runs; clearing it makes the loop stop before its next download.
	 */
	private boolean mPictureThread = false;

	private ProgressBar mProgressBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.uranavi);

		mContext = this;

		UranaviUtils.saveNewBadge(mContext, "0");

		mProgressBar = (ProgressBar)findViewById(R.id.progressbar);

		mUranaviMenuList = new ArrayList<UranaviMenu>();
		mIconViewList = new HashMap<ImageView, String>();

		if (Functions.isConnected(mContext.getApplicationContext())) {

			// The fetch runs off the activity's thread, and its result arrives through
			// handlerJson.
			Thread trd = new Thread() {
				@Override
				public void run() {
					APIUranaviClient uranaviClient = new APIUranaviClient(mContext);
					uranaviClient.getData(handlerJson);
				}
			};
			trd.start();

		} else {
			Functions.alertDialog(mContext, getString(R.string.error_msg_connect), null);
			// Without a connection no result will arrive, so the progress bar is hidden here
			// instead.
			mProgressBar.setVisibility(View.GONE);
		}

		BannerManager banner = new BannerManager(mContext, mHandler, (LinearLayout)findViewById(R.id.banner_top));
		banner.setBanner(Global.BANNER_TAG_URANAVI_TOP);

	}

	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs there
	 * and may touch views; the response text is read from the "RESPONSE" key of the message data.
	 */
	private final Handler handlerJson = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			//UI START

			String responeMsg = msg.getData().getString("RESPONSE");
			Functions.debuglog("UranaviView", "Uranavi JSON:" + responeMsg);

			try {

				// setLayout must run before getIcon because it fills the lists getIcon walks;
				// finally hides the progress bar on both the success and JSONException paths.
				mJsonValue = UranaiAPI.convertFromMenuJsonOsusume(responeMsg);
				setLayout();
				getIcon();

			} catch (JSONException e) {
				Functions.alertDialog(mContext, getString(R.string.error_msg_data), null);

				return;
			} finally  {
				mProgressBar.setVisibility(View.GONE);
			}

			// UI END

		}

	};

	private void getIcon() {
		mPictureThread = true;

		Thread trd = new Thread() {
			@Override
			public void run() {
				for (UranaviMenu uranaviMenu: mUranaviMenuList) {

					// Only pictures missing from the cache are downloaded, but cached ones still
					// reach their views through the loop below.
					if (MainView.pictureManager.getPicture(uranaviMenu.getPicture()) == null) {
						// Checked only before a download, so cancelling takes effect between
						// pictures.
						if (!mPictureThread) {
							break;
						}

						URL url_image = null;
						InputStream is = null;
						Bitmap bmpImage;

						try {
							url_image = new URL(uranaviMenu.getPicture());
						} catch (MalformedURLException e) {
						}
						if (url_image != null) {
							try {
								is = url_image.openStream();
							} catch (IOException e) {
							}
						}
						// is stays null when the URL is malformed or cannot be opened; whatever
						// decodeStream returns is passed to addPicture.
						bmpImage = BitmapFactory.decodeStream(is);
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}

						MainView.pictureManager.addPicture(uranaviMenu.getPicture(), bmpImage);

					}

					// Every icon view whose URL matches this item gets a SetBmp, so rows sharing
					// one picture are filled from a single download.
					for (Iterator <ImageView>i = mIconViewList.keySet().iterator(); i.hasNext();) {
						ImageView iv = i.next();
						if (null != iv && uranaviMenu.getPicture().equals(mIconViewList.get(iv))) {
							@SuppressWarnings("unused")
							Bitmap bitmap = MainView.pictureManager.getPicture(mIconViewList.get(iv));
							SetBmp setBmp = new SetBmp(iv, uranaviMenu);
							// Posted to mHandler so the ImageView is changed on the activity's
							// thread.
							mHandler.post(setBmp);
						}
					}
				}
				mPictureThread = false;
			}
		};
		trd.start();
	}

	private void setLayout() {
		LinearLayout mUranaviArea = (LinearLayout) findViewById(R.id.uranavi_area);
		// Any exception ends the build silently, keeping the sections already added.
		try {

			Object[] categoryKeys = mJsonValue.keySet().toArray();
			// Sorted keys decide section order; the "control" key is skipped as it holds no items.
			Arrays.sort(categoryKeys);
			for (int i = 0; i < categoryKeys.length; i++) {

				if (categoryKeys[i].equals("control")) {
					continue;
				}

				View cv = UranaviLayoutUtils.getSheetRowView(mContext, getCategoryName(categoryKeys[i].toString()) );

				LinearLayout cl = (LinearLayout) cv.findViewById(R.id.category_area);
				// Items are read by index strings "0" to n-1, so a gap gives null and throws,
				// ending the build.
				Object[] itemKeys = mJsonValue.get(categoryKeys[i]).keySet().toArray();
				for (int l = 0; l < itemKeys.length; l++) {
					UranaviMenu uranaviMenu = new UranaviMenu();

					uranaviMenu.setAppID(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("APPID"));
					if (mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("MENUID") != null && mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("MENUID").length() > 0) {
						uranaviMenu.setMenuID(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("MENUID"));
					}
					uranaviMenu.setPicture(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("PICTURE"));
					uranaviMenu.setText1(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("TEXT1"));
					uranaviMenu.setText2(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("TEXT2"));

					// A missing, empty or non-numeric NEW value becomes 0.
					String s = mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("NEW");
					if (s != null && s.length() != 0) {

						try {
							uranaviMenu.setNewFlg(Integer.parseInt(s));
						} catch (NumberFormatException e) {
							uranaviMenu.setNewFlg(0);
						}

					} else {
						uranaviMenu.setNewFlg(0);
					}

					// Added before the layout check, so an item with an unknown LAYOUT still has
					// its picture downloaded but shows no row.
					mUranaviMenuList.add(uranaviMenu);

					View v;
					// LAYOUT "1" or "2" picks the row template; any other value skips the row.
					if (mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("LAYOUT").equals("1") ) {
						v = UranaviLayoutUtils.getRowViewLayout1(mContext, uranaviMenu, 6);
					} else if (mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("LAYOUT").equals("2") ) {
						v = UranaviLayoutUtils.getRowViewLayout2(mContext, uranaviMenu, 6);
					} else {
						continue;
					}
					ImageView iconView = (ImageView)v.findViewById(R.id.app_icon);
					mIconViewList.put(iconView, uranaviMenu.getPicture());
					cl.addView(v);
				}
				mUranaviArea.addView(cv);
			}

		} catch (Exception e) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Lets the download loop stop before starting another picture.
		mPictureThread = false;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns the text after the first underscore, e.g. "01_Love" gives "Love"; with no underscore
	 * indexOf gives -1 and the whole string is returned.
	 */
	public String getCategoryName(String s) {
		int i = s.indexOf("_");
		return s.substring(i + 1);
	}


	/**
	 * Runs on the activity's thread and reads the bitmap from the cache by URL at run time, not
	 * when it is created.
	 */
	private class SetBmp implements Runnable {

		// UI Thread START
		private ImageView imageView;
		private String  pictureUrl;
		@SuppressWarnings("unused")
		private String id;

		public SetBmp(ImageView v, UranaviMenu um) {
			imageView = v;
			pictureUrl = um.getPicture();
		}

		@Override
		public void run() {
			try {
				// Any exception while setting the image is ignored.
				imageView.setImageBitmap(MainView.pictureManager.getPicture(pictureUrl));
			} catch (Exception e) {

			}

		}
		// UI Thread End

	}

}
