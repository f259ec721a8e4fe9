package com.zenrera.hdearth.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class PayResultTest {

    @Test
    public void readsStatusAndResultOfTheAlipayMap() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "6001");
        raw.put("result", "{\"alipay_trade_app_pay_response\":{}}");
        raw.put("memo", "用户取消");

        PayResult payResult = new PayResult(raw);

        assertEquals("6001", payResult.getResultStatus());
        assertEquals("{\"alipay_trade_app_pay_response\":{}}", payResult.getResult());
    }
}
