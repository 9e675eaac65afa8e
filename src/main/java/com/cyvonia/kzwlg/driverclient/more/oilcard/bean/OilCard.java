/*
 * Holds one fuel card: fields the server fills through the list and detail tasks, plus amounts and
 * a selection flag kept only on the client while cards are edited. It implements Serializable, so
 * a card can go through Java serialization.
 */
package com.cyvonia.kzwlg.driverclient.more.oilcard.bean;

import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;

import java.io.Serializable;

/**
 * @类功能说明:油卡
 */
public class OilCard implements Serializable {
    //正常
    public static final int STATUS_NORMAL = 0;
    //未启用
    public static final int STATUS_UNUSED = 1;
    //已失效
    public static final int STATUS_USED = 2;
    /**
     * Pinned so Java serialization does not derive an ID from the class layout, which would shift
     * whenever a field is added.
     */
    private static final long serialVersionUID = 3690705296816741091L;
    private String recid;// #编码#
    private String code;// #卡号#
    private double denomination;// #面值#
    /**
     * Holds the raw integer the detail task reads from the state key; the list task never sets it,
     * so listed cards keep 0, which equals STATUS_NORMAL.
     */
    private int state;// #状态#
    private String company; // #加油站#
    /**
     * Only the detail task fills this; cards built from the list keep 0.
     */
    private double toPayAmount;     //返回未支付的进站费
    private WaybillInfo waybillInfo;    //运单信息，详情中返回
    /**
     * Neither task here sets this field or the two below it, so a freshly parsed card starts with
     * 0, false and 0.
     */
    private double edtDenomination; //编辑面值，用于提交时
    private boolean isSelected; //编辑状态下是否选中
    private double maxAmount;   //编辑时该份装油单最大可编辑面值
    /**
     * Only the list task sets this, from each item's time value; detail cards keep 0.
     */
    private long time;  //列表中返回

    //更多服务 返回用于判断能否充值
    private boolean needRecharge;

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getDenomination() {
        return denomination;
    }

    public void setDenomination(double denomination) {
        this.denomination = denomination;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public double getToPayAmount() {
        return toPayAmount;
    }

    public void setToPayAmount(double toPayAmount) {
        this.toPayAmount = toPayAmount;
    }

    public WaybillInfo getWaybillInfo() {
        return waybillInfo;
    }

    public void setWaybillInfo(WaybillInfo waybillInfo) {
        this.waybillInfo = waybillInfo;
    }

    public double getEdtDenomination() {
        return edtDenomination;
    }

    public void setEdtDenomination(double edtDenomination) {
        this.edtDenomination = edtDenomination;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isNeedRecharge() {
        return needRecharge;
    }

    public void setNeedRecharge(boolean needRecharge) {
        this.needRecharge = needRecharge;
    }
}
