/*
 * Walks the user through three levels of regions read from the ecs_region table. The levels are
 * provinces (rows whose parent_id is 1), then the cities under the chosen province, then the
 * districts under the chosen city. The type field holds the level, and setCity loads the matching
 * list, highlights that level's tab and installs the listener for the next step. A pick at level 3
 * returns the three chosen cityName objects under "province", "city" and "loc" with result code 2.
 * Back steps up one level until the first.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvano.DataBase.DBManager;
import com.lanvano.R;
import com.lanvano.bean.cityName;
import com.lanvano.contrl.adapter.CityListdapter;

import java.util.ArrayList;

public class CityChooseActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private ArrayList<cityName> prolist = new ArrayList<cityName>();
	private ArrayList<cityName> citylist = new ArrayList<cityName>();
	private ArrayList<cityName> Loclist = new ArrayList<cityName>();
	private ListView listview;
	private CityListdapter adapter;
	private TextView tvpro;
	private TextView tvcity;
	/**
	 * Picks carried down the levels: cnProvince must be set before level 2 loads, and cnCinty
	 * before level 3.
	 */
	private cityName cnProvince;
	private cityName cnCinty;
	private cityName cnLoc;
	private TextView tvloc;
	/**
	 * Current level: 1 provinces, 2 cities, 3 districts. It changes only in the item click
	 * handlers and onBackPressed.
	 */
	private int type = 1;
	/**
	 * 数据库管理对象
	 */
	private DBManager dbm;
	/**
	 * 数据库对象
	 */
	private SQLiteDatabase db;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选择城市");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择城市");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citychoose);
		initBar();
		initView();
		initViewArr();
		AddListner();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		tvpro = (TextView) findViewById(R.id.tvpro);
		tvcity = (TextView) findViewById(R.id.tvcity);
		tvloc = (TextView) findViewById(R.id.tvloc);
	}

	private void initViewArr() {
		tvtitle.setText("选择地区");
		setCity();
	}

	private void AddListner() {
	}

	private void setCity() {
		// Each call builds a fresh adapter over the list just refilled, so nothing from the
		// previous level remains on screen.
		switch (type) {
		case 1:
			initPro();
			adapter = new CityListdapter(this, prolist);
			break;
		case 2:
			initCity();
			adapter = new CityListdapter(this, citylist);
			break;
		case 3:
			initLoc();
			adapter = new CityListdapter(this, Loclist);
			break;

		default:
			break;
		}
		listview.setAdapter(adapter);
	}

	/**
	 * initCity and initLoc follow the same steps: open a new DBManager, clear and refill their own
	 * list, close the database, and set the click listener that leads to the next level. They
	 * differ only in the parent_id they query.
	 */
	public void initPro() {
		prolist.clear();
		tvpro.setTextColor(getResources().getColor(R.color.red_main));
		tvcity.setTextColor(getResources().getColor(R.color.bar_title));
		tvloc.setTextColor(getResources().getColor(R.color.bar_title));
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		try {
			String sql = "SELECT * FROM ecs_region WHERE parent_id ='1'";
			Cursor cursor = db.rawQuery(sql, null);
			// The first row is read before the loop, and moveToNext then advances from it. An
			// empty result throws here, and the catch leaves the list empty.
			cursor.moveToFirst();
			int region_id = cursor.getInt(cursor.getColumnIndex("region_id"));
			int parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
			String region_name = cursor.getString(cursor
					.getColumnIndex("region_name"));
			cityName myListItem = new cityName(region_name, parent_id,
					region_id);
			prolist.add(myListItem);
			while (cursor.moveToNext()) {
				int region_id1 = cursor.getInt(cursor
						.getColumnIndex("region_id"));
				int parent_id1 = cursor.getInt(cursor
						.getColumnIndex("parent_id"));
				String region_name1 = cursor.getString(cursor
						.getColumnIndex("region_name"));
				cityName myListItem1 = new cityName(region_name1, parent_id1,
						region_id1);
				prolist.add(myListItem1);
			}
			cursor.close();
		} catch (Exception e) {
		}
		// Runs after the try whether or not the query succeeded.
		dbm.closeDatabase();
		db.close();
		// The listener is set per level here, because each level needs a different next step.
		listview.setOnItemClickListener(new proItemClick());
	}

	public void initCity() {
		citylist.clear();
		tvpro.setTextColor(getResources().getColor(R.color.bar_title));
		tvcity.setTextColor(getResources().getColor(R.color.red_main));
		tvloc.setTextColor(getResources().getColor(R.color.bar_title));
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		try {
			// Children of the chosen province, matched by its region_id.
			String sql = "SELECT * FROM ecs_region WHERE parent_id='"
					+ cnProvince.getRegion_id() + "'";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int region_id = cursor.getInt(cursor.getColumnIndex("region_id"));
			int parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
			String region_name = cursor.getString(cursor
					.getColumnIndex("region_name"));
			cityName myListItem = new cityName(region_name, parent_id,
					region_id);
			citylist.add(myListItem);
			while (cursor.moveToNext()) {
				int region_id1 = cursor.getInt(cursor
						.getColumnIndex("region_id"));
				int parent_id1 = cursor.getInt(cursor
						.getColumnIndex("parent_id"));
				String region_name1 = cursor.getString(cursor
						.getColumnIndex("region_name"));
				cityName myListItem1 = new cityName(region_name1, parent_id1,
						region_id1);
				citylist.add(myListItem1);
			}
			cursor.close();
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		listview.setOnItemClickListener(new CityItemClick());
	}

	public void initLoc() {
		Loclist.clear();
		tvpro.setTextColor(getResources().getColor(R.color.bar_title));
		tvcity.setTextColor(getResources().getColor(R.color.bar_title));
		tvloc.setTextColor(getResources().getColor(R.color.red_main));
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		try {
			// Children of the chosen city, matched by its region_id.
			String sql = "SELECT * FROM ecs_region WHERE parent_id='"
					+ cnCinty.getRegion_id() + "'";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int region_id = cursor.getInt(cursor.getColumnIndex("region_id"));
			int parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
			String region_name = cursor.getString(cursor
					.getColumnIndex("region_name"));
			cityName myListItem = new cityName(region_name, parent_id,
					region_id);
			Loclist.add(myListItem);
			while (cursor.moveToNext()) {
				int region_id1 = cursor.getInt(cursor
						.getColumnIndex("region_id"));
				int parent_id1 = cursor.getInt(cursor
						.getColumnIndex("parent_id"));
				String region_name1 = cursor.getString(cursor
						.getColumnIndex("region_name"));
				cityName myListItem1 = new cityName(region_name1, parent_id1,
						region_id1);
				Loclist.add(myListItem1);
			}
			cursor.close();
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		listview.setOnItemClickListener(new LocItemClick());
	}

	class proItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			type = 2;
			// arg2 is the tapped row and indexes prolist, which backs the adapter shown at this
			// level.
			cnProvince = prolist.get(arg2);
			setCity();
		}
	}

	class CityItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			type = 3;
			// arg2 indexes citylist; the next load uses this city's region_id as parent_id.
			cnCinty = citylist.get(arg2);
			setCity();
		}
	}

	class LocItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			cnLoc = Loclist.get(arg2);
			Intent intent = new Intent();
			// Extras holding cityName objects require that class to be Serializable or Parcelable;
			// the caller reads them with these three keys after result code 2.
			intent.putExtra("province", cnProvince);
			intent.putExtra("city", cnCinty);
			intent.putExtra("loc", cnLoc);
			setResult(2, intent);
			finish();

		}
	}

	@Override
	public void onBackPressed() {
		// Back from districts reloads the cities under the same province, and back from cities
		// reloads the provinces; only at provinces does the activity close. Earlier picks stay
		// stored until the next tap overwrites them.
		if (type == 3) {
			type = 2;
			setCity();
		} else if (type == 2) {
			type = 1;
			setCity();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Closes without setting a result, unlike a district pick, which returns result code 2.
		finish();
	}
}
