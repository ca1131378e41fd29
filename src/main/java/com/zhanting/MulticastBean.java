package com.zhanting;

/**
 * 局域网控制端组播的一条控制消息（JSON）：终端号、控制类型（Idx / PlayCtrl / Volume）和数据。
 */
public class MulticastBean {
    private String Term_ID;
    private String Ctrl_type;
    private String Data;

    public String getTerm_ID() {
        return Term_ID;
    }

    public String getCtrl_type() {
        return Ctrl_type;
    }

    public String getData() {
        return Data;
    }
}
