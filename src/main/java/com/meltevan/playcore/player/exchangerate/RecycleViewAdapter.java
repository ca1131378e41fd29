/*
 * Renders ExchangeRate items as rows of seven TextViews in a RecyclerView. The list is held by
 * reference, so ExchangeRatePlayer refills displayRates in place and calls notifyDataSetChanged to
 * redraw. Font size, text color and column widths are applied when a row holder is built, from
 * config and from the width given at construction, so a config change reaches only holders created
 * afterwards. Clicks and long clicks report the bound position to the optional listener.
 */
package com.meltevan.playcore.player.exchangerate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m.player.IdRes;
import com.m.player.LayoutRes;
import com.meltevan.playcore.player.exchangerate.model.ExchangeRate;
import com.meltevan.playcore.player.exchangerate.model.RateSettingInfo2;

import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter {
    private List<ExchangeRate> items;
    private int parentWidth;
    private ItemClickListener clickListener;
    RateSettingInfo2 config;

    // data is passed into the constructor
    public RecycleViewAdapter(List<ExchangeRate> data, int width, RateSettingInfo2 config) {
        // Stored by reference, not copied, so every change the caller makes to this list shows up
        // after notifyDataSetChanged.
        this.items = data;
        // Base for the column widths; a width of 0 makes every column 0 pixels wide.
        this.parentWidth = width;
        this.config = config;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RateItemHolder rateItemHolder = (RateItemHolder) holder;
        // Kept on the holder so clicks report the row's bound position; rebinding a recycled
        // holder overwrites it.
        rateItemHolder.position = position;

        ExchangeRate info = items.get(position);
        rateItemHolder.nameView.setText(info.getSpotSellingRate());
        // Concatenating with an empty string turns any value into text, and null becomes the text
        // null.
        rateItemHolder.buyingRateView.setText(info.getSpotBuyingRate() + "");
        rateItemHolder.buyingPriceView.setText(info.getCurrencyName() + "");
        rateItemHolder.sellingRateView.setText(info.getDiscountRate() + "");
        rateItemHolder.sellingPriceView.setText(info.getCashSellingPrice() + "");
        rateItemHolder.discountPriceView.setText(info.getCashBuyingPrice() + "");
        rateItemHolder.publishTimeView.setText(info.getPublishTime());

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with no parent, so the layout root's own parameters are dropped and set here
        // instead: full width, with the height wrapping the content.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_item_layout, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new RateItemHolder(view);
    }

    // stores and recycles views as they are scrolled off screen
    class RateItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameView;
        public TextView buyingRateView;
        public TextView buyingPriceView;
        public TextView sellingRateView;
        public TextView sellingPriceView;
        public TextView discountPriceView;
        public TextView publishTimeView;
        public int position;

        public RateItemHolder(View rowView) {
            super(rowView);
            rowView.setOnClickListener(this);
            rowView.setOnLongClickListener(this);
            nameView = (TextView) rowView.findViewById(IdRes.Name);
            buyingRateView = (TextView) rowView.findViewById(IdRes.BuyingRate);
            buyingPriceView = (TextView) rowView.findViewById(IdRes.BuyingPrice);
            sellingRateView = (TextView) rowView.findViewById(IdRes.SellingRate);
            sellingPriceView = (TextView) rowView.findViewById(IdRes.SellingPrice);
            discountPriceView = (TextView) rowView.findViewById(IdRes.DiscountPrice);
            publishTimeView = (TextView) rowView.findViewById(IdRes.PublishTime);

            //字体大小等属性
            nameView.setTextSize(config.getFontSize());
            // setTextSize with a float uses scaled pixels. The size is read once per holder, so a
            // font size that measureRows sets later applies only to holders created afterwards.
            buyingRateView.setTextSize(config.getFontSize());
            buyingPriceView.setTextSize(config.getFontSize());
            sellingRateView.setTextSize(config.getFontSize());
            sellingPriceView.setTextSize(config.getFontSize());
            discountPriceView.setTextSize(config.getFontSize());
            publishTimeView.setTextSize(config.getFontSize());

            nameView.setTextColor(config.getTextColor());
            buyingRateView.setTextColor(config.getTextColor());
            buyingPriceView.setTextColor(config.getTextColor());
            sellingRateView.setTextColor(config.getTextColor());
            sellingPriceView.setTextColor(config.getTextColor());
            discountPriceView.setTextColor(config.getTextColor());
            publishTimeView.setTextColor(config.getTextColor());

            //主要是要重新算布局的宽度
            ViewGroup.LayoutParams layoutParams = nameView.getLayoutParams();
            // The columns take 14%, then 13% four times, then 10% and 20% of parentWidth, 96% in
            // all. With 1920 that gives 268, four columns of 249, then 192 and 384 pixels, 1840 in
            // total. Each params object is changed in place, and requestLayout applies it.
            layoutParams.width = (int) (parentWidth * 0.14);
            nameView.requestLayout();

            layoutParams = buyingRateView.getLayoutParams();
            layoutParams.width = (int) (parentWidth * 0.13);
            buyingRateView.requestLayout();

            layoutParams = buyingPriceView.getLayoutParams();
            layoutParams.width = (int) (parentWidth * 0.13);
            buyingPriceView.requestLayout();

            layoutParams = sellingRateView.getLayoutParams();
            layoutParams.width = (int) (parentWidth * 0.13);
            sellingRateView.requestLayout();

            layoutParams = sellingPriceView.getLayoutParams();
            layoutParams.width = (int) (parentWidth * 0.13);
            sellingPriceView.requestLayout();

            layoutParams = discountPriceView.getLayoutParams();
            layoutParams.width = (int) (parentWidth * 0.10);
            discountPriceView.requestLayout();

            layoutParams = publishTimeView.getLayoutParams();
            layoutParams.width = (int) (parentWidth * 0.20);
            publishTimeView.requestLayout();
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until a listener is set.
            if (clickListener != null) clickListener.onItemClick(position);
        }

        @Override
        public boolean onLongClick(View view) {
            if (clickListener != null)
                return clickListener.onItemLongClick(position);
            // Without a listener, the long click is reported as not consumed.
            return false;
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
