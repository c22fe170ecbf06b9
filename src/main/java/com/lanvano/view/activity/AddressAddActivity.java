/*
 * Screen for creating a new delivery address or editing an existing one, chosen by the "inType"
 * extra: 0 starts an empty AddressInfo, 1 loads the passed one and prefills the form. Tapping the
 * region row opens a WheelCityDialog, and its choice comes back through select(). Tapping save
 * validates the fields in CheckAddress and posts them on a background RequestJsonThread. The reply
 * reaches addHandler or changeHandler on the UI thread. These copy the member fields captured
 * during validation into addInfo and return it to the caller with result code 3 (added) or 4
 * (edited, plus its list position).
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.AddressInfo;
import com.lanvano.bean.cityName;
import com.lanvano.contrl.inter.LocationClick;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.WheelCityDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：添加/修改地址界面
 * 
 */
public class AddressAddActivity extends BaseTitleActivity implements
		View.OnClickListener,LocationClick {
	private TextView tvlocation;
	private EditText etname, etphone, etaddress;
	private LinearLayout llsave;
	private RelativeLayout rllocation;
	private WheelCityDialog Locationdialog;
	/**
	 * Province, city and district picked by the user. They stay null until select() or
	 * onActivityResult sets them, so in edit mode they can still be null when saving.
	 */
	private cityName cnCinty, cnLoc, cnProvince;
	/**
	 * Form values captured by CheckAddress at save time. The response handlers read these fields,
	 * not the views, so they must be set before the request starts.
	 */
	private String name, phone, address, email, location;
	/**
	 * 0 means create and 1 means edit; it is read from the launching intent, and CheckAddress uses
	 * it to pick the request.
	 */
	private int inType = 0;
	private int position = 0;// 被修改地址在列表中的位置
	private AddressInfo addInfo;

	/**
	 * Handles the edit reply. Every message dismisses the loading dialog, but only what == 1
	 * counts as success. On success the edited fields are written into addInfo and returned with
	 * result code 4 and the original position, so the list can replace that row.
	 */
	private Handler changeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(AddressAddActivity.this, "修改成功", Toast.LENGTH_LONG)
						.show();
				addInfo.setAddress(address);
				addInfo.setEmail(email);
				addInfo.setLocation(location);
				addInfo.setConsignee(name);
				addInfo.setTel(phone);
			    // A region object is null when the user kept the prefilled region, so in that case
			    // the old province, city or district in addInfo is kept.
			    if(cnProvince!=null)
				addInfo.setProvince(cnProvince.getRegion_name());
			   if(cnCinty!=null){
				addInfo.setCity(cnCinty.getRegion_name());
			   }
			   if(cnLoc!=null){
				addInfo.setDistrict(cnLoc.getRegion_name());
			   }
				Intent intent = new Intent();
				intent.putExtra("addinfo", addInfo);
				intent.putExtra("position", position);
				setResult(4, intent);
				finish();
			}
		}
	};
	/**
	 * Handles the add reply. msg.obj is the server's JSON object, and its "id" becomes the new
	 * address_id. A JSONException leaves the screen open with no message; success returns addInfo
	 * with result code 3.
	 */
	private Handler addHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadDialog.dismiss();
			if (msg.what == 1) {
				String result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(result);
					String id = obj.optString("id");
					Toast.makeText(AddressAddActivity.this, "添加成功",
							Toast.LENGTH_LONG).show();
					addInfo.setAddress(address);
					addInfo.setEmail(email);
					addInfo.setLocation(location);
					addInfo.setConsignee(name);
					addInfo.setTel(phone);
					addInfo.setProvince(cnProvince.getRegion_name());
					addInfo.setCity(cnCinty.getRegion_name());
					addInfo.setDistrict(cnLoc.getRegion_name());
					addInfo.setAddress_id(id);
					Intent intent = new Intent();
					intent.putExtra("addinfo", addInfo);
					setResult(3, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressadd);
		initBar();
		initView();
		initViewArr();
		initListner();
		PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	public void onResume() {  
	    super.onResume();  
	    //MobclickAgent.onPageStart与onPageEnd配对使用，用于统计此界面
	    MobclickAgent.onPageStart("添加/修改地址页面");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    //MobclickAgent.onPageEnd与onPageStart配对使用，用于统计此界面
	    MobclickAgent.onPageEnd("添加/修改地址页面");
	    MobclickAgent.onPause(this);
	}

	/**
	 * Sets the title and addInfo from the intent. In edit mode addInfo must arrive as the
	 * serializable "addInfo" extra, and "position" defaults to 0.
	 */
	private void initViewArr() {
		inType = getIntent().getIntExtra("inType", 0);
		if (inType == 1) {
			tvtitle.setText("收货地址");
			addInfo = (AddressInfo) getIntent().getSerializableExtra("addInfo");
			position = getIntent().getIntExtra("position", 0);
			setOldInfo();
		} else {
			tvtitle.setText("新建收货地址");
			addInfo = new AddressInfo();
		}

	}

	/**
	 * Prefills the form and writes the joined province, city and district into the region label,
	 * so validation passes without picking a region again.
	 */
	private void setOldInfo() {
		etname.setText(addInfo.getConsignee());
		etphone.setText(addInfo.getTel());
		etaddress.setText(addInfo.getAddress());
		tvlocation.setText(addInfo.getProvince() + addInfo.getCity()
				+ addInfo.getDistrict());
	}

	private void initView() {
		tvlocation = (TextView) findViewById(R.id.tvlocation);
		rllocation = (RelativeLayout) findViewById(R.id.rllocation);
		etname = (EditText) findViewById(R.id.etname);
		etphone = (EditText) findViewById(R.id.etphone);
		etaddress = (EditText) findViewById(R.id.etaddress);
		llsave = (LinearLayout) findViewById(R.id.llsave);

	}

	private void initListner() {
		rllocation.setOnClickListener(this);
		llsave.setOnClickListener(this);
	}

	/**
	 * The region dialog is created on the first tap and reused on later taps; this activity is its
	 * LocationClick listener.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rllocation:
			if (Locationdialog == null) {
				Locationdialog = new WheelCityDialog(AddressAddActivity.this,
						R.style.setting_dialog_style,this);
			}
			Locationdialog.show();
			
			break;
		case R.id.llsave:
			CheckAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the fields in the order name, phone, address, email, region, and stops at the first
	 * empty one with a single toast. For example, with a name but no phone only "请输入手机号码" appears
	 * and nothing is sent.
	 */
	private void CheckAddress() {
		name = etname.getText().toString();
		phone = etphone.getText().toString();
		address = etaddress.getText().toString();
		email = etaddress.getText().toString();
		location = tvlocation.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(address)) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(email)) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(location)) {
			Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();
		} else {
			// Create mode posts a new address; any other inType edits the existing one.
			if (inType == 0) {
				AddAddress();
			} else {
				chageAddress();
			}
		}
	}

	/**
	 * Accepts a region chosen on a screen launched with request code 2 that answers with result
	 * code 2 and the extras province, city and loc.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == 2) {
			cnProvince = (cityName) data.getSerializableExtra("province");
			cnCinty = (cityName) data.getSerializableExtra("city");
			cnLoc = (cityName) data.getSerializableExtra("loc");
			tvlocation.setText(cnProvince.getRegion_name()
					+ cnCinty.getRegion_name() + cnLoc.getRegion_name());
		}
	}

	/**
	 * Sends the new address through the inherited, shared pamarsList, which is cleared first so
	 * earlier parameters are not resent. Country is fixed to "1" and region ids are sent as
	 * strings.
	 */
	public void AddAddress() {
		loadDialog.show();
		pamarsList.clear();
		pamarsList.add(new BasicNameValuePair("consignee", name));
		pamarsList.add(new BasicNameValuePair("country", "1"));
		pamarsList.add(new BasicNameValuePair("province", cnProvince
				.getRegion_id() + ""));
		pamarsList.add(new BasicNameValuePair("city", cnCinty.getRegion_id()
				+ ""));
		pamarsList.add(new BasicNameValuePair("district", cnLoc.getRegion_id()
				+ ""));
		pamarsList.add(new BasicNameValuePair("address", address));
		pamarsList.add(new BasicNameValuePair("tel", phone));
		Thread thread = new Thread(new RequestJsonThread(
				AddressAddActivity.this,
				"https://www.shop.example/api/phone/order/add_consignee.php", addHandler,
				pamarsList));
		thread.start();
	}

	/**
	 * Sends the edit keyed by addInfo's address_id. A region not picked during this session goes
	 * out as an empty string.
	 */
	public void chageAddress() {
		loadDialog.show();
		pamarsList.clear();
		System.out.println("addInfoddddddd:"+addInfo.getAddress_id());
		System.out.println("addinfo:addid:"+addInfo.getAddress_id());
		pamarsList.add(new BasicNameValuePair("address_id", addInfo
				.getAddress_id()));
		pamarsList.add(new BasicNameValuePair("consignee", name));
		pamarsList.add(new BasicNameValuePair("country", "1"));
		pamarsList.add(new BasicNameValuePair("province", cnProvince==null?"":cnProvince
				.getRegion_id() + ""));
		pamarsList.add(new BasicNameValuePair("city", cnCinty==null?"":cnCinty.getRegion_id()
				+ ""));
		pamarsList.add(new BasicNameValuePair("district", cnLoc==null?"":cnLoc.getRegion_id()
				+ ""));
		pamarsList.add(new BasicNameValuePair("address", address));
		pamarsList.add(new BasicNameValuePair("tel", phone));
		Thread thread = new Thread(new RequestJsonThread(
				AddressAddActivity.this,
				"https://www.shop.example/api/phone/user/edit_consignee.php", changeHandler,
				pamarsList));
		thread.start();
	}

/* (non-Javadoc)
 * @see com.lanvano.contrl.inter.LocationClick#select()
 */
@Override
public void select() {
	// Called by WheelCityDialog when the user confirms. It copies the dialog's three public
	// selections and shows their names concatenated with no separator.
	cnProvince = Locationdialog.cnProvince;
	cnCinty = Locationdialog.cnCinty;
	cnLoc = Locationdialog.cnLoc;
	tvlocation.setText(cnProvince.getRegion_name() + cnCinty.getRegion_name()
			+ cnLoc.getRegion_name());
}
}
