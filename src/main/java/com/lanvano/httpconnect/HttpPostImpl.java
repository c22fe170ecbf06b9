/*
 * Performs blocking POST requests and keeps the last result for getData. postData sends
 * URL-encoded UTF-8 form fields with the stored session cookie and 5-second timeouts. On a 200
 * response it copies any PHPSESSID cookie into AppContext so later requests in this package reuse
 * the session. The body becomes a String for ordinary URLs, or the unread InputStream for URLs
 * ending in .jpg or .png. Callers run postData before getData, which returns null if no result was
 * stored. getNetBitmap fetches and decodes an image on its own path.
 */
package com.lanvano.httpconnect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanvano.app.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * POST方式提交数据
 */
public class HttpPostImpl implements InetConnect {
	/**
	 * Holds the last result: a String body, an InputStream for image URLs, or null if the request
	 * threw before a result was stored.
	 */
	private Object json;
	private String url;
	private Context context;

	public void postData(String url, List<NameValuePair> pamarsList,
			Context context) {
		this.url = url;
		this.context = context;
		HttpEntity httpReqEntity = null;
		// A null or empty list sends a POST with no body.
		if (pamarsList != null && pamarsList.size() > 0) {
			try {
				httpReqEntity = new UrlEncodedFormEntity(pamarsList, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		HttpPost post = new HttpPost(url);
		if (AppContext.PHPSESSID != null) {
			post.setHeader("Cookie", "PHPSESSID=" + AppContext.PHPSESSID);
		}

		// 请求超时
		HttpParams httpParameters = new BasicHttpParams();
		// 5 * 1000 ms gives 5 seconds to connect; the read timeout below is also 5 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5 * 1000);
		// 读取超时
		HttpConnectionParams.setSoTimeout(httpParameters, 5 * 1000);

		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			if (httpReqEntity != null) {
				post.setEntity(httpReqEntity);
			}
			HttpResponse reponse = client.execute(post);
			if (reponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = reponse.getEntity();
				// The cast holds because client is built as a DefaultHttpClient above, and since
				// the client is new, its store holds only cookies from this response.
				CookieStore mCookieStore = ((DefaultHttpClient) client)
						.getCookieStore();
				List<Cookie> cl = mCookieStore.getCookies();

				for (int i = 0; i < cl.size(); i++) {
					// Only the first PHPSESSID cookie is kept, both in memory and through
					// AppContext.setSession.
					if ("PHPSESSID".equals(cl.get(i).getName())) {
						Log.e("phpsession", "");
						AppContext.PHPSESSID = cl.get(i).getValue();
						AppContext.setSession(cl.get(i).getValue(), context);

						break;
					}
				}
			}

			// The body is read whatever the status code, so a non-200 response body is still
			// returned as the result.
			InputStream in = reponse.getEntity().getContent();
			// For image URLs the stream is handed over unread and unclosed, so whoever calls
			// getData must read and close it.
			if (url.endsWith(".jpg") | url.endsWith(".png")) {
				if (url.endsWith(".png")) {

				}
				json = in;
			} else {

				StringBuffer sbContent = new StringBuffer();
				if (in != null) {
					while (true) {
						int iChar = in.read();
						if (iChar == -1)
							break;
						sbContent.append((char) iChar);
					}
					// 对中文乱码进行解码
					json = new String(sbContent.toString().getBytes(
							"iso-8859-1"), "UTF-8");
					in.close();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			// On an I/O failure json keeps its earlier value, which is null for a fresh instance.
			e.printStackTrace();
		}

	}

	public Object getData() {

		return json;
	}

	/**
	 * Sends a bodiless POST without the session cookie. It returns null when the URL does not end
	 * in .jpg or .png, when the request throws, or when BitmapFactory cannot decode the stream.
	 */
	public Bitmap getNetBitmap(String url) {
		Bitmap bitmap = null;
		this.url = url;
		int i = 0;
		HttpEntity httpReqEntity = null;

		HttpPost post = new HttpPost(url);

		// 请求超时
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5 * 1000);
		// 读取超时
		HttpConnectionParams.setSoTimeout(httpParameters, 5 * 1000);

		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			if (i != 0) {
				post.setEntity(httpReqEntity);
			}

			HttpResponse reponse = client.execute(post);
			InputStream in = reponse.getEntity().getContent();
			if (url.endsWith(".jpg") | url.endsWith(".png")) {
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
