package com.syralor.qigewu.drive.wxapi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.PageHost;

/** WeChat returns to the app through its two entry activities. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final PageHost host = new PageHost();

    @Test
    public void theEntriesHandOverAndFinishAndPaymentStaysUnpaid() throws Exception {
        List<String> out = host.run("open com.syralor.qigewu.drive.wxapi.WXEntryActivity");
        assertTrue(out.contains("finished com.syralor.qigewu.drive.wxapi.WXEntryActivity result 0"));
        out = host.run("open com.syralor.qigewu.drive.wxapi.WXPayEntryActivity");
        assertTrue(out.contains("log WXPayCallback unpaid"));
        assertTrue(out.contains("finished com.syralor.qigewu.drive.wxapi.WXPayEntryActivity result 0"));
    }
}
