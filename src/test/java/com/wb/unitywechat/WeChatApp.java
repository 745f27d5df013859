package com.wb.unitywechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.obmezo.dating.zuiqiangdedanao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Stands in for the WeChat app, for the tests and UnityHostExample: installed as com.tencent.mm
 * with WeChat's certificate, it reads the SDK's requests and answers them as WeChat does.
 */
final class WeChatApp {
    private WeChatApp() {}

    static void install() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The request that last reached WeChat. */
    static Bundle received() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras();
    }

    /** The intent with which WeChat opens the game's WXEntryActivity to answer. */
    static Intent answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** Answers the way WeChat does: opens the game's WXEntryActivity with the response. */
    static WXEntryActivity reply(BaseResp resp) {
        return Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).create().get();
    }

    /** The JSON that the game last received. */
    static JSONObject gameReceived() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        String message = logs.get(logs.size() - 1).msg;
        return new JSONObject(message.substring(message.indexOf(' ') + 1));
    }
}
