/*
 * Serves calls from pages in the SDK web view through the IJSBusinessPresenter hooks. Each call's
 * params is a JSON string that carries the page's "callback" function name and, for bind and
 * switch, a "type" of "gp" or "fb". initPageInfo, bindAccount and switchAccount answer the page
 * through BusinessCallback.onFinished(callbackMethod, json). That json is a Gson-serialised
 * Games37JSParams holding a result code string, a message and page data. The page data includes
 * the Google Play and Facebook bind state read from Games37UserInformation. Bind and switch
 * results come back asynchronously through ResultCallback. Purchase and payment calls hand off to
 * other screens and close the web view.
 */
package com.lanrato.riversdk.games37.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.login.manager.Games37BindManagerImpl;
import com.lanrato.riversdk.games37.login.manager.Games37LoginManagerImpl;
import com.lanrato.riversdk.games37.model.Games37JSParams;
import com.lanrato.riversdk.games37.model.Games37JSUserInfo;
import com.lanrato.riversdk.games37.model.Games37PageInfo;
import com.lanrato.riversdk.games37.model.Games37PlatBindInfo;
import com.lanrato.riversdk.games37.model.Games37UserInformation;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Games37JSPresenter extends IJSBusinessPresenter {
	
	public static final String TAG = Games37JSPresenter.class.getSimpleName();
	
	public static final String URL = "url";
	public static final String CALLBACK = "callback";
	public static final String TYPE = "type";
	
	public Games37JSPresenter() {
		
	}

	/**
	 * Starts the Google Play purchase with the API key from the SDK config map and the purchase
	 * view class name. The web view is closed straight after launching, without waiting for any
	 * purchase result.
	 */
	@Override
	public void RvSDKInAppPurchase(Activity activity, PurchaseInfo purchaseInfo) {
		LogHelper.i(TAG, "RvSDKInAppPurchase purchaseInfo=" + (purchaseInfo == null?"null":purchaseInfo.toString()));
		Games37PurchaseManagerImpl.openGooglePlayPurchase(activity,
				SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY"),
				"com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView",
				purchaseInfo);
		closeWebView(activity);
	}

	@Override
	public void openThirdPayment(Activity activity) {
		LogHelper.i(TAG, "openThirdPayment");
		// Opens the recharge page in a new web view and then closes the current one.
		Games37WebViewUtils.openWebView(activity, WebViewUtil.WebType.RECHARGE, null);
		closeWebView(activity);
	}

	@Override
	public void openBrowser(Activity activity, String params) {
		LogHelper.i(TAG, "openBrowser params = " + params);
		try {
			// If params is not valid JSON, the error is only printed and no browser opens. A
			// missing "url" becomes an empty string through optString before session wrapping.
			JSONObject jsonParams = new JSONObject(params);
			String openUrl = jsonParams.optString(URL);
			openUrl = Games37WebViewUtils.wrapperSessionRequestURL(activity, openUrl, null);
			Games37WebViewUtils.openBrowser(activity, openUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void initPageInfo(Activity activity, String params, BusinessCallback callback) {
		LogHelper.i(TAG, "initPageInfo params = " + params);
		// With null or empty params nothing happens and the page gets no reply.
		if (!TextUtils.isEmpty(params)) {
			List<Games37PlatBindInfo> list = new ArrayList<Games37PlatBindInfo>();
			list.add(new Games37PlatBindInfo("gp", Games37UserInformation.getInstance().isBindGooglePlay(), Games37UserInformation.getInstance().getGpName()));
			list.add(new Games37PlatBindInfo("fb", Games37UserInformation.getInstance().isBindFacebook(), Games37UserInformation.getInstance().getFbName()));
			
			Games37JSUserInfo jsUserInfo = new Games37JSUserInfo("",
					Games37LoginDao.getInstance().getServerId(activity),
					"",
					Games37LoginDao.getInstance().getRoleName(activity),
					Games37LoginDao.getInstance().getUserId(activity),
					Games37LoginDao.getInstance().getLoginAccount(activity));
			
			Games37PageInfo pageInfo = new Games37PageInfo(list, jsUserInfo);
			
			Games37JSParams jsParams = new Games37JSParams();
			jsParams.setData(pageInfo);
			jsParams.setMsg(activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_init_success")));
			// The result is always "1", paired with the init-success string resource.
			jsParams.setResult(String.valueOf(1));
			
			String jsData = new Gson().toJson(jsParams);
			
			// Params is parsed only after the reply has been built. If it is invalid JSON, the
			// error is logged and the callback is never invoked.
			try {
				JSONObject jsonParams = new JSONObject(params);
				String callbackMethod = jsonParams.optString(CALLBACK);
				callback.onFinished(callbackMethod, jsData);
			} catch (JSONException e) {
				LogHelper.e(TAG, "initPageInfo Exception = "+ e);
			}
		}
	}
	
	
	@Override
	public void bindAccount(Activity activity, String params, BusinessCallback callback) {
		LogHelper.i(TAG, "bindAccount params=" + params);
		try {
			JSONObject jsonParams = new JSONObject(params);
			String callbackMethod = jsonParams.optString(CALLBACK);
			
			// Unlike switchAccount, "type" is read with getString, so a missing type throws. The
			// request is then dropped with no reply to the page.
			String type = jsonParams.getString(TYPE);
			
			requestBindAccount(activity, type, callbackMethod, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void requestBindAccount(final Activity activity, final String bindType, final String callbackMethod, final BusinessCallback callback) {
		// An unrecognised type still reaches bindPlatform, as NULL_TYPE.
		UserType userType = toUserType(bindType);
		Games37BindManagerImpl.bindPlatform(activity, userType, new ResultCallback<Map<String, String>>() {
			
			@Override
			public void onSuccess(int resultCode, Map<String, String> resultMap) {
				String msg = resultMap.get("msg");
				
				String jsData = buildPlatBindInfo(1, msg);
				LogHelper.e(TAG, "bindPlat jsParams = " + jsData);
				callback.onFinished(callbackMethod, jsData);
			}
			
			@Override
			public void onFailure(int resultCode, String errorMsg) {
				// Failure and error both pass the manager's own resultCode and message through to
				// the page.
				LogHelper.w(TAG, "bind failure! userType = " + bindType + "statusCode = " + resultCode + " errorMsg=" + errorMsg);
				
				String jsData = buildPlatBindInfo(resultCode, errorMsg);
				callback.onFinished(callbackMethod, jsData);
			}
			
			@Override
			public void onError(int resultCode, String errorMsg) {
				LogHelper.e(TAG, "bind error! userType = " + bindType + " errorMsg=" + errorMsg);
				
				String jsData = buildPlatBindInfo(resultCode, errorMsg);
				callback.onFinished(callbackMethod, jsData);
			}
		});
	}
	
	
	/**
	 * Builds a reply with only the bind list and no user info. The code is sent as a string, for
	 * example 1 becomes "1".
	 */
	private String buildPlatBindInfo(int resultCode, String message) {
		List<Games37PlatBindInfo> list = new ArrayList<Games37PlatBindInfo>();
		list.add(new Games37PlatBindInfo("gp", Games37UserInformation.getInstance().isBindGooglePlay(), Games37UserInformation.getInstance().getGpName()));
		list.add(new Games37PlatBindInfo("fb", Games37UserInformation.getInstance().isBindFacebook(), Games37UserInformation.getInstance().getFbName()));
		
		Games37PageInfo pageInfo = new Games37PageInfo();
		pageInfo.setBind_info(list);
		Games37JSParams jsParams = new Games37JSParams();
		jsParams.setData(pageInfo);
		jsParams.setMsg(message);
		jsParams.setResult(String.valueOf(resultCode));
		
		return new Gson().toJson(jsParams);
	}
	

	@Override
	public void switchAccount(Activity activity, String params, BusinessCallback callback) {
		LogHelper.i(TAG, "switchAccount params = " + params);
		// Any exception is caught and logged, so a bad params never escapes to the caller. A
		// missing "type" becomes "" and then NULL_TYPE.
		try {
			JSONObject jsonParams = new JSONObject(params);
			String callbackMethod = jsonParams.optString(CALLBACK);
			
			String type = jsonParams.optString(TYPE);
			requestSwitchAccount(activity, type, callbackMethod, callback);
		} catch (Exception e){
			LogHelper.e(TAG, "switchAccount Exception = "+ e);
		}
	}

	private void requestSwitchAccount(final Activity activity, final String type, final String callbackMethod, final BusinessCallback callback) {
		UserType userType = toUserType(type);

		DataBundle extras = new DataBundle();
		// The chosen UserType is passed by its string form, along with the FB_LOGINBEHAVIOR value
		// 1.
		extras.putStringData("USERTYPE", userType.toString());
		extras.putIntData("FB_LOGINBEHAVIOR", 1);
		
		Games37LoginManagerImpl.switchAccount(activity, extras, new ResultCallback<Map<String, String>>() {
			
			@Override
			public void onSuccess(int resultCode, Map<String, String> resultMap) {
				LogHelper.i(TAG, "login success! type = " + type);
				
				String msg = resultMap.get("msg");
				String jsData = buildPlatBindInfo(1, msg);
				callback.onFinished(callbackMethod, jsData);
				
				String succMsg = activity.getString(ResourceUtils.getStringId(activity, "d1_switch_account_success"));
				Games37LoginManagerImpl.switchAccountCallback2Game(activity, 1, succMsg, resultMap);
				// 切换账号成功后，关闭Webview
				if (null != activity && activity instanceof WebViewActivity) {
					activity.finish();
				}
			}
			
			@Override
			public void onFailure(int resultCode, String errorMsg) {
				LogHelper.w(TAG, "login error! type = " + type + "statusCode = " + resultCode + " errorMsg=" + errorMsg);
				
				String jsData = buildPlatBindInfo(resultCode, errorMsg);
				callback.onFinished(callbackMethod, jsData);
			}
			
			@Override
			public void onError(int resultCode, String errorMsg) {
				LogHelper.w(TAG, "login error! type = " + type + "statusCode = " + resultCode + " errorMsg=" + errorMsg);

				String jsData = buildPlatBindInfo(resultCode, errorMsg);
				callback.onFinished(callbackMethod, jsData);
			}
		});
	}
	
	
	/**
	 * Maps "fb" to FACEBOOK_TYPE and "gp" to GOOGLE_TYPE. Any other value, including null, gives
	 * NULL_TYPE, and calling equals on the literal keeps null input from throwing.
	 */
	private UserType toUserType(String type) {
		UserType userType = UserType.NULL_TYPE;
		if ("fb".equals(type)) {
			userType = UserType.FACEBOOK_TYPE;
		} else if ("gp".equals(type)) {
			userType = UserType.GOOGLE_TYPE;
		}
		return userType;
	}

}
