package com.obmezo.dating.zuiqiangdedanao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.wb.unitywechat.WXSdkImp;

/**
 * 微信的入口activity
 * 用于处理授权操作
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		WXSdkImp.getInstance().OnWxEntry(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replace the stored intent so later getIntent calls see this callback, not the one that
        // first launched the activity.
        setIntent(intent);
		WXSdkImp.getInstance().OnWxEntryIntent(intent,this);
    }



    //请求回调
    @Override
    public void onReq(BaseReq baseReq) {
		
    }

    //发送到微信请求的响应结果//微信回调结果
    @Override
    public void onResp(BaseResp baseResp) {


		WXSdkImp.getInstance().onResp(baseResp);

		Log.d("wx","onResp");


        // Close once the response has been forwarded, so control returns to the game.
        finish();
    }
}
