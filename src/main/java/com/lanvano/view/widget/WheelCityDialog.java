/*
 * Shows a dialog with three linked wheels for province, city and district, filled from the
 * ecs_region table of a local SQLite database that DBManager opens. Construction inflates the
 * layout, loads a starting chain (the province at index 2, then its first city and that city's
 * first district) and binds each list to its wheel. Turning the province wheel reloads the cities
 * and then the districts, and turning the city wheel reloads the districts. The public cnProvince,
 * cnCinty and cnLoc fields always hold the current choice. The commit button calls
 * LocationClick.select() and closes the dialog, while cancel only closes it.
 */
package com.lanvano.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanvano.DataBase.DBManager;
import com.lanvano.R;
import com.lanvano.bean.cityName;
import com.lanvano.contrl.adapter.ArrayWheelAdapter;
import com.lanvano.contrl.inter.LocationClick;

import norbetia.sdk.widget.about.OnWheelChangedListener;
import norbetia.sdk.widget.about.OnWheelScrollListener;

import java.util.ArrayList;

public class WheelCityDialog extends Dialog implements View.OnClickListener{
	
	private Button btcancle,btcommit;
	private WheelView province,city,loc;

	private Context context;
	private View citypickerview;
	/**
	 * The three lists are cleared and refilled in place by initPro, initCity and initLoc, and each
	 * reload is followed by a new adapter for its wheel.
	 */
	private ArrayList<cityName> prolist=new ArrayList<cityName>();
	private ArrayList<cityName> citylist=new ArrayList<cityName>();
	private ArrayList<cityName> Loclist=new ArrayList<cityName>();
	
	/**
	 * These hold the current selection, updated by the wheel listeners and by setWhineView, so
	 * they match the wheels whenever select() runs.
	 */
	public cityName cnProvince,cnCinty,cnLoc;
	public String date;
	
	/**
	 * All three wheels share this flag. While any drag is running, change callbacks do nothing,
	 * and the scroll-finished callback applies the final index once instead of reloading the lists
	 * at every step.
	 */
	private boolean scrolling=false;
    private LocationClick click;
	/**
	 * The content view must be set before initView, because findViewById looks up the buttons and
	 * wheels inside it.
	 */
	public WheelCityDialog(Context context ,int theme,LocationClick click) {
		super(context,theme);
		this.context=context;
		this.click=click;
		citypickerview = LayoutInflater.from(context).inflate(R.layout.citypicker, null);
		setContentView(citypickerview);
		initView();
	}
	/**
	 * This constructor neither inflates the layout nor calls initView, so the wheels, the lists'
	 * wheels and click stay null.
	 */
	public WheelCityDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public void initView() {
		btcancle=(Button) findViewById(R.id.btcancle);
		btcommit=(Button) findViewById(R.id.btcommit);
		province=(WheelView) findViewById(R.id.provice);
		city=(WheelView) findViewById(R.id.city);
		loc=(WheelView) findViewById(R.id.loc);
		btcancle.setOnClickListener(this);
		btcommit.setOnClickListener(this);
		
		// The data must load first: initWheelView wraps these lists, and its setCurrentItem(2)
		// assumes the province list has at least three entries.
		initCityData();
		initWheelView();
		
	}
	
	private void initWheelView() {
		ArrayWheelAdapter<cityName> adapter=new ArrayWheelAdapter<cityName>(context, prolist);
		adapter.setTextSize(18);
		
		province.setViewAdapter(adapter);
		// Index 2 matches the cnProvince picked in initCityData, so the wheel and the selection
		// agree when the dialog opens.
		province.setCurrentItem(2);
		
		ArrayWheelAdapter<cityName> adapter1=new ArrayWheelAdapter<cityName>(context, citylist);
		adapter1.setTextSize(18);
		
		city.setViewAdapter(adapter1);
		city.setCurrentItem(0);
		
		
		ArrayWheelAdapter<cityName> adapter2=new ArrayWheelAdapter<cityName>(context, Loclist);
		adapter2.setTextSize(18);
		
		loc.setViewAdapter(adapter2);
		loc.setCurrentItem(0);
		
		// Reacts only to changes that happen outside a drag; changes during a drag are handled
		// once by rollListener_province when scrolling finishes.
		final OnWheelChangedListener wheelListener_province=new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					setWhineView(0,newValue);	
				}
			}
		};
		OnWheelScrollListener rollListener_province=new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling=true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling=false;	
				// Reads the wheel's resting item rather than the last newValue, because onChanged
				// was skipped during the drag.
				setWhineView(0, province.getCurrentItem());
			}
		};
		
		final OnWheelChangedListener wheelListener_city=new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					setWhineView( 1, newValue);	
				}
			}
		};
		OnWheelScrollListener rollListener_city=new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling=true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling=false;
				setWhineView( 1, city.getCurrentItem());
			}
		};
		
		final OnWheelChangedListener wheelListener_loc=new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					// The district wheel is the last level, so a change only updates cnLoc and
					// reloads nothing.
					cnLoc=Loclist.get(newValue);	
				}
			}
		};
		OnWheelScrollListener rollListener_loc=new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling=true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling=false;
                cnLoc=Loclist.get(loc.getCurrentItem());				
			}
		};
		
		province.addChangingListener(wheelListener_province);
		province.addScrollingListener(rollListener_province);
		
		city.addChangingListener(wheelListener_city);
		city.addScrollingListener(rollListener_city);
		
		loc.addChangingListener(wheelListener_loc);
		loc.addScrollingListener(rollListener_loc);
	}
	
	// type 0: province changed, reload cities; type 1: city changed, reload districts
	private void setWhineView(int type,int index){
		System.out.println("type:"+type+"index:"+index);
		switch (type) {
		case 0:
            // Picking a province refills the city list with its children, and then falls through
            // to case 1 for the districts.
            cnProvince=prolist.get(index);
            initCity();
            ArrayWheelAdapter<cityName> adapter=new ArrayWheelAdapter<cityName>(context, citylist);
            adapter.setTextSize(18);
            city.setViewAdapter(adapter);
            // Start in the middle of the new list, so 7 cities gives index 3. The change listener
            // fires only when the index moves, so the city and its districts are taken here.
            city.setCurrentItem(citylist.size()/2);			
            setWhineView(1, city.getCurrentItem());
			break;

		case 1:
			cnCinty=citylist.get(index);
		    initLoc();	
		    ArrayWheelAdapter<cityName> adapter1=new ArrayWheelAdapter<cityName>(context, Loclist);
		    adapter1.setTextSize(18);
            loc.setViewAdapter(adapter1);
            // The district wheel also starts in the middle, so 5 districts gives index 2. cnLoc is
            // set here directly, for the same reason as the city above.
            loc.setCurrentItem(Loclist.size()/2);	
            cnLoc=Loclist.get(loc.getCurrentItem());
		    
		default:
			break;
		}
	}
	
	/**
	 * Opens a new DBManager on every call and loads every row whose parent_id is '1' into prolist.
	 * If no row matches, the first getInt throws inside the try, the error is swallowed, and
	 * prolist is left empty.
	 */
	public void initPro(){
		prolist.clear();
		dbm = new DBManager(context);
		dbm.openDatabase();
		db= dbm.getDatabase();
		Cursor cursor = null;
		try{
			String sql ="SELECT * FROM ecs_region WHERE parent_id ='1'";

			cursor = db.rawQuery(sql, null);
			// The first row is read before the loop because the result of moveToFirst is not
			// checked. The while loop then adds each row after it.
			cursor.moveToFirst();
			int region_id =cursor.getInt(cursor.getColumnIndex("region_id"));
			int parent_id =cursor.getInt(cursor.getColumnIndex("parent_id"));
			String region_name =cursor.getString(cursor.getColumnIndex("region_name"));

			cityName myListItem= new cityName(region_name,parent_id,region_id);
			prolist.add(myListItem);
			while(cursor.moveToNext()){
				region_id =cursor.getInt(cursor.getColumnIndex("region_id"));
				parent_id =cursor.getInt(cursor.getColumnIndex("parent_id"));
				region_name =cursor.getString(cursor.getColumnIndex("region_name"));

				cityName myListItem1= new cityName(region_name,parent_id,region_id);
				prolist.add(myListItem1);
			}
		}catch(Exception e){
		}
		if (cursor != null) {
			cursor.close();
		}
		// The cursor is closed first, then the manager and the database, so no handle stays open
		// between reloads.
		dbm.closeDatabase();
		db.close();
	}	
	public void initCity(){
		citylist.clear();
		dbm = new DBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
		Cursor cursor = null;
		try{
			// Cities are the rows whose parent_id equals the chosen province's region_id. The same
			// parent link ties districts to cities in initLoc.
			String sql = "SELECT * FROM ecs_region WHERE parent_id='"+cnProvince.getRegion_id()+"'";

			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int region_id =cursor.getInt(cursor.getColumnIndex("region_id"));
			int parent_id =cursor.getInt(cursor.getColumnIndex("parent_id"));
			String region_name =cursor.getString(cursor.getColumnIndex("region_name"));

			cityName myListItem= new cityName(region_name,parent_id,region_id);
			citylist.add(myListItem);
			while(cursor.moveToNext()){
				region_id =cursor.getInt(cursor.getColumnIndex("region_id"));
				parent_id =cursor.getInt(cursor.getColumnIndex("parent_id"));
				region_name =cursor.getString(cursor.getColumnIndex("region_name"));

				cityName myListItem1= new cityName(region_name,parent_id,region_id);
				citylist.add(myListItem1);
			}
		}catch(Exception e){
		}
		if (cursor != null) {
			cursor.close();
		}
		dbm.closeDatabase();
		db.close();
	}	
	public void initLoc(){
		Loclist.clear();
		dbm = new DBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
		Cursor cursor = null;
		try{
			// Depends on cnCinty being set first. An empty result leaves Loclist empty, and the
			// Loclist.get calls that follow would then throw.
			String sql = "SELECT * FROM ecs_region WHERE parent_id='"+cnCinty.getRegion_id()+"'";

			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int region_id =cursor.getInt(cursor.getColumnIndex("region_id"));
			int parent_id =cursor.getInt(cursor.getColumnIndex("parent_id"));
			String region_name =cursor.getString(cursor.getColumnIndex("region_name"));

			cityName myListItem= new cityName(region_name,parent_id,region_id);
			Loclist.add(myListItem);
			while(cursor.moveToNext()){
				region_id =cursor.getInt(cursor.getColumnIndex("region_id"));
				parent_id =cursor.getInt(cursor.getColumnIndex("parent_id"));
				region_name =cursor.getString(cursor.getColumnIndex("region_name"));

				cityName myListItem1= new cityName(region_name,parent_id,region_id);
				Loclist.add(myListItem1);
			}
		}catch(Exception e){
		}
		if (cursor != null) {
			cursor.close();
		}
		dbm.closeDatabase();
		db.close();
	}
	/**
	 * The order is required: each query uses the parent picked in the step before it, so
	 * cnProvince must be set before initCity and cnCinty before initLoc.
	 */
	private void initCityData() {
		initPro();
		cnProvince=prolist.get(2);
		initCity();
		cnCinty=citylist.get(0);
		initLoc();
		cnLoc=Loclist.get(0);	
	}
	
	private SQLiteDatabase db;
	private DBManager dbm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btcommit:
			// select() runs while the dialog is still showing, and it can read the public
			// selection fields, which are current at this point.
			this.click.select();
			this.dismiss();
			break;
		case R.id.btcancle:
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
