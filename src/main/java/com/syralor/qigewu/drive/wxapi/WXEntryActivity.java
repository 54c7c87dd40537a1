/*
 * Binds the inherited callback activity under this application's wxapi package.
 */
package com.syralor.qigewu.drive.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
