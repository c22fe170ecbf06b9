/*
 * Declares a generic POST that returns a list whose element type the caller picks, plus a method
 * that takes an image path and returns nothing.
 */
package com.lanvano.httpconnect;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public interface TbaManager {
	
	public <T extends Object> List<T> doPost(String url,List<NameValuePair> pamarsList,Context context);
	
	public void isImageFileExits(String imagePath);

}
