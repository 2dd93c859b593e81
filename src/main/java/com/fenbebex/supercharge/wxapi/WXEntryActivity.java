/*
 * WeChat opens this activity with its result. onCreate hands the intent to the open SDK, which
 * reports back through onResp, and then finishes at once. Only a successful SendAuth result is
 * passed on.
 */
package com.fenbebex.supercharge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenbebex.supercharge.utils.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback activity: the code of a granted auth goes to the withdrawal screen as the WX_ACCESS_TOKEN broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.wx_appid, false);
        api.handleIntent(getIntent(), this);
        // The activity has no layout and is finished right away.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancels, denials and other response types are dropped without a broadcast.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("WX_ACCESS_TOKEN");
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            // setPackage keeps the auth code from reaching other apps' receivers.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }
}
