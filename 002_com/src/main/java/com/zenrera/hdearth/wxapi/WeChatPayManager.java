package com.zenrera.hdearth.wxapi;

import android.content.Context;

import com.zenrera.hdearth.utils.ToolUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付与微信登录的发起方。结果由 WeChat 交给 WXPayEntryActivity / WXEntryActivity，
 * 再以 WX_PAY_* / WX_LOGIN_* 广播送回页面。
 */
public class WeChatPayManager {
    private final Context context;
    private final IWXAPI api;

    public WeChatPayManager(Context context, String appId) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    public void startWeChatPay(WeChatPayParams params) {
        PayReq req = new PayReq();
        req.appId = params.appId;
        req.partnerId = params.partnerId;
        req.prepayId = params.prepayId;
        req.packageValue = params.packageValue;
        req.nonceStr = params.nonceStr;
        req.timeStamp = params.timeStamp;
        req.sign = params.sign;
        send(req);
    }

    public void loginWithWeChat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        send(req);
    }

    private void send(BaseReq req) {
        // 未安装微信时 sendReq 不会有回调
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToolUtils.showTipInCenter(context, "请先安装微信");
        }
    }

    /**
     * 服务端下单返回的 7 个调起参数，packageValue 固定为 "Sign=WXPay"。
     */
    public static class WeChatPayParams {
        final String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;

        public WeChatPayParams(String appId, String partnerId, String prepayId, String packageValue,
                               String nonceStr, String timeStamp, String sign) {
            this.appId = appId;
            this.partnerId = partnerId;
            this.prepayId = prepayId;
            this.packageValue = packageValue;
            this.nonceStr = nonceStr;
            this.timeStamp = timeStamp;
            this.sign = sign;
        }
    }
}
