package com.wb.unitywechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.obmezo.dating.zuiqiangdedanao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WXSdkImp {
	/**
	 * volatile ensures other threads never see a partly built instance from the double-checked
	 * lock below.
	 */
	private static volatile WXSdkImp instance;
	private WXSdkImp(){

	}
	private IWXAPI wxApi;
	private Activity mActivity;
	private static  String APP_ID = "";

	/**
	 * ShareUrl sets 1 and ShareImage sets 2 so onResp can name the share that finished; it is 0
	 * until the first share.
	 */
	private int shareType_ = 0;
	public static WXSdkImp getInstance()
	{
		if (instance == null)
		{
			synchronized (WXSdkImp.class)
			{
				if (instance == null)
				{
					instance = new WXSdkImp();
				}
			}
		}
		return instance;
	}



	public void initSDKImp(String WechatId)
	{
		// Binds the API to the current Unity activity; wxApi stays null until this runs, so every
		// other method depends on it.
		mActivity = UnityPlayer.currentActivity;
		APP_ID = WechatId;
		wxApi = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
		wxApi.registerApp(APP_ID);

	}


	public void OnWxEntry(WXEntryActivity wxEntryActivity)
	{
		wxApi.handleIntent(wxEntryActivity.getIntent(), wxEntryActivity);
	}

	public void OnWxEntryIntent (Intent intentData,WXEntryActivity wxEntryActivity)
	{
		wxApi.handleIntent(intentData, wxEntryActivity);
	}

		/**
		 * 登录
		 */
		public void login() {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The timestamp becomes the state token WeChat echoes back in the response.
			req.state = String.valueOf(System.currentTimeMillis());

			wxApi.sendReq(req);
		}



	


	/**
	 * 微信是否安装
	 */
	public boolean isWXAppInstalled()
	{
		return wxApi.isWXAppInstalled();
	}



	public void onResp(BaseResp baseResp)
	{
		// Login replies carry the auth code in msg on success and the error text otherwise; share
		// replies carry only the error code.
		if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			//授权返回
			SendAuth.Resp response = (SendAuth.Resp) baseResp;
			JSONObject object = new JSONObject();
			try {
				switch (baseResp.errCode) {
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						object.put("msg", baseResp.errStr);
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						object.put("msg", baseResp.errStr);
						break;
					case BaseResp.ErrCode.ERR_UNSUPPORT:
						object.put("msg", baseResp.errStr);
						break;
					case BaseResp.ErrCode.ERR_COMM:
						object.put("msg", baseResp.errStr);
						break;
					case BaseResp.ErrCode.ERR_OK:
						object.put("msg", response.code);
						break;
					default:
						object.put("msg", baseResp.errStr);
						break;
				}
				object.put("code", baseResp.errCode);
				object.put("funcname", "wxLogin");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// the payload carries the auth code, so only the error code is logged
			Log.d("wx", "wxLogin errCode: " + baseResp.errCode);
			UnityWeChatSDK.SendMessage(object.toString());
		}else if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
		{

			//分享朋友结果返回
			JSONObject object = new JSONObject();
			try
			{
				object.put("code",baseResp.errCode);

				// Any value other than 1, including 0 before any share, is reported as an image
				// share.
				if(shareType_ == 1)
				{
					object.put("funcname", "WXShareUrl");
				}else{
					object.put("funcname", "WXShareImg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UnityWeChatSDK.SendMessage(object.toString());

			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				if(shareType_ == 1)
				{
					//分享文章成功
				}else{
					//分享图片成功
				}
			} else {

				if(shareType_ == 1)
				{
					//分享文章失败
				}else{
					//分享图片失败
				}
			}


		}
	}



	private  Bitmap stringToBitmap(String strBase64) {
		Bitmap bitmap = null;
		try {
			byte[] bytes = Base64.decode(strBase64, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
		{
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try
		{
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * 分享图片
	 * @param strBase64
	 * @param lScene
	 */
	public void ShareImage(String strBase64, int lScene) {
	
		shareType_ = 2;

		Bitmap mBitmap = stringToBitmap(strBase64);
		WXImageObject imgObj = new WXImageObject(mBitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		//设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, 200, 200, true);
		// The full image is freed here unless it is the 200x200 thumbnail, which bmpToByteArray
		// recycles after compressing.
		if (thumbBmp != mBitmap)
		{
			mBitmap.recycle();
		}
	
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The prefix keeps transaction ids distinct between image and webpage requests made in the
		// same millisecond.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		// Scene 0 shares to a chat; any other value posts to Timeline.
		if(lScene == 0)
		{
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		else
		{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		//调用api接口发送数据到微信
		wxApi.sendReq(req);
	}

	/**
	 * 分享文章
	 * @param url
	 * @param title
	 * @param content
	 * @param strThumbBase64
	 */
	public void ShareUrl(String url, String title, String content,int lScene , String strThumbBase64) {
		
		shareType_ = 1;
		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		//用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
	
		// The thumbnail is optional: a null or empty one sends the link with no image.
		if (null != strThumbBase64 && !"".equals(strThumbBase64))
		{
			Bitmap bitmap = Bitmap.createScaledBitmap(stringToBitmap(strThumbBase64), 150, 150, true);
			msg.thumbData = bmpToByteArray(bitmap, true);
		}
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;

		if(lScene == 0)
		{
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		else
		{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		wxApi.sendReq(req);
	}
}
