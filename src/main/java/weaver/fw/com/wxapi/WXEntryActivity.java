/*
 * Receives WeChat SDK callbacks when WeChat returns to the app, and forwards their results as
 * broadcasts before closing. onCreate builds the API handle and hands it the launching intent,
 * which leads to this activity's onResp. Card-package selections and mini-program returns each
 * broadcast their JSON under the "wxJson" extra with their own action; other response types only
 * finish.
 */
package weaver.fw.com.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.StringUtil;

import weaver.fw.com.util.WeaverUtil;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private boolean isFromWeb;
	/**
	 * 与微信交互的api
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(StringUtil.isNotEmpty(WeaverUtil.WXAppid)){
			api = WXAPIFactory.createWXAPI(this, WeaverUtil.WXAppid, false);
		}else{
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		}
		// Passes the launching intent to the SDK so it can dispatch the result back to onReq or
		// onResp here.
		api.handleIntent(this.getIntent(), this);
	}

	/**
	 * Requests from WeChat are ignored, and nothing here finishes the activity.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

		switch (resp.getType()) {
			// 从微信卡包选择卡券
			case 16:
				ChooseCardFromWXCardPackage.Resp response = (ChooseCardFromWXCardPackage.Resp) resp;
				// cardItemList中包含所有临时选中的卡券的信息
				String wxJson = response.cardItemList;
				Intent it = new Intent();
				it.putExtra("wxJson", wxJson);
				it.setAction("wx.fapiao.action");
				// Limits delivery to receivers inside this app's own package.
				it.setPackage(getPackageName());
				sendBroadcast(it);
				finish();
				break;
			// 从小程序返回
			case 19:
				WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
				String extraData =launchMiniProgramResp.extMsg;
				Intent it1 = new Intent();
				it1.putExtra("wxJson", extraData);
				it1.setAction("wx.miniprogram.action");
				it1.setPackage(getPackageName());
				sendBroadcast(it1);
				finish();
				break;
			// Any other response closes the activity without a broadcast.
			default:
				finish();
				break;
		}
	}

}
