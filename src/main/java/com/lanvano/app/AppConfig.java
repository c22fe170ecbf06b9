/*
 * Holds app-wide login and settings state, partly in static fields and partly in one private
 * SharedPreferences file opened by the singleton accessor. getAppConfig must run before any
 * instance method, because every getter and setter reads the static sp it sets. Several flags are
 * one-shot: reading them also stores false, so only the first read after install returns true.
 */
package com.lanvano.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvano.bean.User;

/**
 * 程序配置类 用于保存全局信息
 * 
 */
public class AppConfig {
	
	private Context mContext;
	private static AppConfig appConfig;
	private static SharedPreferences sp;
	public static final String LOGIN_TYPE ="loginType";
	public static int LoginType =0;
	public static String LoginName ="";
	public static int num=5;
	public static User userinfo =new User();
	
	public String PUSHUSERID ="push_userid";
	public String PUSHCHANNELID ="push_channel_id";
	public static String PUSHENABLE ="push_enable";
	
	/**
	 * xml传参string
	 */
	private static final String APP_CONFIG = "config";

	
	public static AppConfig getAppConfig(Context context) {
		// The preferences are opened only on the first call, with that call's context; contexts
		// passed later are ignored.
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
			sp = appConfig.mContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
		}
		return appConfig;
	}
	
	
	/**
	 * 获取推送注册的用户id
	 */
	public String getPushUserId(){
		return sp.getString(PUSHUSERID, null);
	}
	/**
	 * 获取推送注册的channel id
	 */
	public String getPushChannleId(){
		return sp.getString(PUSHCHANNELID, null);
	}
	
	/**
	 * 保存开关消息推送服务
	 */
	public void saveSwitchMsg(boolean ischeck){
		sp.edit().putBoolean(PUSHENABLE, ischeck).commit();
	}
	/**
	 * 开关消息推送服务
	 * @return
	 */
	public boolean getSwitchMsg(){
		return sp.getBoolean(PUSHENABLE, true);
	}
	
	/**
	 * 判断是否是第一次进入应用 
	 * */
	public boolean getIsFirst(){
		boolean isfirst = sp.getBoolean("isFirst",true);
		// Writes only while the flag is still true, so it commits at most once; the first call
		// returns true and every later call returns false.
		if (isfirst) {
			sp.edit().putBoolean("isFirst", false).commit();
		}
		
		return isfirst;	
	}
	
	/**
	 * 是否需要提醒（只提醒一次）
	 * */
	public boolean isRemindMain(){
		boolean isRemind = sp.getBoolean("isRemindMain",true);
		// Writes false on every call, so the default true is returned only once.
		sp.edit().putBoolean("isRemindMain", false).commit();
		return isRemind;
	}
	/**
	 * 是否需要提醒（只提醒一次）
	 * */
	public boolean isRemindCinema(){
		boolean isRemind = sp.getBoolean("isRemindCinema",true);
		sp.edit().putBoolean("isRemindCinema", false).commit();
		return isRemind;
	}
	
	/**
	 * 第一次选择默认影院
	 * */
	public boolean isFirstSelDefCinema(){
		boolean isFirstSelDefCinema = sp.getBoolean("isSelDefCinema",true);
		sp.edit().putBoolean("isSelDefCinema", false).commit();
	
		return isFirstSelDefCinema;		
	}
	/**
	 * 是否显示默认影院提示（只显示一次）
	 * */
	public boolean isShowDefCinemaTip(){
		boolean isShowDefCinemaTip = sp.getBoolean("isShowDefCinema",true);
		sp.edit().putBoolean("isShowDefCinema", false).commit();
	
		return isShowDefCinemaTip;		
	}

	
	/*********************************登录信息**********************************/
	public void  setLoginType(int LoginType,String username,String pwd) {
		// Assigns the static LoginType, then saves type, name and password in three separate
		// commits that getLoginUser reads back.
		this.LoginType = LoginType;
		System.out.println("logintype:"+LoginType+"   name: "+username);
		sp.edit().putInt(LOGIN_TYPE, LoginType).commit();
		sp.edit().putString("username", username).commit();
		sp.edit().putString("userpwd", pwd).commit();		
	}
	public User getLoginUser() {
		// With nothing saved this yields type 0 and empty strings, which AppContext treats as not
		// logged in.
		return new User(sp.getInt(LOGIN_TYPE, 0),sp.getString("username", ""),sp.getString("userpwd",""));
	}
	
	public void SetShareValue(String key,String value){
		sp.edit().putString(key, value).commit();
	}
	public void SetShareBoolen(String key,Boolean is){
		sp.edit().putBoolean(key, is).commit();
	}
	public String GetShareValue(String key){
		return sp.getString(key, null);
	}
	
	
}
