/*
 * Builds a request from a URL plus parameter and header maps and sends it through
 * HTTPRequestHelper. getData runs it on a new thread and delivers the outcome through a response
 * handler built from the caller's Handler. getDataResponse runs it on the calling thread and
 * returns the HttpResponse. Callers set the URL and parameters first. Both paths add fixed client
 * fields to the same params map, so those fields stay there for later calls.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * HTTPクライアントのユースケースクラス
 */
public class HttpClient {
	protected Context mContext = null;
	protected HashMap<String, String> params = new HashMap<String, String>();
	protected HashMap<String, String> headers = new HashMap<String, String>();
	
	protected String url;
	protected String extra;
	protected String result;
	/**
	 * HTTPクライアントのコンストラクタ
	 * @param context
	 */
	public HttpClient(Context context){
		mContext = context;
	}
	
	/**
	 * HTTPリクエストを実行する
	 * @param handler
	 */
	public void getData(Handler handler){
		// The fields are also passed as arguments, but putParam writes to the params field, which
		// is the same map object, so the added client fields reach the request.
		performRequest(mContext, url, headers, params, handler);
	}
	
	public HttpResponse getDataResponse(){
		return performRequestResponse(mContext, url, headers, params, null);
	}
	
	
	private void performRequest(Context context, String url, Map<String, String> headers, final Map<String, String> params, final Handler handler){
		final ResponseHandler<String> responseHandler = HTTPRequestHelper.getResponseHandlerInstance(handler);
		// HashMap.put replaces existing entries, so a caller-supplied value under any of these six
		// keys is overwritten.
		putParam("ua_kind","android");
		putParam("app_ver",AppConst.APP_VERSION );
		putParam("device_id",User.device_id);
		putParam("app_id", "jp.ne.telronor.apps.manoli");
		
		// Android ver/model の基礎情報を送るためのパラメータ
		putParam( "sdk_ver", Integer.toString(Build.VERSION.SDK_INT) );
		putParam( "dvc_model", Build.MODEL );
										
		final String url_detail = url;
		
		// 別スレッドでHTTP接続を行い、結果はハンドラで受け取る
		new Thread(){
			@Override
			public void run(){
				HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
				// From getData, params is the map created with the object, so the POST branch runs
				// unless that field has been set to null.
				if(params == null){
					helper.performGet(url_detail, null, null, headers);
				}else{
					helper.performPost(null, url_detail, null, null, headers, params);
				}
			}
		}.start();
	}
	/**
	 * Unlike performRequest, this adds only three client fields (no app_id, sdk_ver or dvc_model)
	 * and blocks the calling thread until the helper returns, so it must not be called on the main
	 * thread.
	 */
	private HttpResponse performRequestResponse(Context context, String url, Map<String, String> headers, final Map<String, String> params, final Handler handler){
		putParam("ua_kind","android");
		putParam("app_ver",AppConst.APP_VERSION );
		putParam("device_id",User.device_id);
		
		
		HTTPRequestHelper helper = new HTTPRequestHelper(null);
		if(params == null){
			return helper.performGetResponse(url, null, null, headers);
		}else{
			Functions.debuglog("", url);
			return helper.performPostResponse(null, url, null, null, headers, params);
		}
		
	}
	
	/**
	 * パラメータの追加
	 * @param key
	 * @param value
	 */
	public void putParam(String key, String value){
		params.put(key, value);
	}
	
	/**
	 * パラメータの取得
	 * @param key
	 * @return
	 */
	public String getParam(String key){
		return params.get(key);
	}
	
	public HashMap<String,String> getParams(){
		// Returns the live map, so changes made through it alter the next request.
		return params;
	}
	/**
	 * パラメータの取り外し
	 * @param key
	 */
	public void removeParam(String key){
		params.remove(key);
	}
	
	/**
	 * Urlの取得
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Urlのセット
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * No request method here stores into result; only setResult does.
	 */
	public String getResult(){
		return result;
	}
	public void setResult(String result){
		this.result = result;
	}
}
