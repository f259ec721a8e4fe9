package com.zenrera.hdearth.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat 登录回调页（微信要求的固定类名）。把授权结果转成广播：成功 WX_LOGIN_SUCCESS（extra
 * "code"），取消 WX_LOGIN_CANCEL，拒绝 WX_LOGIN_DENIED，其余 WX_LOGIN_ERROR，然后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            intent = new Intent("com.zenrera.hdearth.WX_LOGIN_SUCCESS");
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            intent = new Intent("com.zenrera.hdearth.WX_LOGIN_CANCEL");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            intent = new Intent("com.zenrera.hdearth.WX_LOGIN_DENIED");
        } else {
            intent = new Intent("com.zenrera.hdearth.WX_LOGIN_ERROR");
        }
        // 接收方以 RECEIVER_NOT_EXPORTED 注册，广播限定本应用
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }
}
