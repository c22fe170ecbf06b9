/*
 * Contract for a blocking POST whose result is read afterward: postData sends the request, then
 * getData returns what that call stored.
 */
package com.lanvano.httpconnect;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public interface InetConnect {

	public void postData(String url, List<NameValuePair> pamarsList,
			Context context);

	public Object getData();

}
