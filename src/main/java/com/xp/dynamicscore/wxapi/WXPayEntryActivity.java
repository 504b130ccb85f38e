package com.xp.dynamicscore.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 此类继承 {@link AbsWXPayCallbackActivity} 无需重写任何内容或方法，
 * 此类是微信支付回调界面
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
