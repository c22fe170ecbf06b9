/*
 * Application object that, at process start, restores the saved session id and login record from
 * AppConfig, logs the user back in over HTTP and registers with the WeChat SDK. The login request
 * runs on a RequestJsonThread, and its answer comes back to one of two Handlers. These copy the
 * rank and points into the static AppConfig.userinfo and set AppConfig.LoginType. It also offers
 * helpers for caching Serializable objects in private files and for reading device, network, audio
 * and package information.
 */
package com.lanvano.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.lanvano.bean.User;
import com.lanvano.httpconnect.RequestJsonThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContext extends Application {
	private AppConfig config ;
	private IWXAPI api;
	//微信
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	//保持登录状态
	public static String PHPSESSID = null;

	//保存登录的信息
	private User user;
	
	
	//1,普通登录 2,qq登录 3,微信登录 4,微博登录
	private final int LOGIN_COMMEN =1;
	private final int LOGIN_QQ =2;
	private final int LOGIN_WECHAT =3;
	private final int LOGIN_WEIBO =4;

	

	
	//保登录信息 ajax（sessionid）
	public static void setSession(String mPHPSESSID,Context context) {
		AppConfig config = AppConfig.getAppConfig(context);
		config.SetShareValue("phpsession", mPHPSESSID);		
	}
	
	
	public void getSession() {	
		PHPSESSID =AppConfig.getAppConfig(this).GetShareValue("phpsession");
	}

	/**
	 * 保存
	 * @param ser
	 * @param file
	 * @return
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// The streams are closed in finally even after return true, and a close that fails on
			// a null stream is swallowed, so any write error just yields false.
			fos = this.openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	/**
	 * 读取
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file){
		// A missing cache file returns null without opening any stream.
		if(!isExistDataCache(file))
		  return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable)ois.readObject();
		} catch(FileNotFoundException e){
		} catch(Exception e){
			e.printStackTrace();
//			如果是版本 的变更导致实体改变 那么清除缓存
			if(e instanceof InvalidClassException){
				// Deleting the file makes the next call return null at the existence check instead
				// of failing again.
				File data = getFileStreamPath(file);
                data.delete();
			}
		}finally{
			try {
				// ois is still null when opening failed, so the NullPointerException here is
				// caught and ignored.
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	public String getUserDeviceId(){
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
	    return telephonyManager.getDeviceId();
	}
	private boolean isExistDataCache(String cachefile){
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
            exist = true;
		return exist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The order matters: config must exist before the saved user is read, and user must be set
		// before Login reads its type, or Login would throw.
		MobclickAgent.openActivityDurationTrack(false);
		config = AppConfig.getAppConfig(this);
		user = config.getLoginUser();
		// The saved session id is loaded into PHPSESSID before the login thread starts.
		getSession();
		Login();
		regToWx();
		System.out.println("userId:"+config.getPushUserId());
	}
	
	//注册到微信
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}
	
	private void Login(){
		System.out.println("user.getlogin_type:   "+user.getLogin_Type());
		 List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
		 // Type 0 is the default when nothing was saved, so no request is sent and LoginType is
		 // left as it is.
		 if(user.getLogin_Type() !=0){
			 if(user.getLogin_Type() ==LOGIN_COMMEN){
				 pamarsList.add(new BasicNameValuePair("username", user.getUsername()));
				 pamarsList.add(new BasicNameValuePair("password", user.getUserpwd()));
				 Thread thread = new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/login.php", loginHandler, pamarsList));
			     thread.start();
			     // LoginName is set as soon as the request starts, not when it succeeds.
			     AppConfig.LoginName =user.getUsername();
			 }
			 else {
				//根据保存的记录重新登录 
				 pamarsList.clear();
				 String loType ="";
				 switch (user.getLogin_Type()) {
				case LOGIN_QQ:
					loType ="qq";
					break;				
				case LOGIN_WECHAT:
					loType ="wechat";
					break;
				case LOGIN_WEIBO:
					loType ="weibo";
					break;
				}
				 pamarsList.add(new BasicNameValuePair("type", loType));
				 pamarsList.add(new BasicNameValuePair("openid", user.getUsername()));
				 pamarsList.add(new BasicNameValuePair("nickname", user.getUserpwd()));
				 Thread t =new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/oath_login.php", loginOthers, pamarsList));
				 t.start();
			 }
		 }		
	}

	
	/*
	 * 登录
	 */
	private Handler loginHandler = new Handler() {
		// This handler is created without a Looper argument while the Application is built, so it
		// runs on the main thread. A message with what == 1 carries the response text in obj; any
		// other value resets LoginType to 0.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if (obj != null) {
						String rank_name = obj.optString("rank_name");
						String pay_points = obj.optString("pay_points");
						AppConfig.userinfo.setRank_name(rank_name);
						AppConfig.userinfo.setPay_points(pay_points);
						// LoginType is copied from the saved record only after a reply with what
						// == 1 parses as JSON; a parse error leaves it unchanged.
						AppConfig.LoginType = user.getLogin_Type();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppConfig.LoginType =0;
			}
		}

	};
	
	/*
	 * 其他登录
	 */
	private Handler loginOthers = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if (obj != null) {
						String rank_name = obj.optString("rank_name");
						String pay_points = obj.optString("pay_points");
							AppConfig.userinfo.setRank_name(rank_name);
							AppConfig.userinfo.setPay_points(pay_points);
							// Unlike the plain login, the display name comes from the reply's
							// user_name rather than the stored record.
							String username =obj.optString("user_name");
							AppConfig.LoginName =username;
							AppConfig.LoginType = user.getLogin_Type();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				AppConfig.LoginType=0;
			}
		}

	};
	
	/**
	 * 获取当前设备设置信息
	 */
	public static String getDeviceInfo(Context c) {
		
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			// An empty id falls back first to the Wi-Fi MAC and then to ANDROID_ID. For example, a
			// device with no telephony id but a MAC gives that MAC for both fields.
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						c.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * 判断当前版本是否兼容目标版本的方法
	 *
	 * @param VersionCode 目标兼容的版本号
	 * @return boolean
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		// For example, with SDK_INT 19 and VersionCode 21 this returns false; equal values return
		// true.
		int currentVersion = Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}

	public boolean isAudioNormal() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Counts a network that is still connecting as available, not only a fully connected one.
		return ni != null	&& ni.isConnectedOrConnecting();
	}
	
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Never returns null: a lookup failure gives an empty PackageInfo whose fields are unset.
		if (info == null)
			info = new PackageInfo();
		return info;
	}
	public String getVersion() {
		String v ="";
		try {  
	        PackageManager manager = this.getPackageManager();  
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
	        v = info.versionName;
	    } catch (Exception e) {  
	        e.printStackTrace();  
	        // On failure the caller gets a fixed message string in place of a version name.
	        v="版本名称无法获取";
	    }
		return v;
	}
}
