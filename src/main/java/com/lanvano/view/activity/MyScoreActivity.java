/*
 * Shows the user's points summary and two paged lists of point records, one per tab (earned and
 * spent). onCreate starts two background requests through RequestJsonThread: the summary reply
 * goes to handler, which fills the text views and the tab labels. Each detail reply passes through
 * a one-off Handler that stamps the tab it was sent for into arg1, then reaches detailHandler,
 * which appends it to that tab's list. Scrolling to the bottom while idle raises the current tab's
 * page counter and requests the next page; a per-tab load flag stops duplicate requests until a
 * non-empty reply clears it.
 */
package com.lanvano.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.bean.scoreInfo;
import com.lanvano.contrl.adapter.ScoreListdapter;
import com.lanvano.httpconnect.RequestJsonThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener,
        AbsListView.OnScrollListener {

    private TextView tvscore_sale, tvscore_update, tvupdate;
    private ListView lvscore;
    /**
     * Tab codes: each is sent as the "type" parameter and compared against a reply's arg1 and
     * against adapter.type.
     */
    private final int getType = 0, payType = 1;
    /**
     * currenType is the tab shown; a new request uses its page and flag, and the reply goes to the
     * tab it was sent for. Both page counters start at 1 and are incremented before the next page
     * is requested.
     */
    private int currenType = getType, getPage = 1, payPage = 1;
    private RadioGroup rg;
    private RadioButton rb1, rb2;
    /**
     * Set when a load-more request starts; cleared only when a reply for that tab carries a
     * non-empty list, so after an empty or failed page that tab requests no further pages.
     */
    private boolean isload_get = false, isload_pay = false;
    /**
     * Pages are appended and never cleared; an adapter holds the list itself, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<scoreInfo> getlist, paylist;
    private ScoreListdapter adapter;
    private scoreInfo score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myscore);
        initBar();
        // initView must run before initViewArr and initViewListner, which use the views it finds.
        initView();
        initViewArr();
        initViewListner();
        startGetData();
        // currenType is still getType here, so the first detail request is page 1 of the earned
        // tab.
        startScoreDetail();
        //友盟
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    private void initViewListner() {
        rg.setOnCheckedChangeListener(this);
        lvscore.setOnScrollListener(this);
    }

    private void initView() {
        tvscore_sale = (TextView) findViewById(R.id.tvscore_sale);
        tvscore_update = (TextView) findViewById(R.id.tvscore_upgrade);
        tvupdate = (TextView) findViewById(R.id.tvdisup);
        lvscore = (ListView) findViewById(R.id.lvscore);
        rg = (RadioGroup) findViewById(R.id.rg);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);

    }

    private void initViewArr() {
        tvtitle.setText("我的积分");
        getlist = new ArrayList<scoreInfo>();
        paylist = new ArrayList<scoreInfo>();
    }

    private void startGetData() {
        loadDialog.show();
        // The summary request sends no parameters, so the shared list is emptied first.
        pamarsList.clear();
        Thread thread = new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/user/my_points.php", handler,
                pamarsList));
        thread.start();
    }

    private void startScoreDetail() {
        loadDialog.show();
        // Each request gets its own parameter list, and its reply carries the tab it was sent for
        // in arg1, since the user may switch tabs while it is pending.
        pamarsList = new ArrayList<NameValuePair>();
        // Captured at send time so the reply is filed under this tab even if the user switches
        // tabs before it arrives.
        final int type = currenType;
        pamarsList.add(new BasicNameValuePair("type", currenType + ""));
        // For example, on the spent tab after two load-more scrolls payPage is 3, so this sends
        // type=1 and page=3.
        pamarsList.add(new BasicNameValuePair("page", (currenType == getType ? getPage : payPage)
                + ""));
        Thread thread = new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/user/points_detail.php",
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Any arg1 set by the sender is overwritten; detailHandler is called
                        // directly, so it runs in the same main-thread pass.
                        msg.arg1 = type;
                        detailHandler.handleMessage(msg);
                    }
                }, pamarsList));
        thread.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadDialog.dismiss();
            // Only what == 1 is treated as a usable reply; any other value just closes the loading
            // dialog.
            if (msg.what == 1) {
                Gson gson = new Gson();
                Type type = new TypeToken<scoreInfo>() {
                }.getType();

                // The whole reply is parsed as one scoreInfo; a null result leaves the views
                // unchanged.
                score = gson.fromJson((String) msg.obj, type);

                if (score != null) {
                    tvscore_sale.setText(score.getPay_points());
                    tvupdate.setText("距离下次升级还需要" + score.getNeed_points() + "积分");
                    tvscore_update.setText(score.getRank_points());
                    // The tab labels show each record count from the summary.
                    rb1.setText("积分获取(" + score.getGet_record() + ")");
                    rb2.setText("积分支出(" + score.getPay_record() + ")");
                }
            }
        };
    };

    private Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadDialog.dismiss();
            try {
                if (msg.what == 1) {
                    JSONObject job = new JSONObject((String) msg.obj);
                    // optJSONArray gives null when "list" is missing or not an array; nothing is
                    // then added and the tab's load flag stays set.
                    JSONArray arr = job.optJSONArray("list");
                    if (arr != null && arr.length() > 0) {
                        List<scoreInfo> templist = new ArrayList<scoreInfo>();
                        for (int i = 0; i < arr.length(); i++) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<scoreInfo>() {
                            }.getType();
                            // Each element is taken back out as a string and parsed on its own.
                            scoreInfo s = gson.fromJson(arr.getString(i), type);
                            templist.add(s);
                        }

                        //填充数据：放进请求所属标签的列表
                        if (msg.arg1 == getType) {
                            System.out.println("sssss");
                            getlist.addAll(templist);
                        } else {
                            paylist.addAll(templist);
                        }
                        // A list already shown is only notified, so the user keeps the scroll
                        // position; the list of the current tab is shown if it is not yet.
                        if (adapter != null && adapter.type == msg.arg1) {
                            adapter.notifyDataSetChanged();
                        } else if (msg.arg1 == currenType) {
                            adapter = new ScoreListdapter(MyScoreActivity.this, currenType == getType ? getlist : paylist, 0);
                            adapter.type = currenType;
                            lvscore.setAdapter(adapter);
                        }
                        if (msg.arg1 == getType) {
                            isload_get = false;
                        } else {
                            isload_pay = false;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The earned tab is always rebuilt from getlist without a request. The spent tab requests
        // its first page while paylist is empty; until that reply arrives, the old adapter stays.
        // The reply then takes the else-if branch, because adapter.type differs and arg1 equals
        // currenType.
        switch (checkedId) {
            case R.id.rb1:
                currenType = getType;
                adapter = new ScoreListdapter(MyScoreActivity.this, getlist, 0);
                adapter.type = currenType;
                lvscore.setAdapter(adapter);
                break;
            case R.id.rb2:
                currenType = payType;
                if (paylist.size() == 0) {
                    startScoreDetail();
                } else {
                    adapter = new ScoreListdapter(MyScoreActivity.this, paylist, 0);
                    adapter.type = currenType;
                    lvscore.setAdapter(adapter);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // True when the last row is visible. With 10 rows, that is position 9. This also holds
            // for a list shorter than the screen.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                Log.i("LOADMORE", "loading...");

                if (currenType == getType) {
                    if (!isload_get) {
                        isload_get = true;
                        // The counter rises before the request and is not lowered if the request
                        // fails.
                        getPage++;
                        startScoreDetail();
                    }
                } else {
                    if (!isload_pay) {
                        isload_pay = true;
                        payPage++;
                        startScoreDetail();
                    }

                }
            }
        }

    }

}
