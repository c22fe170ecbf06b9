/*
 * Single no-argument, no-result callback that implementers supply for city choice.
 */
package com.lanvano.contrl.inter;

public interface LocationClick {

		
		/**
		 * 选择城市
		 */
		void select();

}
