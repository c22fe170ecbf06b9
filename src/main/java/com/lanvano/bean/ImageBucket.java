/*
 * Public-field holder of a name, an ImageItem list and a count that starts at 0; nothing here
 * keeps the count equal to the list size.
 */
package com.lanvano.bean;

import java.util.List;

/**
 * 媒体库Bean对象
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
