/*
 * Order row callbacks, each given the row position, for cancel, confirm, return and comment.
 */
package com.lanvano.contrl.inter;

public interface OrderClickListner {
	public void Cancle(int position);
	public void Sure(int position );
	public void ToReturn(int position);
	public void ToComment(int position);
}
