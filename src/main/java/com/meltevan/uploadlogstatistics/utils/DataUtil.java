/*
 * Converts archived StBean rows into StatisticsMsg upload records, one to one and in order. It
 * returns null, not an empty list, for null or empty input.
 */
package com.meltevan.uploadlogstatistics.utils;

import com.meltevan.uploadlogstatistics.playlog.StBean;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {
    public static List<StatisticsMsg> listAdapter(List<StBean> beanList) {
        List<StatisticsMsg> dataList = null;
        if (beanList != null && beanList.size() > 0) {
            dataList = new ArrayList<>();
            for (StBean bean : beanList) {
                // len is narrowed to int, and the eight-argument constructor fills every field,
                // including playlist_id and mtl_type.
                dataList.add(new StatisticsMsg(
                        bean.getMtl_name(),
                        bean.getStatis_time(),
                        bean.getTime_segment(),
                        bean.getTotal(),
                        (int) bean.getLen(),
                        bean.getPlay_type(),
                        bean.getPlay_list_id(),
                        bean.getMtl_type()
                ));
            }
        }
        return dataList;
    }
}
