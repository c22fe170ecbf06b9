package com.lanvano.contrl.inter;

import com.lanvano.bean.SwipeMenu;

/**
 * Creator of specified menu.
 * 
 */
public interface SwipeMenuCreator {

    /**
     * create menu by menuItem.
     * 
     * @param menu
     */
	public void create(SwipeMenu menu);

}
