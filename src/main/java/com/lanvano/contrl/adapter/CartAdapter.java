/*
 * Binds each cart_bean of a shared list to one cart row and turns taps on that row into calls on a
 * CartClickListner. getView reuses recycled rows through a ViewHolder kept in the view's tag,
 * loads the thumbnail through BitmapManager, and switches the row between a normal and an edit
 * layout based on the item's edit flag. Every listener captures the row position at bind time and
 * works on the same list the adapter was given, so the checkbox and the edit buttons change item
 * state in place. Quantity, delete, attribute and selection changes go out to the callback; only
 * the edit and finish buttons redraw the list themselves.
 */
package com.lanvano.contrl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.lanvano.R;
import com.lanvano.bean.cart_bean;
import com.lanvano.common.BitmapManager;
import com.lanvano.contrl.inter.CartClickListner;

import java.util.List;

//购物车的Adapter

public class CartAdapter extends BaseAdapter {
    private Context context;
    private List<cart_bean> list; //购物车项目列表的数据
    private BitmapManager bm;     //图片管理器 
    /**
     * Holder of the row bound most recently; getView overwrites it on every call, so it is only
     * meaningful during that call.
     */
    private ViewHolder vh;
    /**
     * Receives Add, Reduce, Delect, SetArr and setChange calls carrying the row position.
     */
    public CartClickListner cartClick; //回调
    //构造函数
    public CartAdapter(Context context, List<cart_bean> list, CartClickListner cartClick) {
        this.context = context;
        // The list is held by reference; getCount and the listeners read it live, so after
        // changing it the caller must call notifyDataSetChanged.
        this.list = list;
        bm = new BitmapManager(context, R.drawable.default_image); //加载默认图片
        this.cartClick = cartClick;

    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
       public long getItemId(int position) {

        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取该位置的Item
        cart_bean cart = list.get(position);
        // A null convertView means there is no row to recycle, so cart_item is inflated and its
        // child views are cached in a new holder stored as the view's tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cart_item, null);
            vh.image = (ImageView) convertView.findViewById(R.id.image);
            vh.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
            vh.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
            vh.tvnum = (TextView) convertView.findViewById(R.id.tvnum);
            vh.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            vh.iv_reduce = (ImageView) convertView.findViewById(R.id.iv_reduce);
            vh.cb = (CheckBox) convertView.findViewById(R.id.cb);
            vh.btdelect = (Button) convertView.findViewById(R.id.btdelect);
            vh.tvarr = (TextView) convertView.findViewById(R.id.tvarr);
            vh.tvfinish=(TextView)convertView.findViewById(R.id.tvfinish);
            vh.btedit=(Button)convertView.findViewById(R.id.btedit);
            vh.llnum=(LinearLayout)convertView.findViewById(R.id.llnum);
            convertView.setTag(vh);

        } else {
            // For a recycled row, the holder saved at inflation is reused instead of looking the
            // views up again.
            vh = (ViewHolder) convertView.getTag();
        }
        // The thumbnail goes through BitmapManager, which was built with default_image as its
        // placeholder.
        bm.loadBitmap(cart.getGoods_thumb(), vh.image);
        // Appending an empty string turns the numeric quantity into text; setText with an int
        // would be read as a resource id.
        vh.tvnum.setText(cart.getGoods_number() + "");
        vh.tvtitle.setText(cart.getGoods_name());



        //加法
        vh.iv_add.setOnClickListener(new AddOnClick(position));
       //减法
        vh.iv_reduce.setOnClickListener(new ReduceOnClick(position));
        //选择
        // A recycled row still carries the previous position's listener: drop it before restoring
        // the saved state, so binding reaches no listener.
        vh.cb.setOnCheckedChangeListener(null);
        // Restores the selection saved in the item, so the box shows this item's state and not
        // what the recycled row last showed.
        vh.cb.setChecked(cart.isChoose());
        // The new listener is tied to this position; from here on, user taps write back into the
        // item and ask the callback to recompute.
        vh.cb.setOnCheckedChangeListener(new ChooseCheckListner(position)); //选择事件
        //删除
        vh.btdelect.setOnClickListener(new delectClickListner(position));
        //商品属性，多行属性用分号连接
        String attr = cart.getGoods_attr();
        // Null and empty attributes both clear the text, so a recycled row never shows the
        // previous item's attributes. Line breaks become semicolons to keep the text on one line:
        // "Color:Red\nSize:L" shows as "Color:Red;Size:L".
        if (attr != null && !StringUtils.isEmpty(attr)) {
            vh.tvarr.setText(attr.replace("\n", ";"));
        } else {
            vh.tvarr.setText("");
        }
        vh.tvprice.setText("¥" + cart.getGoods_price());

        //编辑
        vh.btedit.setOnClickListener(new EditClick(position,true));
        //完成
        vh.tvfinish.setOnClickListener(new EditClick(position, false));
        //若是编辑状态
        if (cart.isEdit()) { //编辑状态显示完成，不显示编辑
            // Edit mode shows finish and delete and hides the edit button. Title and price are
            // hidden but keep their space (INVISIBLE, not GONE), since tvarr is anchored below
            // tvtitle.
            vh.tvfinish.setVisibility(View.VISIBLE);
            vh.btdelect.setVisibility(View.VISIBLE);
            vh.btedit.setVisibility(View.GONE);
            vh.tvtitle.setVisibility(View.INVISIBLE);
            vh.tvprice.setVisibility(View.INVISIBLE);
            /**
             * 给<View>添加布局
             * 常用的两个LAyoutParams：为线性布局--LinearLayout.LayoutParams和相对布局--RelativeLayout.LayoutParams。
             */
            RelativeLayout.LayoutParams layout=  (RelativeLayout.LayoutParams) vh.tvarr.getLayoutParams();
            // addRule replaces the BELOW anchor stored in the row's reused params, so each branch
            // must set it again: here under the title, and in normal mode under the price.
            layout.addRule(RelativeLayout.BELOW, R.id.tvtitle);
            vh.tvarr.setLayoutParams(layout);

            // With attributes present, tvarr gets a right-side icon and a red background.
            // setCompoundDrawables draws the icon at the bounds set just before, so without
            // setBounds it would have zero size.
            if (cart.getGoods_attr()!=null&&!StringUtils.isEmpty(cart.getGoods_attr())){
                Drawable nav_up=context.getResources().getDrawable(R.drawable.s);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                vh.tvarr.setCompoundDrawables(null, null, nav_up, null);
                vh.tvarr.setBackgroundResource(R.drawable.red_noconer_bg);
            } else {
                // No attribute: clear what a recycled edit-mode row with one left behind.
                vh.tvarr.setCompoundDrawables(null, null, null, null);
                vh.tvarr.setBackgroundColor( context.getResources().getColor(R.color.white));
            }
        } else {//非编辑状态
            // Normal mode undoes every edit-mode change, because the row may be recycled from an
            // item that was in edit mode.
            vh.btedit.setVisibility(View.VISIBLE);
            vh.btdelect.setVisibility(View.GONE);
            vh.tvfinish.setVisibility(View.GONE);
            vh.tvtitle.setVisibility(View.VISIBLE);
            vh.tvprice.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layout=  (RelativeLayout.LayoutParams) vh.tvarr.getLayoutParams();
            layout.addRule(RelativeLayout.BELOW, R.id.tvprice);
            vh.tvarr.setLayoutParams(layout);
            vh.tvarr.setCompoundDrawables(null, null, null, null);
            vh.tvarr.setBackgroundColor( context.getResources().getColor(R.color.white));

        }
        //设置属性
         vh.tvarr.setOnClickListener(new ArrClick(position));

        return convertView;
    }

    // 此方法用于将dp或dip值转换为px值，保证尺寸大小不变
    public int convertDipOrPx(int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Scales by the display density and rounds half away from zero before truncating: at
        // density 1.5, 5 dp gives 7.5 + 0.5 = 8 px, and -5 dp gives -8 px.
        return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
    }

    /**
     * 自定义函数    编辑与完成
     */
        private class EditClick implements View.OnClickListener{
            /**
             * True for the edit button and false for finish; onClick stores it as the item's edit
             * flag.
             */
            private boolean isEdit;
            private int position;

            public EditClick(int position,boolean isEdit) {
                this.position = position;
                this.isEdit=isEdit;
            }

            @Override
            public void onClick(View v) {
                list.get(position).setEdit(isEdit);
                // Redraws the list so that getView picks the edit or the normal layout for the
                // changed item.
                notifyDataSetChanged();
            }
        }




        private class ArrClick implements View.OnClickListener{
        private int position;
        private boolean isEdit;

        public ArrClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps on the attribute text reach the callback only while the item is in edit mode;
            // in normal mode they are ignored.
            if (list.get(position).isEdit()){
                cartClick.SetArr(position);
            }
        }
    }

    /**
     * 自定义函数    CheckBox监听事件
     */
    private class ChooseCheckListner implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public ChooseCheckListner(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The new state is written into the item before notifying, so the callback sees the
            // updated choose flags when it recomputes.
            list.get(position).setChoose(isChecked);//更改内存中的选择状态
            //更改总价
            cartClick.setChange();

        }


    }

    /**
     * 自定义函数 删除监听事件
     */
    private class delectClickListner implements View.OnClickListener {
        private int position;

        public delectClickListner(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Deletion itself is left to the callback; the adapter neither touches the list nor
            // redraws here.
            cartClick.Delect(position);

        }

    }

    /**
     * 自定义函数  增加数量
     */
    private class AddOnClick implements View.OnClickListener {
        private int position = 0;

        /**
         * @param position
         */
        public AddOnClick(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The adapter does not change the quantity; the callback must update the item and
            // refresh the list before tvnum changes.
            cartClick.Add(position);

        }

    }

    /**
     * 自定义函数  减少数量
     */

    private class ReduceOnClick implements View.OnClickListener {
        private int position = 0;

        public ReduceOnClick(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            cart_bean cart = list.get(position);
            // A quantity of 1 or less stays as it is: the tap shows a toast instead of reaching
            // the callback, so Reduce only sees items with at least 2.
            if (cart.getGoods_number() > 1) {
                cartClick.Reduce(position);
            } else {
                Toast.makeText(context, "数量不能少于1", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 自定义类，这里面主要放的就是item中组件对象
     */
    private class ViewHolder {
        /**
         * Views found once at inflation and reused on every rebind of this row.
         */
        private ImageView image;
        private TextView tvprice;
        private TextView tvtitle;
        private TextView tvnum;
        private TextView tvtotal;
        private CheckBox cb;
        private ImageView iv_reduce;
        private ImageView iv_add;
        private Button btdelect;
        private TextView tvarr;
        private TextView tvfinish;
        private Button btedit;
        private LinearLayout llnum;

        public TextView getTvfinish() {
            return tvfinish;
        }

        public void setTvfinish(TextView tvfinish) {
            this.tvfinish = tvfinish;
        }

        public TextView getTvarr() {
            return tvarr;
        }

        public void setTvarr(TextView tvarr) {
            this.tvarr = tvarr;
        }

        public Button getBtdelect() {
            return btdelect;
        }

        public void setBtdelect(Button btdelect) {
            this.btdelect = btdelect;
        }

        public ImageView getImage() {
            return image;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

        public TextView getTvprice() {
            return tvprice;
        }

        public void setTvprice(TextView tvprice) {
            this.tvprice = tvprice;
        }

        public TextView getTvtitle() {
            return tvtitle;
        }

        public void setTvtitle(TextView tvtitle) {
            this.tvtitle = tvtitle;
        }

        public TextView getTvnum() {
            return tvnum;
        }

        public void setTvnum(TextView tvnum) {
            this.tvnum = tvnum;
        }

        public TextView getTvtotal() {
            return tvtotal;
        }

        public void setTvtotal(TextView tvtotal) {
            this.tvtotal = tvtotal;
        }

        public ImageView getIv_reduce() {
            return iv_reduce;
        }

        public void setIv_reduce(ImageView iv_reduce) {
            this.iv_reduce = iv_reduce;
        }

        public ImageView getIv_add() {
            return iv_add;
        }

        public void setIv_add(ImageView iv_add) {
            this.iv_add = iv_add;
        }

        public CheckBox getCb() {
            return cb;
        }

        public void setCb(CheckBox cb) {
            this.cb = cb;
        }
    }
}
