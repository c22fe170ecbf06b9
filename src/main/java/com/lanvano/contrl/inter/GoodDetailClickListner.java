/*
 * Two no-argument callbacks for showing a cart popup or opening comments.
 */
package com.lanvano.contrl.inter;

public interface GoodDetailClickListner {
	public void ShowCartPop();
	public void Comment();
}
