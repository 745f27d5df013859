/*
 * Runs the plug-in end to end under Robolectric and prints each exchange: a login, three shares
 * and an APK install. Each SDK call starts an activity whose extras WeChatApp.received() reads
 * back as the request WeChat gets, and answer() then opens WXEntryActivity with a response and
 * prints the JSON logged for the game. received() takes the oldest unread started activity, so
 * each request must be read before the next SDK call.
 */
package com.wb.unitywechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the host's part as Unity does, with WeChatApp as the WeChat app, and prints what WeChat
 * receives and what the game receives: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = player;
        // The first two arguments name the receiving object and method, so each game log line
        // reads "WeChatManager.OnWeChat {json}" and gameReceived() parses what follows the space.
        UnityWeChatSDK.Init("WeChatManager", "OnWeChat", "wx0123456789abcdef");
        System.out.println("isWXAppInstalled without WeChat: " + UnityWeChatSDK.isWXAppInstalled());
        WeChatApp.install();
        System.out.println("isWXAppInstalled with WeChat: " + UnityWeChatSDK.isWXAppInstalled());

        UnityWeChatSDK.login();
        SendAuth.Req auth = new SendAuth.Req(WeChatApp.received());
        System.out.println("login -> WeChat: scope " + auth.scope + ", state " + auth.state);
        SendAuth.Resp code = new SendAuth.Resp();
        code.code = "081aBc2d";
        // errCode stays 0, so the game should get this code back as its msg.
        answer(code);

        UnityWeChatSDK.ShareUrl("https://example.com/event", "Event", "Join us", 0, "");
        share("ShareUrl");
        // Scene 1 shares to the timeline and the 300x300 PNG gives the request a thumbnail, while
        // scene 0 with an empty string above gives none.
        UnityWeChatSDK.ShareUrl("https://example.com/event", "Event", "Join us", 1, UnityWeChatSDKTest.png(300, 300));
        share("ShareUrl with a thumbnail");
        UnityWeChatSDK.ShareImage(UnityWeChatSDKTest.png(640, 480), 0);
        share("ShareImage");

        File file = new File(Environment.getExternalStorageDirectory(), "update/game.apk");
        // Downloads 4096 zero bytes from a loopback server into update/game.apk, then opens the
        // installer on it; awaitStarted waits up to five seconds for that intent.
        new UnityWeChatSDK().InstallApk(UnityWeChatSDKTest.serve(new byte[4096]), file.getPath());
        Intent installer = UnityWeChatSDKTest.awaitStarted(player);
        System.out.println("InstallApk: " + file + " holds " + file.length() + " bytes; installer " + installer + " " + installer.getData());
    }

    private static void share(String job) throws Exception {
        SendMessageToWX.Req req = new SendMessageToWX.Req(WeChatApp.received());
        System.out.println(job + " -> WeChat: scene " + req.scene + ", title " + req.message.title + ", thumbnail " + (req.message.thumbData == null ? 0 : req.message.thumbData.length) + " bytes");
        // A default response has errCode 0, so the game sees a success.
        answer(new SendMessageToWX.Resp());
    }

    private static void answer(BaseResp resp) throws Exception {
        WeChatApp.reply(resp);
        System.out.println("  game <- " + WeChatApp.gameReceived());
    }
}
