/*
 * A Serializable carrier for a parsed push message. It is put into intents as the "data" extra for
 * the opened activity. The type field selects the target screen in the receiver, while the id
 * fields name the notice, enterprise, supply, waybill or bill that the screen shows. intervalTime
 * is given in seconds and is only acted on for type 204.
 */
package com.cyvonia.kzwlg.push;

import java.io.Serializable;

/**
 * 功能： 接收的推送传输消息实体
 * 
 */
public class PushEntity implements Serializable {

    /**
     * Fixed so that instances serialized into intent extras deserialize against this class layout.
     */
    private static final long serialVersionUID = 7246497879746472617L;

    /**
     * Push category code, such as 100 for a notice or 204 for a waybill awaiting transport. Values
     * matching no switch case open the home screen.
     */
    private int               type;                                    // 接收的是哪类消息

    private String            noticeId;                                // 公告消息ID

    private String            enterpriseId;                            // 个人信息，待认证信息，未通过认证消息
    /**
     * 存放撮单大厅supplyId，含参个部落，以及结标社交网待认证撮单大厅供货信息以及结标通知未通过认证撮单大厅供货信息
     */
    private String            supplyId;
    /**
     * 存放运单id，含接单发货待查看运单待支付待运输运输中待确认待认证接单发货待查看支付撤单未接单未发货运单
     * 
     */
    private String            waybillId;

    /**
     * 存放账单billId，含收款状态更新支付成功支付失败交易提现成功提现失败冻结银行卡审核拒绝银行卡变为不可用账号变为不可用不存在用户
     */
    private String            billId;

    private String            updateUri;                               // 检查版本更新

    /**
     * Only a value above zero starts location uploads. It is multiplied by 1000 before being saved
     * as milliseconds.
     */
    private long              intervalTime;                            // 单位为秒；此数据用于
                                                                        // 上传位置信息的时间间隔

    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }


    public String getNoticeId() {
        return noticeId;
    }


    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }


    public String getEnterpriseId() {
        return enterpriseId;
    }


    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }


    public String getSupplyId() {
        return supplyId;
    }


    public void setSupplyId(String supplyId) {
        this.supplyId = supplyId;
    }


    public String getWaybillId() {
        return waybillId;
    }


    public void setWaybillId(String waybillId) {
        this.waybillId = waybillId;
    }


    public String getBillId() {
        return billId;
    }


    public void setBillId(String billId) {
        this.billId = billId;
    }


    public String getUpdateUri() {
        return updateUri;
    }


    public void setUpdateUri(String updateUri) {
        this.updateUri = updateUri;
    }


    public long getIntervalTime() {
        return intervalTime;
    }


    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

}
