/*
 * Same structure as HttpClient: URL, parameter and header fields plus an asynchronous
 * getData(Handler) and a synchronous getData(). Both paths add only ua_kind, app_ver and device_id
 * to the shared params map, and both log the URL before a POST. The synchronous path also builds a
 * response handler from its null Handler before sending.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * HTTPクライアントのユースケースクラス
 */
public class HttpClientResponse {
	protected Context mContext = null;
	protected HashMap<String, String> params = new HashMap<String, String>();
	protected HashMap<String, String> headers = new HashMap<String, String>();
	
	protected String url;
	protected String result;
	/**
	 * HTTPクライアントのコンストラクタ
	 * @param context
	 */
	public HttpClientResponse(Context context){
		mContext = context;
	}
	
	/**
	 * HTTPリクエストを実行する
	 * @param handler
	 */
	public void getData(Handler handler){
		performRequest(mContext, url, headers, params, handler);
	}
	
	/**
	 * This no-argument overload returns the response on the calling thread and blocks until it
	 * arrives. The Handler overload returns at once and delivers the result later.
	 */
	public HttpResponse getData(){
		return performRequestResponse(mContext, url, headers, params, null);
	}
	
	
	private void performRequest(Context context, String url, Map<String, String> headers, final Map<String, String> params, final Handler handler){
		final ResponseHandler<String> responseHandler = HTTPRequestHelper.getResponseHandlerInstance(handler);
		// The fields go into the params field itself, so they persist across calls and overwrite
		// caller values under the same keys.
		putParam("ua_kind","android");
		putParam("app_ver",AppConst.APP_VERSION );
		putParam("device_id",User.device_id);
		
										
		final String url_detail = url;
		
		// 別スレッドでHTTP接続を行い、結果はハンドラで受け取る
		new Thread(){
			@Override
			public void run(){
				HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
				if(params == null){
					helper.performGet(url_detail, null, null, headers);
				}else{
					// The URL is logged only on the POST branch.
					Functions.debuglog("", url_detail);
					helper.performPost(null, url_detail, null, null, headers, params);
				}
			}
		}.start();
	}
	private HttpResponse performRequestResponse(Context context, String url, Map<String, String> headers, final Map<String, String> params, final Handler handler){
		// The null Handler from getData() is passed through to HTTPRequestHelper here, whereas
		// HttpClient's synchronous path constructs the helper with null directly.
		final ResponseHandler<String> responseHandler = HTTPRequestHelper.getResponseHandlerInstance(handler);
		putParam("ua_kind","android");
		putParam("app_ver",AppConst.APP_VERSION );
		putParam("device_id",User.device_id);
		
		
		HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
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
	 * result changes only through setResult; no request writes it.
	 */
	public String getResult(){
		return result;
	}
	public void setResult(String result){
		this.result = result;
	}
}
