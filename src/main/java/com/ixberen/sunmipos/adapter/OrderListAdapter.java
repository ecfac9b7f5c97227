/*
 * Displays a list of orders in a RecyclerView, one item_order row per OrderEntity. A caller passes
 * the list to appendData, which swaps it in and redraws. onBindViewHolder then fills each row's
 * text from its entity and styles the amount with two spans that all rows share. Taps on a row's
 * detail and print buttons go to the single ItemOnClick listener, along with the row position, the
 * entity and an action code.
 */
package com.ixberen.sunmipos.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.interfaces.ItemOnClick;
import com.ixberen.sunmipos.utils.DensityUtil;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder>{
    private Context context;
    private List<OrderEntity> orderEntityList;
    AbsoluteSizeSpan sizeSpan;
    ForegroundColorSpan redSpan;
    private ItemOnClick itemOnClick;
    /**
     * Replaces the held list rather than adding to it: only the reference is stored. The whole
     * list is then redrawn; passing null leaves the adapter with zero rows.
     */
    public void appendData(List<OrderEntity> orderEntityList) {
        this.orderEntityList = orderEntityList;
        notifyDataSetChanged();
    }

    public OrderListAdapter(Context context) {
        this.context = context;
        // Both spans are built once here and reused on every bound row; the size is 14sp converted
        // to pixels for this context.
        redSpan = new ForegroundColorSpan(Color.RED);
        sizeSpan = new AbsoluteSizeSpan(DensityUtil.sp2px(context,14));
    }


    public void setItemOnClick(ItemOnClick itemOnClick) {
        this.itemOnClick = itemOnClick;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order,viewGroup,false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder orderViewHolder, final int position) {
        // Throws if appendData has not yet supplied a list, but getItemCount returns 0 in that
        // case, so no row is bound.
        final OrderEntity entity = orderEntityList.get(position);

        orderViewHolder.tv_phone.setText("手机号码：" + entity.getPhone());
        orderViewHolder.tv_time.setText("订单时间：" + entity.getOrderTime());
        orderViewHolder.tv_oilNo.setText(entity.getOil_gun() + " -> " +entity.getOilNo()+"#");
        orderViewHolder.tv_orderNo.setText("订单单号：" + entity.getOrderNo());
        String sumText =  "订单金额：" + entity.getTheoryTotal()+"元";
        SpannableString spannableString = new SpannableString(sumText);
        // Index 5 is just past the five-character label "订单金额：", and length-1 drops the trailing
        // "元". For a total of 12.5 the text "订单金额：12.5元" has length 10, so characters 5..9,
        // "12.5", are enlarged and turned red.
        spannableString.setSpan(sizeSpan,5,sumText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(redSpan,5,sumText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderViewHolder.tv_sum.setText(spannableString);
        // A new listener replaces the old one on each bind because recycled holders move to other
        // rows; position and entity are captured as of this bind.
        orderViewHolder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemOnClick != null){
                    // Action code 0 marks the detail button; the print button below sends 1.
                    itemOnClick.onClick(position,entity,0);
                }
            }
        });
        orderViewHolder.tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemOnClick != null){
                    itemOnClick.onClick(position,entity,1);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return orderEntityList == null? 0: orderEntityList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does no findViewById calls.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder  {
        TextView tv_phone,tv_oilNo,tv_orderNo,tv_time;
        TextView tv_sum;
        RoundTextView tv_detail,tv_print;

        public OrderViewHolder(View itemView) {
            super(itemView);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_oilNo = itemView.findViewById(R.id.tv_oilNo);
            tv_orderNo = itemView.findViewById(R.id.tv_orderNo);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_sum = itemView.findViewById(R.id.tv_sum);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            tv_print = itemView.findViewById(R.id.tv_print);
        }

    }
}
