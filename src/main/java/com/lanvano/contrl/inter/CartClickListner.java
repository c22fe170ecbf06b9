/*
 * Cart row callbacks that take the row position, plus setChange with none.
 */
package com.lanvano.contrl.inter;

public interface CartClickListner {

	public void SetArr(int position);
	public void Add(int position);
	public void Reduce(int position);
	public void Delect(int position);
	public void setChange();
}
