/*
 * Binds the inherited payment callback activity under this application's wxapi package.
 */
package com.syralor.qigewu.drive.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
