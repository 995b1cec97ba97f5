/*
 * Fetches an ad banner in two background steps and shows it in the given LinearLayout. If the
 * device is online, setBanner starts a thread that requests the ad from APIADBannerClient, and the
 * reply arrives on handlerData. handlerData starts a second thread that parses the JSON, downloads
 * image_url as a bitmap and posts a SetBannerRow to the caller's handler, which swaps the row into
 * the layout. The link, ad app id, tag and icon flag are fields shared across these threads, so a
 * second request made before the first finishes overwrites them.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;

public class BannerManager {

	private Context mContext;
	private LinearLayout mLayout;
	private Handler mHandler;
	private String mResponeMsg;
	private String mLinkUrl;
	private String mAppID;
	private String mTag;
	private boolean mIconType = false;
	
		
	/**
	 * The constructor must run on a thread with a Looper, because handlerData is created during
	 * construction and binds to the current thread's Looper.
	 */
	public BannerManager(Context context,Handler handler ,LinearLayout layout ){
		mContext = context;
		mHandler = handler;
		mLayout = layout;
		Functions.debuglog("BannerManager","constractor" );
		Functions.debuglog("BannerManager "+mTag,"mLayout ID:" +mLayout.getId());
	}
	
	/**
	 * An広告表示
	 */
	public void setIconBanner(String tag){
		// Nothing here sets mIconType back to false, so after one icon banner every later
		// setBanner on this instance also uses the icon layout.
		mIconType = true;
		setBanner(tag);
	}
	
	/**
	 * An広告表示
	 */
	public void setBanner(final String tag){

		mTag = tag;
		Functions.debuglog("BannerManager "+mTag,"setBanner");
		// When offline, nothing is requested and the layout keeps its current content.
		if (Functions.isConnected(mContext.getApplicationContext())) {
			
			Thread thread = new Thread() {
			    @Override
			    public void run() {
					APIADBannerClient apiADBannerClient = new APIADBannerClient(mContext);
					apiADBannerClient.putParam("app_id",AppConst.APP_ID);
					apiADBannerClient.putParam("tag",tag);
					apiADBannerClient.getData(handlerData);
			    }
			};
			thread.start();
		}
	}
	
	private final Handler handlerData = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        // The response body is expected under the message's RESPONSE key.
	        String responeMsg = msg.getData().getString("RESPONSE");
			Functions.debuglog("BannerManager "+mTag,"getAD res:"+responeMsg);
			mResponeMsg = responeMsg;
			try{
				// Parsing and the image download run on another thread so that network work stays
				// off the handler's thread.
				Thread thread = new Thread() {
				    @Override
				    public void run() {
				    	Map<String,String> jsonValue = null ;
				    	try
				    	{
				    		jsonValue = UranaiAPI.convertFromADBannerJson(mResponeMsg);
				    		mLinkUrl = jsonValue.get("link_url");
				    		mAppID = jsonValue.get("ad_app_id");
				    	}
				    	catch (JSONException e){}
				   	
						//広告バナー設定
						Functions.debuglog("BannerManager "+mTag,"setBanner run");
						// If parsing threw JSONException, jsonValue is still null, so the next get
						// throws NullPointerException, which is caught below, and no banner is
						// shown.
						try{
							//画像取得
							if(jsonValue.get("image_url")==null){
								// With no image URL the banner is skipped and the layout is left
								// unchanged.
								return;
							}
							URL url = new URL(jsonValue.get("image_url"));
							try (InputStream is = url.openStream())
							{
								Bitmap bmp = BitmapFactory.decodeStream(is);
								
						    	//バナーの表示
						        SetBannerRow setBannerRow = new SetBannerRow(mLayout,bmp);
						        // Views may only be changed on the thread that owns them, so the
						        // row is built through mHandler rather than on this thread.
						        mHandler.post(setBannerRow);
			    			}catch(IOException e){
								Functions.debuglog("BannerManager "+mTag,"IOException");
							}
							}
					    	catch (NullPointerException e){
								Functions.debuglog("BannerManager "+mTag,"NullPointerException");
					    	}catch (MalformedURLException e){
								Functions.debuglog("BannerManager "+mTag,"MalformedURLException");
					    	}
				    	}
				};
				thread.start();
			} catch(Exception e){
				Functions.debuglog("BannerManager "+mTag,"Exception");
	    	}
	    }
	};
	
	private class SetBannerRow implements Runnable {  
		private LinearLayout banner_area = null ;
		private Bitmap bmp = null ;
		
		public SetBannerRow(LinearLayout layout,Bitmap bitmap){
			this.banner_area = layout;
			this.bmp = bitmap;
			Functions.debuglog("BannerManager "+mTag,"setBanner SetBannerRow constractor");
		}
	    public void run(){  
	    	try{
		    	View row;
		    	// Both layouts get the same image. mAppID is passed as the package name that
		    	// Functions.startApp receives on a click.
		    	if(mIconType){
		    		row = BannerLayoutUtils.getIconRow(mContext, mAppID,mLinkUrl,mTag);	
		    	}else{
		    		Functions.debuglog("BannerManager getRow:", "mToAppID:" +mLinkUrl );
		    		row = BannerLayoutUtils.getRow(mContext, mAppID,mLinkUrl, mTag);
		    	}
		    	//ここでImageのIDではなくRowのIDを指定すればImage自体をボタンにできる
				ImageView img = (ImageView) row.findViewById(R.id.image_banner);
		    	img.setImageBitmap(bmp);
		    	
				// This replaces whatever the layout held, so repeated banners do not stack.
				banner_area.removeAllViews();
		    	banner_area.addView(row);
				banner_area.invalidate();
				Functions.debuglog("BannerManager "+mTag,"setBanner SetBannerRow owari");
	    	}catch (Exception e){
				Functions.debuglog("BannerManager "+mTag,"setBanner SetBannerRow Exception");
	    	}
	    }  
	}

}
