// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which no registry serves.
// No messages are pushed; the on/off switch is remembered in SharedPreferences (default on).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {
	private static PushAgent instance;
	private SharedPreferences sp;

	private PushAgent(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void onAppStart() {
	}

	/**
	 * Only the flag is stored; Umeng's agent also registers the device for pushes.
	 */
	public void enable() {
		sp.edit().putBoolean("enabled", true).commit();
	}

	public void disable() {
		sp.edit().putBoolean("enabled", false).commit();
	}

	public boolean isEnabled() {
		return sp.getBoolean("enabled", true);
	}
}
