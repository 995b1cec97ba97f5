/*
 * Sends GET and UTF-8 form POST requests through Apache HttpClient and passes each response to the
 * ResponseHandler given to the constructor. performGet and performPost wrap the matching
 * ...Response methods, which never throw: any exception, whether from building the request or from
 * the network, becomes a 503 response made by error. execute applies the shared timeouts and the
 * extra headers, builds a new client for each request, buffers the body and closes the client.
 * getResponseHandlerInstance supplies the handler that reads the body and posts it to an Android
 * Handler.
 */
package jp.ne.telronor.apps.manoli;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP通信の実処理を行うクラス
 * JVMのプロキシ設定(http.proxyHost/http.proxyPort)に従う。
 */
public class HTTPRequestHelper {
	/**
	 * Milliseconds, used alike for connecting, for reading the socket and for waiting on the
	 * connection manager.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Built once and set on every request in execute, so all instances share these timeouts.
	 */
	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();

	/**
	 * May be null; handle then drops each response.
	 */
	private final ResponseHandler<String> responseHandler;

	public HTTPRequestHelper(ResponseHandler<String> responseHandler){
		this.responseHandler = responseHandler;
	}

	/**
	 * 受信した本文をRESPONSEとしてハンドラへ送るResponseHandlerを返す
	 * handlerがnullなら何も送らない
	 */
	public static ResponseHandler<String> getResponseHandlerInstance(final Handler handler){
		return new ResponseHandler<String>(){
			@Override
			public String handleResponse(HttpResponse response) throws IOException {
				HttpEntity entity = response.getEntity();
				// EntityUtils falls back to UTF-8 only when the response names no charset; with no
				// entity the body is made from the status line, for example "Error - HTTP/1.1 204
				// No Content".
				String body = (entity != null) ? EntityUtils.toString(entity, "UTF-8") : "Error - " + response.getStatusLine();
				if (handler != null){
					// Obtained from the handler so the message is addressed to it; sendMessage
					// delivers the RESPONSE string on that handler's own thread.
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("RESPONSE", body);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				return body;
			}
		};
	}

	public void performGet(String url, String user, String pass, Map<String, String> additionalHeaders){
		handle(performGetResponse(url, user, pass, additionalHeaders));
	}

	public void performPost(String contentType, String url, String user, String pass, Map<String, String> additionalHeaders, Map<String, String> params){
		handle(performPostResponse(contentType, url, user, pass, additionalHeaders, params));
	}

	public HttpResponse performGetResponse(String url, String user, String pass, Map<String, String> additionalHeaders){
		try {
			return execute(new HttpGet(url), additionalHeaders);
		} catch (Exception e) {
			return error(e);
		}
	}

	public HttpResponse performPostResponse(String contentType, String url, String user, String pass, Map<String, String> additionalHeaders, Map<String, String> params){
		try {
			HttpPost post = new HttpPost(url);
			// パラメータはUTF-8のフォーム形式で送る（nullは空文字）
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// A null params map throws here and comes back as the 503 error response, not as an
			// exception.
			for (Map.Entry<String, String> e : params.entrySet()){
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue()));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			// Replaces the form content type on the entity; the body stays URL-encoded either way.
			if (contentType != null) entity.setContentType(contentType);
			post.setEntity(entity);
			return execute(post, additionalHeaders);
		} catch (Exception e) {
			return error(e);
		}
	}

	private HttpResponse execute(HttpRequestBase request, Map<String, String> additionalHeaders) throws IOException {
		request.setConfig(CONFIG);
		if (additionalHeaders != null){
			for (Map.Entry<String, String> e : additionalHeaders.entrySet()){
				// setHeader replaces an existing header of the same name rather than adding a
				// second one.
				request.setHeader(e.getKey(), e.getValue());
			}
		}
		// プロキシはシステムプロパティに従う。SSL側のクラスはandroid.jarの旧版と衝突するため、httpだけを登録する
		CloseableHttpClient client = HttpClients.custom().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			HttpResponse response = client.execute(request);
			// The body is copied into memory before the finally block closes the client, so
			// callers can still read it afterwards.
			if (response.getEntity() != null) response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} finally {
			// A client and its connection manager live for one request only, so no connection is
			// reused between calls.
			client.close();
		}
	}

	/**
	 * 通信失敗時の応答（本文はJSONではない"Error - 理由"）
	 */
	private HttpResponse error(Exception e){
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_SERVICE_UNAVAILABLE, "Error");
		// An exception without a message gives the body "Error - null".
		response.setEntity(new StringEntity("Error - " + e.getMessage(), ContentType.create("text/plain", "UTF-8")));
		return response;
	}

	/**
	 * Only IOException from the handler is caught and logged; a runtime exception reaches the
	 * caller of performGet or performPost.
	 */
	private void handle(HttpResponse response){
		if (responseHandler == null) return;
		try {
			responseHandler.handleResponse(response);
		} catch (IOException e) {
			Functions.debuglog("HTTPRequestHelper", "IOException:" + e.getMessage());
		}
	}
}
