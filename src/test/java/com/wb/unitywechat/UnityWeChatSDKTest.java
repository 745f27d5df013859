/*
 * Checks the plug-in's paths under Robolectric: the WeChat install check, login, sharing a URL and
 * an image with their thumbnails, and downloading and installing an APK. Each test starts from a
 * fresh game activity published through UnityPlayer.currentActivity, a registered com.tencent.mm
 * package and an Init call. An SDK call then starts an activity whose extras WeChatApp.received()
 * decodes as the request, WeChatApp.reply() or answer() delivers a response to WXEntryActivity,
 * and assertGameReceived() checks the JSON logged for the game. png, serve and awaitStarted are
 * shared with UnityHostExample.
 */
package com.wb.unitywechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.obmezo.dating.zuiqiangdedanao.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityWeChatSDKTest {
    /**
     * The activity the SDK sees as the game; the install tests poll it for the installer intent.
     */
    private Activity game;

    @Before
    public void startGame() throws Exception {
        // Runs before every test, so each one starts with WeChat present and the SDK initialised
        // against a new activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        WeChatApp.install();
        UnityWeChatSDK.Init("WeChat", "OnWeChat", "wx0123456789abcdef");
    }

    /** A PNG of the given size in base64, as the game hands images over. */
    static String png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new ARGB_8888 bitmap is all transparent pixels and PNG ignores the quality value, so
        // only the width and height matter.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the bytes back to a bitmap so sizes compare as text such as "150x150"; bytes that
     * are not an image make decodeByteArray return null and this line throw.
     */
    private static String size(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** Serves body at the returned address from 127.0.0.1. */
    static String serve(byte[] body) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back into the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // The exact body length is sent as the content length, so the client knows when the
            // download is complete.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    /** What the activity starts within five seconds, or null. */
    static Intent awaitStarted(Activity activity) throws Exception {
        Intent intent = null;
        // Polls up to 100 times at 50 ms, about five seconds, because the intent may be started
        // after InstallApk has returned.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private static void assertGameReceived(String funcname, int code, String msg) throws Exception {
        // Reads the last line logged under "Unity", which UnityPlayer.UnitySendMessage writes.
        JSONObject json = WeChatApp.gameReceived();
        assertEquals(funcname, json.getString("funcname"));
        assertEquals(code, json.getInt("code"));
        // optString with a null default yields null when there is no msg, so passing null asserts
        // that the answer carried no message.
        assertEquals(msg, json.optString("msg", null));
    }

    @Test
    public void isWXAppInstalledFollowsTheDevice() {
        assertTrue(UnityWeChatSDK.isWXAppInstalled());
        // Removing com.tencent.mm must flip the result, so the check has to follow the package
        // manager on each call rather than a value kept from Init.
        shadowOf(game.getPackageManager()).removePackage("com.tencent.mm");
        assertFalse(UnityWeChatSDK.isWXAppInstalled());
    }

    @Test
    public void loginSendsTheRequestAndEachAnswerReachesTheGame() throws Exception {
        UnityWeChatSDK.login();
        SendAuth.Req req = new SendAuth.Req(WeChatApp.received());
        assertEquals("snsapi_userinfo", req.scope);
        assertFalse(req.state.isEmpty());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "0a1b2c";
        // reply returns the WXEntryActivity it opened, which must finish itself after passing the
        // answer on.
        assertTrue(WeChatApp.reply(resp).isFinishing());
        assertGameReceived("wxLogin", 0, "0a1b2c");

        // The same response now fails: the game gets errCode as code and errStr as msg, not the
        // "0a1b2c" still set on it.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "user cancelled";
        WeChatApp.reply(resp);
        assertGameReceived("wxLogin", BaseResp.ErrCode.ERR_USER_CANCEL, "user cancelled");
    }

    @Test
    public void shareUrlSendsTheWebPageWithAThumbnailOnlyWhenGiven() throws Exception {
        // Scene 0 maps to WXSceneSession, and an empty thumbnail string leaves thumbData null.
        UnityWeChatSDK.ShareUrl("https://example.com/a", "Title", "Text", 0, "");
        SendMessageToWX.Req req = new SendMessageToWX.Req(WeChatApp.received());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertEquals("Text", req.message.description);
        assertNull(req.message.thumbData);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        WeChatApp.reply(resp);
        assertGameReceived("WXShareUrl", BaseResp.ErrCode.ERR_SENT_FAILED, null);

        // Scene 1 maps to WXSceneTimeline, and the 600x400 PNG comes back as a 150x150 thumbnail.
        UnityWeChatSDK.ShareUrl("https://example.com/a", "Title", "Text", 1, png(600, 400));
        req = new SendMessageToWX.Req(WeChatApp.received());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("150x150", size(req.message.thumbData));
    }

    @Test
    public void shareImageSendsTheImageWithAThumbnail() throws Exception {
        UnityWeChatSDK.ShareImage(png(640, 480), 1);
        SendMessageToWX.Req req = new SendMessageToWX.Req(WeChatApp.received());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The image itself goes out at its full 640x480 while its thumbnail is 200x200; a 200x200
        // source below also gives 200x200.
        assertEquals("640x480", size(((WXImageObject) req.message.mediaObject).imageData));
        assertEquals("200x200", size(req.message.thumbData));
        WeChatApp.reply(new SendMessageToWX.Resp());
        assertGameReceived("WXShareImg", 0, null);

        UnityWeChatSDK.ShareImage(png(200, 200), 0);
        assertEquals("200x200", size(new SendMessageToWX.Req(WeChatApp.received()).message.thumbData));
    }

    @Test
    public void anAnswerThatArrivesAsANewIntentReachesTheGame() throws Exception {
        // Only create() runs, so the entry activity is already open when the answer arrives
        // through newIntent rather than through a fresh launch.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).create();
        UnityWeChatSDK.ShareUrl("https://example.com/a", "Title", "Text", 0, null);
        entry.newIntent(WeChatApp.answer(new SendMessageToWX.Resp()));
        assertGameReceived("WXShareUrl", 0, null);
        assertTrue(entry.get().isFinishing());
    }

    @Test
    public void installApkDownloadsTheFileAndOpensTheInstallerOnIt() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 42};
        File file = new File(Environment.getExternalStorageDirectory(), "update/game.apk");
        new UnityWeChatSDK().InstallApk(serve(apk), file.getPath());
        Intent intent = awaitStarted(game);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The installer gets a content URI under the app's file provider and its "sd" root, not a
        // file path.
        assertEquals("content://com.obmezo.dating.zuiqiangdedanao.fileprovider/sd/update/game.apk", intent.getData().toString());
        // The flags must equal exactly these two, so any extra flag fails the test.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void installApkFromAnAddressWhereNothingAnswersStartsNoInstaller() throws Exception {
        // The test expects port 9 on loopback to give no answer, so the download fails;
        // awaitStarted then runs its full five seconds and must return null.
        new UnityWeChatSDK().InstallApk("http://127.0.0.1:9/game.apk",
                new File(Environment.getExternalStorageDirectory(), "game.apk").getPath());
        assertNull(awaitStarted(game));
    }
}
