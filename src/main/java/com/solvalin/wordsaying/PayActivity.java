/*
 * Runs the membership purchase screen: a fixed grid of feature tiles, a grid of plans fetched from
 * the server, and a pay button that opens a bottom sheet for choosing Alipay or WeChat Pay. A
 * purchase sends the selected plan's id and a device string to the server, which returns an order
 * that is handed to the matching payment SDK. Alipay's outcome comes back through resultHandler,
 * and WeChat's through the BaseResp subscriber. Both paths reach onPaySuccess, which refetches the
 * user, stores it, broadcasts PAY_SUCCESS and closes the screen. planAdapter and wxApi are created
 * in initViews, so loading and paying depend on it having run.
 */
package com.solvalin.wordsaying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import utils.AppInstallUtils;
import util.ColorParser;
import app.util.Logger;

import app.function.PlanAdapter;

import com.alipay.sdk.app.PayTask;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.StringResult;
import com.dalmeren.view.NoScrollGridView;
import com.dalmeren.web.WebPageActivity;
import com.dalmeren.web.WebPageArgument;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solvalin.wordsaying.request.RequestClient;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import constants.AgreementUrls;

import app.account.ConfigData;
import app.account.ConfigResult;
import app.account.ItemData;
import app.account.ItemListResult;
import app.account.PayResult;
import app.account.UserInfoResponse;

import gj.PaySheetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	TextView vipLabel;
	NoScrollGridView functionGrid;
	TextView planLabel;
	TextView buyPolicyText;
	NoScrollGridView planGrid;
	TextView payText;

	/**
	 * Owns the user's plan selection, and startPayment reads the chosen plan from it.
	 */
	private PlanAdapter planAdapter;
	private IWXAPI wxApi;
	/**
	 * Set to the first plan when the list loads, but startPayment overwrites it with the adapter's
	 * selected item, so the adapter's selection decides the order.
	 */
	private ItemData selectedPlan;
	/**
	 * Replaced by whatever list the server returns, which may be null.
	 */
	private List<ItemData> plans = new ArrayList<>();

	/**
	 * Shows a progress dialog, fetches the plan list and passes it to planAdapter. The dialog is
	 * dismissed in onComplete.
	 */
	private void loadPlans() {
		showProgressDialog();
		ObservableDecorator.decorateRx2(RequestClient.getInstance().getPlan())
				.subscribe(new ApiObserver<ItemListResult>() {
					@Override
					public void onResult(ItemListResult result) {
						Logger.log("devlog", "查询服务列表结果：" + ColorParser.stringify(result.getData()));
						plans = result.getData();
						// A null list leaves the adapter as it was. An empty list is still passed
						// to the adapter, but no plan is preselected.
						if (plans != null) {
							planAdapter.setItems(plans);
							if (!plans.isEmpty()) {
								selectedPlan = plans.get(0);
							}
						}
					}

					@Override
					public void onComplete() {
						super.onComplete();
						dismissProgressDialog();
					}

					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * 支付宝异步回调通知
	 */
	private Handler resultHandler = new Handler() {
		// Handles only messages with what == 1, which launchAlipay's worker thread posts. msg.obj
		// is the raw map from payV2, and PayResult parses it to expose resultStatus. The handler
		// is created when the activity is instantiated, so this runs on the main thread.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.parseResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					onPaySuccess();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");
					} else if ("6001".equals(resultStatus)) {
						showToast("取消支付");
					} else {
						showToast("支付失败");
					}
				}
			}
		}
	};

	/**
	 * A context that is not an Activity, such as the application context, needs
	 * FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, PayActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * A static list of feature tiles. Icons and labels are matched by index, and getCount uses
	 * iconIds.length (10), so R.array.vip_functions must hold at least 10 entries or getView
	 * indexes past labels.
	 */
	private class FunctionAdapter extends BaseAdapter {
		private int[] iconIds = {
				R.drawable.vip_zidongshibie_ico_xxh, R.drawable.vip_wenzidonghua_ico_xxh, R.drawable.vip_yinfutiaodong_ico_xxh,
				R.drawable.vip_shuangyuzimu_ico_xxh, R.drawable.vip_tupianpinjie_ico_xxh, R.drawable.vip_rongtukge_ico_xxh,
				R.drawable.vip_shipinjiazimu_ico_xxh, R.drawable.vip_tupiancaijian_ico_xxh, R.drawable.vip_zhizuoshichang_ico_xxh,
				R.drawable.vip_hailianggecig_ico_xxh
		};
		private String[] labels = getResources().getStringArray(R.array.vip_functions);

		@Override
		public int getCount() {
			return iconIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the drawable resource id at the position, not the label.
			return iconIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new view on every call and does not reuse convertView. The icon is a top
			// compound drawable, with a 20px gap before the 12sp label and 20px of bottom padding.
			AppCompatTextView textView = new AppCompatTextView(PayActivity.this);
			textView.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.text));
			textView.setTextSize(12);
			textView.setText(labels[position]);
			textView.setGravity(Gravity.CENTER);
			textView.setCompoundDrawablePadding(20);
			textView.setPadding(0, 0, 0, 20);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, iconIds[position], 0, 0);
			return textView;
		}
	}

	/**
	 * payType comes from the bottom sheet: 1 means Alipay and any other value means WeChat. Both
	 * paths require a selected plan. Without one, the user is asked to choose a service and no
	 * request is made.
	 */
	private void startPayment(int payType) {
		selectedPlan = planAdapter.getSelectedItem();
		if (payType == 1) {
			if (selectedPlan != null) {
				requestAlipayOrder(String.valueOf(selectedPlan.getId()));
			} else {
				showToast("请选择所要购买的服务");
			}
		} else {
			if (selectedPlan != null) {
				requestWechatOrder(String.valueOf(selectedPlan.getId()));
			} else {
				showToast("请选择所要购买的服务");
			}
		}
	}

	/**
	 * The server returns the signed order string in data, and launchAlipay silently ignores it if
	 * it is empty. Errors are only printed.
	 */
	private void requestAlipayOrder(String goodsId) {
		String deviceInfo = buildDeviceInfo();
		ObservableDecorator.decorateRx2(RequestClient.getInstance().payWithAlipay(goodsId, deviceInfo))
				.subscribe(new ApiObserver<StringResult>() {
					@Override
					public void onResult(StringResult value) {
						String orderInfo = value.getData();
						launchAlipay(orderInfo);
					}

					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onComplete() {
					}
				});
	}

	/**
	 * The server returns the WeChat prepay fields as ConfigData. A null payload shows a toast
	 * asking the user to retry.
	 */
	private void requestWechatOrder(String goodsId) {
		String deviceInfo = buildDeviceInfo();
		ObservableDecorator.decorateRx2(RequestClient.getInstance().payWithWechat(goodsId, deviceInfo))
				.subscribe(new ApiObserver<ConfigResult>() {
					@Override
					public void onResult(ConfigResult value) {
						if (value.getData() != null) {
							launchWechatPay(value.getData());
						} else {
							showToast("支付订单生成失败，请重试");
						}
					}

					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onComplete() {
					}
				});
	}

	/**
	 * Copies the server-signed fields into a PayReq, using the fixed package value "Sign=WXPay".
	 * The outcome is handled later by receiveWechatPayCode, which subscribes to BaseResp events.
	 */
	private void launchWechatPay(ConfigData config) {
		PayReq request = new PayReq();
		request.appId = config.getAppid();
		request.partnerId = config.getPartnerid();
		request.prepayId = config.getPrepayid();
		request.nonceStr = config.getNoncestr();
		request.timeStamp = config.getTimestamp();
		request.packageValue = "Sign=WXPay";
		request.sign = config.getSign();
		request.extData = "app data";
		wxApi.sendReq(request);
	}

	/**
	 * Joins the device fields with "|". For example, brand "acme", device "d1", model "M1",
	 * release "13" and app info X give "acme|d1|M1|13|X|wordsaying".
	 */
	private String buildDeviceInfo() {
		StringBuilder builder = new StringBuilder(Build.BRAND);
		builder.append("|").append(Build.DEVICE);
		builder.append("|").append(Build.MODEL);
		builder.append("|").append(Build.VERSION.RELEASE);
		builder.append("|").append(AppInstallUtils.getAppInfo(this));
		builder.append("|").append("wordsaying");
		String deviceInfo = builder.toString();
		Logger.d("devlog", "设备信息：" + deviceInfo);
		return deviceInfo;
	}

	/**
	 * The sheet is dismissed before startPayment runs, and the method value chosen in PaySheetView
	 * is passed to it unchanged.
	 */
	private void showPayMethodSheet() {
		BottomSheetDialog sheet = new BottomSheetDialog(this);
		PaySheetView paySheetView = new PaySheetView(this, new PaySheetView.OnMethodSelectedListener() {
			@Override
			public void onMethodSelected(int value) {
				sheet.dismiss();
				startPayment(value);
			}
		});
		sheet.setContentView(paySheetView.build());
		sheet.show();
	}

	@Override
	protected void initViews() {
		setTitleBar(getString(R.string.vip_center), true);
		vipLabel = (TextView) findViewById(R.id.vipLabel);
		functionGrid = (NoScrollGridView) findViewById(R.id.functions);
		planLabel = (TextView) findViewById(R.id.planLabel);
		buyPolicyText = (TextView) findViewById(R.id.buyPolicy);
		planGrid = (NoScrollGridView) findViewById(R.id.plans);
		payText = (TextView) findViewById(R.id.payText);
		buyPolicyText.setOnClickListener(this);
		payText.setOnClickListener(this);
		vipLabel.setText(getString(R.string.vip_label, getString(R.string.app_name)));
		FunctionAdapter adapter = new FunctionAdapter();
		functionGrid.setAdapter(adapter);
		// Disabling the grid stops the feature tiles from reacting to taps.
		functionGrid.setEnabled(false);
		planAdapter = new PlanAdapter(this);
		planGrid.setAdapter(planAdapter);
		// The WeChat API handle must exist before launchWechatPay sends a request.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		loadPlans();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.payText:
				showPayMethodSheet();
				break;
			case R.id.buyPolicy:
				WebPageActivity.start(activity, new WebPageArgument("用户协议", AgreementUrls.userAgreement));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Object event) {
	}

	/**
	 * 调用支付宝支付功能
	 */
	public void launchAlipay(final String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			return;
		}
		// payV2 returns only once the payment flow ends, so it runs on a new thread. Its result
		// map is sent to resultHandler with what = 1, which handles it on the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				resultHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveWechatPayCode(BaseResp resp) {
		// ERR_OK counts as success, -1 shows a cancel toast, and any other code shows a failure
		// toast. ThreadMode.MAIN keeps the handling on the UI thread.
		int errCode = resp.errCode;
		if (errCode == BaseResp.ErrCode.ERR_OK) {
			onPaySuccess();
		} else if (errCode == -1) {
			showToast("取消支付");
		} else {
			showToast("支付失败");
		}
	}

	/**
	 * 支付成功
	 */
	public void onPaySuccess() {
		// Refetches the current user after payment. The user is stored and PAY_SUCCESS is
		// broadcast only when the response carries data. finish runs in both onComplete and
		// onError, so the screen closes whether or not the refresh succeeds.
		showToast("支付成功");
		// 查询最新的用户信息
		ObservableDecorator.decorateRx2(RequestClient.getInstance().getFolkMe())
				.subscribe(new ApiObserver<UserInfoResponse>() {
					@Override
					public void onResult(UserInfoResponse value) {
						UserInfo info = value.getData();
						if (info != null) {
							LocalData.get().setUserInfo(info);
							sendEvent(MessageEvent.PAY_SUCCESS);
						}
					}

					@Override
					public void onComplete() {
						finish();
					}

					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
						finish();
					}
				});
	}
}
