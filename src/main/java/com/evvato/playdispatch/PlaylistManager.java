/*
 * Picks which PlayItem2 to play from a sparse slot map. It walks slots through a CyclicIndex and
 * skips entries whose type, date range, repeat rule or time window exclude them now. takeNextItem
 * is the main entry: it keeps returning the current item until its max play count is used or its
 * remaining count hits zero, then advances. When a full cycle finds nothing available, a built-in
 * five-unit picture item is returned instead. currentIndex, currentItem and playCount carry state
 * between calls.
 */
package com.evvato.playdispatch;

import android.text.TextUtils;
import android.util.SparseArray;

import com.m.player.MediaItem;
import com.m.g.player.XmlNode;
import com.evvato.playdispatch.index.CyclicIndex;
import com.evvato.playdispatch.index.CyclicIndexImpl;
import com.evvato.playzone.PlayZoneItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PlaylistManager {
    private PlayItem2 currentItem;
    /**
     * Its count is the highest key plus one, so empty slots are visited and then skipped.
     */
    private CyclicIndex order;
    private SparseArray<PlayItem2> items;
    /**
     * -1 means no item has been chosen yet, which makes takeNextItem call nextItem first.
     */
    private int currentIndex = -1;
    /**
     * Plays already granted to currentItem; nextItem and forceNextItem reset it to 0.
     */
    private int playCount = 0;

    /**
     * Leaves items null until putItem or setItems supplies them.
     */
    public PlaylistManager() {
        setOrder(new CyclicIndexImpl());
    }

    public PlaylistManager(SparseArray<PlayItem2> items) {
        this.items = items;
        setOrder(new CyclicIndexImpl());
        order.setCount(slotCount(items));
    }

    /**
     * Keys are kept sorted, so the last key plus one covers every slot; keys {0,3,7} give 8.
     */
    private static int slotCount(SparseArray<PlayItem2> items) {
        return items.size() == 0 ? 0 : items.keyAt(items.size() - 1) + 1;
    }

    /**
     * A null slot returns true here, but nextItem keeps looping because itemTemp is still null.
     * Type 0 always plays; any other type must pass the date, repeat and time checks.
     */
    private boolean isItemAvailable(PlayItem2 item) {
        if (item == null) return true;

        // 检查节目类型
        if (item.getType() == 0) return true;

        // 检查日期范围
        if (!TextUtils.isEmpty(item.getDateRange())) {
            try {
                // Format "yyyy-MM-dd~yyyy-MM-dd", compared at midnight of each day. Now must be
                // after the start midnight and before the end midnight, so the end day itself is
                // excluded; a missing or unparsable bound excludes the item.
                String[] date = item.getDateRange().split("~");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                long startDate = sdf.parse(date[0]).getTime();
                long endDate = sdf.parse(date[1]).getTime();
                if (startDate >= System.currentTimeMillis() || endDate <= System.currentTimeMillis()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // 检查重复规则
        try {
            // Format "<list> <mode>": mode 1 lists weekdays, mode 2 lists days of the month, e.g.
            // "1,3,5 1" allows Monday, Wednesday and Friday. Any other mode, a null rule or a bad
            // number excludes the item.
            String[] rule = item.getRepeatRule().split(" ");
            if ("1".equals(rule[1])) { // 按星期重复
                String[] weeks = rule[0].split(",");
                Calendar c = Calendar.getInstance();
                // DAY_OF_WEEK runs 1=Sunday to 7=Saturday; subtracting one and mapping 0 to 7
                // gives Monday=1 through Sunday=7.
                int week = c.get(Calendar.DAY_OF_WEEK) - 1 == 0 ? 7 : Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                boolean weekMatch = false;
                for (String s : weeks) {
                    if (Integer.parseInt(s) == week) {
                        weekMatch = true;
                        break;
                    }
                }
                if (!weekMatch) return false;
            } else if ("2".equals(rule[1])) { // 按日重复
                String[] dates = rule[0].split(",");
                int day = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE).get(Calendar.DAY_OF_MONTH);
                boolean dayMatch = false;
                for (String s : dates) {
                    if (Integer.parseInt(s) == day) {
                        dayMatch = true;
                        break;
                    }
                }
                if (!dayMatch) return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // 检查时间范围
        try {
            // Format "HH:mm:ss~HH:mm:ss" applied to today's date, with both ends exclusive. A
            // window crossing midnight such as "22:00:00~02:00:00" never matches, and a parse
            // failure falls through to false.
            String[] time = item.getTimeRange().split("~");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            String today = day.format(new Date());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long startTime = sdf.parse(today + " " + time[0]).getTime();
            long endTime = sdf.parse(today + " " + time[1]).getTime();
            if (startTime < System.currentTimeMillis() && endTime > System.currentTimeMillis()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns false after removing the slot when no plays remain. The order count is unchanged, so
     * the slot is later met as empty and skipped.
     */
    private boolean discardCurrentIfExhausted() {
        if (currentItem.getRemainingCount() == 0) {
            items.remove(currentIndex);
            return false;
        }
        return true;
    }

    /**
     * Each call uses one play: with a max of 3 it returns true three times, then false; a max of 0
     * or less never plays.
     */
    private boolean canPlayAgain() {
        if (playCount < currentItem.getMaxPlayCount()) {
            playCount++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fallback picture item with length 5; it is returned but never stored in items.
     */
    private PlayItem2 createDefaultItem() {
        MediaItem area = new MediaItem();
        area.setPath("a.jpg");
        area.setKey("pic");
        area.setLength(5L);
        area.setHeight(1);
        area.setWidth(-1);
        area.setSource("pic");
        area.setInfo(new XmlNode());
        PlayZoneItem defaultItem = new PlayZoneItem();
        defaultItem.bind(area);
        return defaultItem;
    }

    public PlayItem2 nextItem() {
        if (items.size() == 0) {
            return null;
        }
        // With currentIndex at -1 the scan counts slot 0 as its start.
        int startIndex = Math.max(currentIndex, 0);
        PlayItem2 itemTemp = null;
        while (itemTemp == null) {
            currentIndex = order.nextIndex();
            itemTemp = items.get(currentIndex);
            if (isItemAvailable(itemTemp)) {
                currentItem = itemTemp;
            } else {
                itemTemp = null;
            }
            // Coming back to startIndex with nothing found means a full cycle failed, so the
            // default item ends the loop.
            if (itemTemp == null && startIndex == currentIndex) {
                itemTemp = createDefaultItem();
                currentItem = itemTemp;
            }
        }
        playCount = 0;
        return itemTemp;
    }

    /**
     * Ignores a null item or a negative index. Otherwise it replaces any item at that index and
     * grows the order count to cover it without shrinking: count 4 with index 9 becomes 10.
     */
    public void putItem(int index, PlayItem2 item) {
        if (item == null || index < 0) {
            return;
        }
        if (items == null) {
            items = new SparseArray<>();
        }
        if (items.get(index) != null) {
            items.delete(index);
        }
        items.append(index, item);
        order.setCount(Math.max(order.getCount(), index + 1));
    }

    /**
     * Keeps the given array itself. A currentIndex now beyond the range is reset to -1 so the next
     * takeNextItem picks again.
     */
    public void setItems(SparseArray<PlayItem2> items) {
        this.items = items;
        order.setCount(slotCount(items));
        if (currentIndex >= order.getCount()) {
            currentIndex = -1;
        }
    }

    public void setOrder(CyclicIndex order) {
        this.order = order;
    }

    /**
     * Steps backwards through previousIndex and takes the first non-null slot without any
     * availability check.
     */
    public PlayItem2 forceNextItem() {
        if (items.size() == 0) {
            return null;
        }
        PlayItem2 itemTemp = null;
        while (itemTemp == null) {
            currentIndex = order.previousIndex();
            itemTemp = items.get(currentIndex);
            currentItem = itemTemp;
        }
        playCount = 0;
        return itemTemp;
    }

    public SparseArray<PlayItem2> getItems() {
        return items;
    }

    public PlayItem2 getCurrentItem() {
        // Once items is empty this returns null even if an item is still remembered.
        return (items != null && items.size() > 0) ? currentItem : null;
    }

    /**
     * Recurses after each advance. For item A with max 2 and plays remaining, calls one and two
     * return A and the third moves on and returns the next item.
     */
    public PlayItem2 takeNextItem() {
        if (items == null || items.size() <= 0) {
            currentItem = null;
            return null;
        }
        if (currentIndex == -1) {
            nextItem();
        }
        if (canPlayAgain()) {
            if (discardCurrentIfExhausted()) {
                return currentItem;
            } else {
                // An exhausted item is dropped and a replacement is chosen within the same call.
                nextItem();
                return takeNextItem();
            }
        } else {
            nextItem();
            return takeNextItem();
        }
    }
}
