/*
 * Row callbacks that take the list position, for deleting an entry or adding it to the cart.
 */
package com.lanvano.contrl.inter;

public interface CollectClickListner {
	public void delect(int position);
	public void addCart(int position);
}
