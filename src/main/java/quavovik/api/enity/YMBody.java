package quavovik.api.enity;

import java.io.Serializable;

/**
 * 人体检测结果（RSBodyDetect 的列表元素）
 */
public class YMBody implements Serializable {
}
