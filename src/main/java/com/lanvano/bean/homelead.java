/*
 * Serializable group of four Goods lists, newtop, qualitytop, saletop and discount, each null
 * until set and returned by reference from its getter.
 */
package com.lanvano.bean;

import java.io.Serializable;
import java.util.List;

public class homelead implements Serializable{
	/**
	 * None of the four lists is created here, so callers must check each one for null.
	 */
	private List<Goods> newtop;
	private List<Goods> qualitytop;
	private List<Goods> saletop;
	private List<Goods> discount;
	public List<Goods> getNewtop() {
		return newtop;
	}
	public void setNewtop(List<Goods> newtop) {
		this.newtop = newtop;
	}
	public List<Goods> getQualitytop() {
		return qualitytop;
	}
	public void setQualitytop(List<Goods> qualitytop) {
		this.qualitytop = qualitytop;
	}
	public List<Goods> getSaletop() {
		return saletop;
	}
	public void setSaletop(List<Goods> saletop) {
		this.saletop = saletop;
	}
	public List<Goods> getDiscount() {
		return discount;
	}
	public void setDiscount(List<Goods> discount) {
		this.discount = discount;
	}
}
