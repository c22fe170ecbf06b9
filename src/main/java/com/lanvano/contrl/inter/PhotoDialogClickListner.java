/*
 * Photo dialog callbacks; ReturnImageAdapter calls Photo and ToAlbum with the tapped add cell's
 * position.
 */
package com.lanvano.contrl.inter;

public interface PhotoDialogClickListner {

	void Photo(int position);
	void ToAlbum(int position);
	void ToGallery(int selectposition,int position);

}
