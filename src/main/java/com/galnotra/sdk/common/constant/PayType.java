/*
 * Payment channels, each paired with the integer code that getPayType exposes.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

/**
 * 支付方式
 */
public enum PayType implements Serializable {

    /**
     * Code -1 means no channel is chosen.
     */
    TYPE_NONE(-1),

    TYPE_GOOGLE(1),
    TYPE_PLAY_PHONE(2),
    TYPE_ALI(3),
    TYPE_WECHAT(4),
    TYPE_UNION(5),
    TYPE_PAYSSION(6),
    TYPE_PAYPAL(7),
    TYPE_MY_CARD(8),
    TYPE_HUAWEI_ABROAD(9),
    TYPE_SAMSUNG(10),
    // Alipay through the account-linked channel; the server still sees pay_type 3.
    TYPE_ALI_ACL(101);

    /**
     * The code kept for each constant; the field is public and not final.
     */
    public int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
