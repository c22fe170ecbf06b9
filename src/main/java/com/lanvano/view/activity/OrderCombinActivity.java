/*
 * Lists the user's orders page by page, keeping only those whose status is "0,0,0", and lets the
 * user pick two of them to merge. One adapter is bound to orderlist at start; each reply is parsed
 * in handler, filtered and appended, then the adapter is notified. Reaching the bottom while idle
 * raises page and requests the next one, with isLoad blocking overlap. A failed reply lowers page
 * again for a retry, and an empty page leaves isLoad set so loading stops. The first tap picks the
 * main order and removes it from the list; each later tap picks the second order and opens a
 * confirmation dialog whose confirm button calls OrderCombin.
 */
package com.lanvano.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvano.R;
import com.lanvano.bean.order_info;
import com.lanvano.contrl.adapter.MyOrderChooseAdapter;
import com.lanvano.httpconnect.RequestJsonThread;
import com.lanvano.view.widget.RemindDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 合并订单
 */
public class OrderCombinActivity extends BaseTitleActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {


    /**
     * The page last requested; it starts at 1 and is lowered again when a request fails.
     */
    private int page = 1;
    private RemindDialog remindDialog;
    private List<order_info> orderlist = new ArrayList<order_info>();
    private MyOrderChooseAdapter adapter;
    private TextView tvmain, tvbelong;
    private ListView lvorder;
    /**
     * True while a request is pending, and stays true after an empty page so no more pages are
     * requested.
     */
    private boolean isLoad = false;
    /**
     * 0 while waiting for the first pick, 1 afterwards; the shown code only ever moves it from 0
     * to 1.
     */
    private int selectType = 0;
    /**
     * Order numbers of the first and second picks; each holds "0" until picked.
     */
    private String[] orderStr = {"0", "0"};
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_combine_layout);
        initBar();
        initView();
        initViewArr();
        initViewListner();
        startGetData();
    }

    private void initViewArr() {
        tvtitle.setText("合并订单");
        // Bound once; later loads only change orderlist and notify.
        adapter = new MyOrderChooseAdapter(this, orderlist);
        lvorder.setAdapter(adapter);
    }

    private void initViewListner() {
        lvorder.setOnScrollListener(this);
        lvorder.setOnItemClickListener(this);
    }

    private void initView() {
        tvmain = (TextView) findViewById(R.id.tvmain);
        tvbelong = (TextView) findViewById(R.id.tvbelong);
        lvorder = (ListView) findViewById(R.id.lvorder);
        remindDialog = new RemindDialog(this, R.style.setting_dialog_style);
    }

    private void startGetData() {
        loadDialog.show();
        // The shared parameter list is reused, so it is emptied before the page number is added.
        pamarsList.clear();
        pamarsList.add(new BasicNameValuePair("page", page + ""));
        Thread thread = new Thread(new RequestJsonThread(this, "https://www.shop.example/api/phone/user/my_order.php", handler,
                pamarsList));
        thread.start();
    }

    private void stopScrollListner() {
        isLoad = true;
        // On a page after the first, an empty reply means the end of the list; on page 1 it means
        // the user has no orders.
        if (page != 1) {
            Toast.makeText(this, "已经是最后一页", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "暂无订单", Toast.LENGTH_LONG).show();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadDialog.dismiss();
            if (msg.what == 1) {
                String result = (String) msg.obj;
                try {
                    // The reply must be a top-level JSON array; an object or malformed text goes
                    // to the catch block.
                    JSONArray job = new JSONArray(result);
                    Gson gson = new Gson();
                    if (job != null && job.length() > 0) {
                        List<order_info> temlist = new ArrayList<order_info>();
                        for (int i = 0; i < job.length(); i++) {
                            Type type = new TypeToken<order_info>() {
                            }.getType();
                            order_info order = gson.fromJson(job.get(i).toString(), type);
                            temlist.add(order);
                        }

                        for (int i = 0; i < temlist.size(); i++) {
                            // Only an exact "0,0,0" status is kept. A page whose orders all fail
                            // the filter still counts as loaded: nothing is added, and isLoad is
                            // cleared.
                            if (temlist.get(i).getStatus().contentEquals("0,0,0")) {
                                orderlist.add(temlist.get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        isLoad = false;
                    } else {
                        stopScrollListner();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderCombinActivity.this, "服务器数据格式错误", Toast.LENGTH_LONG).show();
                    // Lowering page makes the next scroll request the same page again.
                    page--;// 这一页没取到，下次滚动再取，并放开加载
                    isLoad = false;
                }

            } else {
                // A reply without what == 1 is handled like a parse error, minus the toast.
                page--;
                isLoad = false;
            }
        }

        ;
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // True when the last row is visible. This also holds when the list is shorter than the
            // screen.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                Log.i("LOADMORE", "loading...");
                if (!isLoad) {
                    isLoad = true;
                    page++;
                    startGetData();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
        if (selectType == 0) {
            position = itemPosition;
            // The first pick is removed so it cannot also be chosen as the second. After notify,
            // the second tap's itemPosition refers to the shortened list.
            orderStr[0] = orderlist.get(position).getOrder_sn();
            orderlist.remove(position);
            adapter.notifyDataSetChanged();
            tvmain.setTextColor(getResources().getColor(R.color.bar_title));
            tvbelong.setTextColor(getResources().getColor(R.color.red_main));
            Toast.makeText(this, "请选择合并订单", Toast.LENGTH_LONG).show();
            selectType = 1;
        } else {
            // The second pick stays in the list. Tapping again replaces orderStr[1] and reopens
            // the dialog.
            orderStr[1] = orderlist.get(itemPosition).getOrder_sn();
            String s = "确定合并订单" + orderStr[0] + "和订单" + orderStr[1];
            remindDialog.setTitle(s);

            remindDialog.setButton1("确定", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    remindDialog.dismiss();
                    // The dialog is closed before OrderCombin ends the activity.
                    OrderCombin();

                }
            });
            remindDialog.setButton2("取消", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    remindDialog.dismiss();
                }
            });
            remindDialog.show();

        }

    }

    /**
     * 合并订单
     */
    private void OrderCombin() {
        // Shows the success toast and finishes the activity.
        Toast.makeText(this, "订单合并成功", Toast.LENGTH_LONG).show();
        finish();
    }
}
