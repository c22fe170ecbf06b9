/*
 * Uploads the text fields and the selected images of one cart item as a multipart POST in the
 * background, then hands the response text to a handler. doInBackground takes its inputs from a
 * positional params array and finds the item in ToCommentActivity.goodlist by index. It sends the
 * shared session cookie and stores the UTF-8 body in json, but only on status 200. onPostExecute
 * wraps json in a Message, so the handler receives a null obj when the request failed or returned
 * another status.
 */
package com.lanvano.httpconnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lanvano.app.AppContext;
import com.lanvano.bean.cart_bean;
import com.lanvano.view.activity.ToCommentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommentImageUpdataAsyn extends AsyncTask<Object, Object, Object> {
	private ProgressDialog progressDialog;
	private String activityId,json;
	private Context context;
	private List<NameValuePair> pamarsList;
	private String targetUrl;
	private Handler photo_handler;
	private cart_bean cart;
	private int gposition=0;
	
	public CommentImageUpdataAsyn() {

	}

	@Override
	protected Object doInBackground(Object... params) {
		// params must be ordered as 0 Context, 1 list of pairs, 2 Integer position, 3 Handler, 4
		// String URL; any other type at a slot throws ClassCastException.
		context = (Context) params[0];// 上下文
		pamarsList = (List<NameValuePair>) params[1];// 参数集合
		photo_handler = (Handler) params[3];// 处理者
		gposition=(Integer) params[2];
		// The item is read when the task runs, not when it is created, so goodlist must still hold
		// it at this index; an index out of range throws.
		cart= ToCommentActivity.goodlist.get(gposition);
		targetUrl = (String) params[4];// 链接
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(targetUrl);
			// Reuses the session id that HttpPostImpl stores after a successful request, so the
			// upload belongs to the same server session.
			if (AppContext.PHPSESSID != null) {
				httppost.setHeader("Cookie", "PHPSESSID=" + AppContext.PHPSESSID);
			}
			MultipartEntity reqEntity = new MultipartEntity();
			// Each pair becomes a UTF-8 text part named after the pair's name; an empty list adds
			// no text parts.
			for (int i = 0; i < pamarsList.size(); i++) {
				StringBody tokenBody = new StringBody(pamarsList.get(i)
						.getValue(), Charset.forName("UTF-8"));
				reqEntity
						.addPart(pamarsList.get(i).getName(), tokenBody);
			}
			if(cart.tempSelectBitmap!=null){
			for(int i=0;i<cart.tempSelectBitmap.size();i++){
				System.out.println("cart.tempselect:   "+cart.tempSelectBitmap.get(i).getImagePath());
				FileBody bin = new FileBody(
					new File(cart.tempSelectBitmap.get(i).getImagePath()));
				
				// Images are numbered from zero, e.g. two selected images become parts img_url[0]
				// and img_url[1].
				reqEntity.addPart("img_url["+i+"]", bin);
			 }
			}
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("url" + targetUrl);
			// Any other status leaves json null, so the handler gets msg.obj == null.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				InputStream input = resEntity.getContent();
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				// Bytes are collected before decoding, so a multi-byte UTF-8 character is never
				// split.
				while (true) {
					int b = input.read();
					if (b == -1)
						break;
					sb.write(b);
				}
				json = sb.toString("UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs on every path, including after an exception, to release the client's
				// connections.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {

			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Message msg=new Message();
		msg.obj=json;
		// Called on the UI thread and invoked directly instead of being queued, so msg.what stays
		// 0 and the handler cannot tell success from failure by what.
		photo_handler.handleMessage(msg);
		
	}

}
