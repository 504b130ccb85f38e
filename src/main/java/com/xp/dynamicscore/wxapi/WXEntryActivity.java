package com.xp.dynamicscore.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

/**
 * 此类继承 {@link AbsWXCallbackActivity} 无需重写任何内容或方法
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
