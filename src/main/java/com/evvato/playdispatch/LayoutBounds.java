package com.evvato.playdispatch;

/**
 * EventBus 事件：区域的位置和大小（PlayContainer.setLocation 发出）。
 * 参数顺序与调用方一致：(文件, 区域名, 宽, 高, 左, 上)；区域名 X/Y/Z 为特殊区域的键
 */
public class LayoutBounds {

    private String name;
    private String key;
    private int width;
    private int height;
    private int left;
    private int top;

    public LayoutBounds(String name, String key, int width, int height, int left, int top) {
        this.name = name;
        this.key = key;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
    }

    public String getKey() {
        return key;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public String getBounds() {
        return name + " " + key + " " + width + "x" + height + "+" + left + "+" + top;
    }
}
