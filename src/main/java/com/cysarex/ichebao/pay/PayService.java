/*
 * Retrofit endpoints that post the same PayRequest to the prepaid path, with pay_type picking
 * ALIPAY or WXPAY. Only the ALIPAY reply is wrapped in KyxHttpResult.
 */
package com.cysarex.ichebao.pay;

import com.cysarex.ichebao.service.kyx.KyxHttpResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PayService {
    @POST("api/payment/prepaid" + "?pay_type=ALIPAY")
    Observable<KyxHttpResult<PayResp>> getAliPayInfo(@Body PayRequest request);

    @POST("api/payment/prepaid" + "?pay_type=WXPAY")
    Observable<WxPayResp> getWxPayInfo(@Body PayRequest request);
}
