/*
 * Keeps a scrolling, touch-disabled list of captured photos with temperature, gender and time,
 * shown inside the camera screen's root FrameLayout. initListLayoutParams must run first: it fixes
 * the list's size and position and derives the item cap from the height. On its first call with a
 * root layout present, it also adds the list hidden, and show() reveals it later. addItem appends
 * to the listItems array that the adapter reads, trims the oldest entry, refreshes the adapter and
 * switches to bottom-anchored scrolling, so it needs the adapter that getContainerView builds.
 */
package com.nortevo.perature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.playdispatch.R;
import com.nortevo.CameraTemperature;
import com.evvato.playdispatch.LayoutBounds;
import com.evvato.winallplayer.AppContext;

import java.util.ArrayList;

public class PeratureList {
    private ListView listView = null;
    private FrameLayout.LayoutParams listLayoutParams = null;
    private CameraTemperature cameraTemperature;
    /**
     * Backing store shared with the adapter built in getContainerView; the adapter reads it by
     * position, so changes show up after refresh().
     */
    private final ArrayList<ListItem> listItems = new ArrayList<>();
    private ArrayAdapter<ListItem> listAdapter;

    private int layoutHeight = 0;
    /**
     * Item cap before the oldest entry is dropped; 5 until initListLayoutParams recomputes it from
     * the layout height.
     */
    private int maxItemSize = 5;
    /**
     * Extra rows added to the visible count when sizing the cap, and also the item count above
     * which the list anchors to its bottom.
     */
    private final int overSize = 2;

    public PeratureList(CameraTemperature cameraTemperature) {
        this.cameraTemperature = cameraTemperature;
    }

    /**
     * Null bitmaps are ignored. Trimming runs before the add and only when the list already
     * exceeds maxItemSize, so with a cap of 6 the list grows to 7 and then each add drops index 0
     * and stays at 7. A cap of 0 or less turns trimming off. The refresh call needs listAdapter,
     * so getContainerView must have run first.
     */
    public void addItem(Bitmap bitmap, String temperate, boolean isOver, String gender, String time) {
        if (bitmap == null) return;
        if (maxItemSize > 0 && listItems.size() > maxItemSize) {
            listItems.remove(0);
        }
        listItems.add(new ListItem(bitmap, temperate, isOver, gender, time));
        refresh();
        stackFromStack();
    }

    /**
     * Empties the backing list without notifying the adapter; the view catches up on the next
     * refresh().
     */
    void clearListItems() {
        listItems.clear();
    }

    /**
     * Rounds dp to the nearest pixel: at density 2.75, 106 dp is 291.5, plus 0.5 gives 292.0, and
     * truncation yields 292.
     */
    public int dip2px(Context context, float dpValue) {
        DisplayMetrics dmMetrics = context.getResources().getDisplayMetrics();
        return (int) (dpValue * dmMetrics.density + 0.5f);
    }

    /**
     * One row of the list, holding exactly what addItem received: photo, temperature text,
     * over-limit flag, gender and time.
     */
    static class ListItem{
        Bitmap photo;
        String perature;
        String gender;
        String time;
        boolean isOverPerature = false;
        public ListItem(Bitmap photo, String perature, boolean isOverPerature, String gender, String time) {
            this.photo = photo;
            this.perature = perature;
            this.isOverPerature = isOverPerature;
            this.gender = gender;
            this.time = time;
        }
    }

    /**
     * Builds the ListView and its adapter once, and only after initListLayoutParams has set
     * listLayoutParams; before that it returns null. Later calls reuse the same view, which keeps
     * the params it was built with, and pass it to removeParentView each time before returning it.
     */
    public View getContainerView(){
        if(listLayoutParams != null && listView == null){
            listView = new ListView(cameraTemperature.mContext);
            listView.setLayoutParams(listLayoutParams);
            listView.setDivider(null);
            listView.setDividerHeight(2);
            listView.setVerticalScrollBarEnabled(false);
            // Disabled so the list only displays and ignores touches; scrolling comes from the
            // transcript mode set in stackFromStack.
            listView.setEnabled(false);
            listView.setBackgroundColor(Color.WHITE);

            // Resource id 0 is never inflated, because getView is overridden and inflates
            // perature_list_item itself.
            listAdapter = new ArrayAdapter<ListItem>(cameraTemperature.mContext, 0, listItems){
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    final ListItem listItem = listItems.get(position);
                    // A recycled row is reused when the ListView supplies one, so every field
                    // below is rewritten on each bind.
                    if (convertView == null)
                        convertView = cameraTemperature.mContext.getLayoutInflater().inflate(R.layout.perature_list_item, parent, false);
                    ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_photo);// 图片
                    TextView mGender = (TextView) convertView.findViewById(R.id.tv_gender);// 性别
                    TextView mPerature = (TextView) convertView.findViewById(R.id.tv_perature);// 温度
                    TextView mTime = (TextView) convertView.findViewById(R.id.tv_time);// 时间

                    Bitmap photo = listItem.photo;
                    // A row without a photo gets a solid colour; rows from addItem always carry
                    // one, since null bitmaps are rejected there.
                    if(photo == null){
                        ivHead.setBackgroundResource(R.color.rss_bg_pink);
                    }else{
                        Drawable drawable = new BitmapDrawable(photo);
                        ivHead.setBackground(drawable);
                    }

                    mGender.setText("性别：" + listItem.gender);
                    mPerature.setText("温度：" + listItem.perature + "℃");
                    // Red text for readings flagged over the limit, green otherwise.
                    mPerature.setTextColor(Color.parseColor(listItem.isOverPerature?"#FF0000":"#00FF00"));
                    mTime.setText("时间：" + listItem.time);

                    return convertView;
                }
            };

            listView.setAdapter(listAdapter);
        }

        final View listContainerView = listView;
        cameraTemperature.removeParentView(listContainerView);
        return listContainerView;
    }

    /**
     * Recomputes size, margins and item cap on every call. Example: a 1000-pixel-high area with
     * 106 dp rows at density 2.75 (292 px) gives 1000 / 292 = 3, plus overSize 2, so maxItemSize
     * becomes 5.
     */
    public void initListLayoutParams(LayoutBounds listLayoutBounds) {
        layoutHeight = listLayoutBounds.getHeight();
        boolean firstSet = false;
        if(cameraTemperature.rootFrameLayout != null && listLayoutParams == null){
            firstSet = true;
        }
        listLayoutParams = new FrameLayout.LayoutParams(listLayoutBounds.getWidth(), listLayoutBounds.getHeight());
        listLayoutParams.leftMargin = listLayoutBounds.getLeft();
        listLayoutParams.topMargin= listLayoutBounds.getTop();
        // getContainerView builds the view here because listLayoutParams was just set; the second
        // call returns the same instance, which starts invisible until show().
        if(firstSet && getContainerView() != null){
            cameraTemperature.rootFrameLayout.addView(getContainerView());
            listView.setVisibility(View.INVISIBLE);
        }
        int itemHeight = dip2px(AppContext.getInstance(), 106);
        maxItemSize = listLayoutBounds.getHeight() / itemHeight + overSize;
    }

    /**
     * Needs listAdapter, which exists only after getContainerView has built the list.
     */
    void refresh() {
        listAdapter.notifyDataSetChanged();
    }

    public void show() {
        if(listView != null){
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Once more than two items are present, rows anchor to the bottom and the list scrolls to the
     * newest on each change; nothing here undoes these settings, even after clearListItems.
     */
    public void stackFromStack() {
        if (listAdapter.getCount() > overSize) {
            listView.setStackFromBottom(true);
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }
}
