package com.nd.paysdk;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

/**
 * 支付完成后回调
 *
 */
public interface NdPayCallBack{

    /**
     * 支付完成.
     *
     * @param chargeInfo 充值参数数据
     * @param state  支付结果 ,参考 PayState
     * @param extra1
     * @param extra2
     */
    void onComplete(ChargeInfo chargeInfo, PayState state, int extra1, String extra2);
}
