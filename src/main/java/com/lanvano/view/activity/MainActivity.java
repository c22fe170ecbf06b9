/*
 * Hosts the four bottom tabs: home, class, cart and mys. The home fragment is added at start, and
 * the other three fragments are created and added on first visit. setChoose recolors the tab icons
 * and text, picks the fragment, and FragmentHide shows it while hiding the others that exist;
 * showing the cart or mys tab refreshes its content. actionlist keeps the history of tabs visited,
 * and Back walks that history. On the home tab, Back turns into a press-twice-to-exit gesture.
 * Timer threads reset the press counters, which is why those counters are volatile.
 */
package com.lanvano.view.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.app.AppConfig;
import com.lanvano.common.CheckVersionTool;
import com.lanvano.view.frgment.ClassifyFragment;
import com.lanvano.view.frgment.HomeFragmentTemp;
import com.lanvano.view.frgment.MyCartFragment;
import com.lanvano.view.frgment.MysFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout llhome ,llclass ,llcart,llmys;
	private ImageView ivhome,ivclass,ivcart,ivmys;
	private TextView tvhome,tvclass,tvcart,tvmys;
	private ClassifyFragment  classifyFragment;
	private HomeFragmentTemp homeFragment;
	private MyCartFragment cartFragment;
	private MysFragment  mysFragment;
	private FragmentTransaction transatcion;
	private List<ImageView> ivlist;
	private List<TextView> tvlist;
	private List<int[]> drawblelist; // 各个底部按钮图标 0是选中 1是未选中
	private Fragment mContent;
	/**
	 * Indexed by tab position. Index 0 holds the home fragment from the start; the other entries
	 * stay null until setChoose creates that tab's fragment.
	 */
	private List<Fragment> fList=new ArrayList<Fragment>();
	private volatile boolean isExit=false;
	/**
	 * History of tab positions, seeded with 0 for home. saveAction never stores the same position
	 * twice in a row.
	 */
	private List<Integer> actionlist=new ArrayList<Integer>();
	/**
	 * Counts down with each Back press away from home. A timer thread puts it back to 3 after 3000
	 * ms.
	 */
	private volatile int backNum=3; // 连续回退计数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved tab fragments are not restored: initViewArr starts the tabs afresh from home.
		super.onCreate(null);
		setContentView(R.layout.mainlayout);
		initView();
		initViewArr();
		initViewListner();
		initPush();
		
	}

	private void initPush() {
        AppConfig config=AppConfig.getAppConfig(this);
        // Push is turned on or off to match the message switch stored in AppConfig.
        if(config.getSwitchMsg()){
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.enable();
        }else{
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.disable();
        }
    }
	/**
	 * Reads a string from the application's manifest meta-data. It returns null when the context
	 * or key is null, the package is not found, there is no meta-data, or the key is absent.
	 */
	public static String getMetaValue(Context context, String metaKey) {
	    Bundle metaData = null;
	    String apiKey = null;
	    if (context == null || metaKey == null) {
	        return null;
	    }
	    try {
	        ApplicationInfo ai = context.getPackageManager()
	                .getApplicationInfo(context.getPackageName(),
	                        PackageManager.GET_META_DATA);
	        if (null != ai) {
	            metaData = ai.metaData;
	        }
	        if (null != metaData) {
	            apiKey = metaData.getString(metaKey);
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return apiKey;
	}
	
	  @Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
	private void initView() {
		llhome=(LinearLayout)this.findViewById(R.id.ll1);
		llclass=(LinearLayout)this.findViewById(R.id.ll2);
		llcart=(LinearLayout)this.findViewById(R.id.ll3);
		llmys=(LinearLayout)this.findViewById(R.id.ll4);
		ivhome=(ImageView)this.findViewById(R.id.iv1);
		ivclass=(ImageView)this.findViewById(R.id.iv2);
		ivcart=(ImageView)this.findViewById(R.id.iv3);
		ivmys=(ImageView)this.findViewById(R.id.iv4);
		tvhome=(TextView)this.findViewById(R.id.tv1);
		tvclass=(TextView)this.findViewById(R.id.tv2);
		tvcart=(TextView)this.findViewById(R.id.tv3);
		tvmys=(TextView)this.findViewById(R.id.tv4);
		
	}
	
	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// The first press arms the exit and warns. A second press within 2000 ms finishes the
		// activity.
		if(isExit==false){
			isExit=true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The timer runs on its own thread. After 2000 ms, isExit clears and the next Back
			// only warns again; the timer then ends its thread.
			final Timer tExit=new Timer();
			tExit.schedule(new TimerTask() {
				
				@Override
				public void run() {
					isExit=false;
					tExit.cancel();
				}
			}, 2000);
		}else{
			MainActivity.this.finish();
			// After finish, System.exit ends the whole process.
			System.exit(0);
		}
	}
	
	/**
	 * @Title: exitBy3Click
	 * @Description:三次点击消失
	 */
	private void exitBy3Click() {
		System.out.println("backNum");
		// Each press while backNum is above 1 counts down and schedules its own 3000 ms reset, and
		// the first timer to fire restores 3. Example: from 3, two presses leave 1, and a third
		// press before any reset takes the else branch to home.
		if(backNum>1){
			backNum--;
			final Timer tExit=new Timer();
			tExit.schedule(new TimerTask() {
				
				@Override
				public void run() {
					backNum=3;
					tExit.cancel();
				}
			}, 3000);
		}else{
			// Jumps straight to home, adding 0 to the history unless 0 is already the last entry.
			saveAction(0);
			setChoose(0);
		}
	}

	@Override
	public void onBackPressed() {
		backLastFragment();	
	}

	/** 
	 * @Title: backLastFragment
	 * @Description:实现三次点击回退效果 
	 */
	private void backLastFragment() {
		System.out.println("mcontent:   "+mContent.getClass());
		// While home is showing, Back acts as the exit gesture instead of moving through the
		// history.
		if (mContent instanceof HomeFragmentTemp) {
			exitBy2Click();
		}else{
			System.out.println("action:"+actionlist.toString());
			// The second-to-last entry is the tab shown before the current one. Example: with [0,
			// 1, 2], tab 1 is shown and the list becomes [0, 1].
			setChoose(actionlist.get(actionlist.size()-2));
			// 先删除当前视图，再后退一次才能保证后退效果
			actionlist.remove(actionlist.size()-1);
			exitBy3Click();
		}
	}

	private void initViewArr() {
		ivlist=new ArrayList<ImageView>();
		tvlist=new ArrayList<TextView>();
		drawblelist=new ArrayList<int[]>();
		ivlist.add(ivhome);
		ivlist.add(ivclass);
		ivlist.add(ivcart);
		ivlist.add(ivmys);
		
		tvlist.add(tvhome);
		tvlist.add(tvclass);
		tvlist.add(tvcart);
		tvlist.add(tvmys);
		
		
		int []bottom0={R.drawable.bottom_icon_home_check,R.drawable.bottom_icon_home};
		drawblelist.add(bottom0);
		int []bottom1={R.drawable.bottom_icon_class_check,R.drawable.bottom_icon_class};
		drawblelist.add(bottom1);
		int []bottom2={R.drawable.bottom_icon_cart_check,R.drawable.bottom_icon_cart};
		drawblelist.add(bottom2);
		int []bottom3={R.drawable.bottom_icon_mys_check,R.drawable.bottom_icon_mys};
		drawblelist.add(bottom3);
		 // The home fragment is added once here. The later tabs are added by setChoose the first
		 // time they are chosen.
		 transatcion=this.getSupportFragmentManager().beginTransaction();
		 homeFragment=new HomeFragmentTemp();
		 transatcion.add(R.id.fcontent, homeFragment).commit();
		 mContent=homeFragment;
		 fList.add(homeFragment);
		 fList.add(null);
		 fList.add(null);
		 fList.add(null);
		 CheckVersionTool tool=new CheckVersionTool(MainActivity.this, 0);
		 tool.checkVersion();
		 // Seeds the history with the home tab that is showing now.
		 actionlist.add(0);
		 System.out.println("actionsize:   "+actionlist.size());
	}

	private void initViewListner() {
		llhome.setOnClickListener(this);
		llclass.setOnClickListener(this);
		llcart.setOnClickListener(this);
		llmys.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		// Tapping a tab records it and shows it. Tapping the current tab still runs setChoose,
		// which refreshes the cart or mys content.
		switch (v.getId()) {
		case R.id.ll1:
			saveAction(0);
			setChoose(0);
			break;
		case R.id.ll2:
			saveAction(1);
			setChoose(1);
			break;
		case R.id.ll3:
			saveAction(2);
			setChoose(2);
			break;
		case R.id.ll4:
			saveAction(3);
			setChoose(3);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 记录切换的底部位置，与上一次相同时不重复记录
	 * @param position
	 */
	private void saveAction(int position) {
		System.out.println("postion:"+position+"   actionlist.size:"+actionlist.size()+"   ");
		if(actionlist.size()>0){
			if(actionlist.get(actionlist.size()-1)!=position){
				actionlist.add(position);
			}	
			System.out.println("save_end:   "+actionlist.size());
		}
	}

	public void setChoose(int position) {
		// 更新底部栏
		for (int i=0;i<ivlist.size();i++) {
			if (i==position) {
				// In each drawable pair, index 0 is the selected icon and index 1 is the
				// unselected icon.
				ivlist.get(i).setImageResource((drawblelist.get(i)[0]));
				tvlist.get(i).setTextColor(getResources().getColor(R.color.bottom_red));
			}else{
				ivlist.get(i).setImageResource((drawblelist.get(i)[1]));
				tvlist.get(i).setTextColor(getResources().getColor(R.color.bottom_grey));
			}	
		}
		
		// 更新内容区
		transatcion=this.getSupportFragmentManager().beginTransaction();
		switch (position) {
		case 0:
			mContent=homeFragment;
			break;
		case 1:
			// Created on the first visit and stored in fList, so FragmentHide can show or hide it
			// from then on.
			if (classifyFragment==null) {
				classifyFragment=new ClassifyFragment();
				fList.set(1, classifyFragment);

				transatcion.add(R.id.fcontent, classifyFragment).commit();
			}
			mContent=classifyFragment;
			break;
		case 2:
			if(cartFragment==null){
				cartFragment=new MyCartFragment();
				fList.set(2, cartFragment);

				transatcion.add(R.id.fcontent, cartFragment).commit();
			}
			mContent=cartFragment;			
			break;
		case 3:
			if (mysFragment==null) {
				mysFragment=new MysFragment();
				fList.set(3, mysFragment);

				transatcion.add(R.id.fcontent, mysFragment).commit();
			}
			mContent=mysFragment;
			break;

		default:
			break;
		}
		
		FragmentHide(position);
	}

	/**
	 * 显示选中的fragment并隐藏其余已创建的fragment
	 * @param position  
	 */
	private void FragmentHide(int position) {
		// Commits one transaction per tab: it shows the chosen fragment and hides every other
		// fragment already created, skipping the null slots.
		for (int i=0;  i<fList.size(); i++) {
			transatcion =this.getSupportFragmentManager().beginTransaction();
			Fragment f= fList.get(i);
			if (i==position) {
				transatcion.show(fList.get(i));
				// Showing the mys or cart tab refreshes its view or reloads its data each time,
				// but only when the fragment reports it is added.
				if(fList.get(i) instanceof MysFragment){
					MysFragment m=(MysFragment)fList.get(i);
					if (m.isAdded()) {
						m.setView();
					}
				}else if(fList.get(i) instanceof MyCartFragment){
					MyCartFragment m=(MyCartFragment)fList.get(i);
					if (m.isAdded()) {
						m.startGetData();
					}
				}
				
			}else{
				if (f!=null) {
					transatcion.hide(fList.get(i));
				}	
			}	
			transatcion.commit();
		}
	}
}
