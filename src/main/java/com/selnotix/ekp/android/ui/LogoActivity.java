/*
 * Runs the startup sequence behind the logo screen. The sequence submits tasks to MainService and
 * advances each time refresh receives the matching task type. init checks the network and submits
 * the server-address check (17). Success there leads to login (1), then the post-login step (10),
 * which loads menu and icon data and then sets up push. The main screen opens either at once or
 * after the push broadcast and task 18. Any failed step returns result code 4 with an "errInfo"
 * extra to the calling activity and finishes.
 */
package com.selnotix.ekp.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.ekp.android.api.EkpApi;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.app.SimpleTextViewLoader;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.logic.Task;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.util.NetUtil;

import java.util.HashMap;
import java.util.List;

import org.androidpn.client.Constants;
import org.androidpn.client.NotificationServiceManager;

public class LogoActivity extends BaseActivity {

	private TextView mLoadingoBg;
	/**
	 * Status line whose text is updated as each step starts or fails.
	 */
	private TextView mTxtLoding;

	/**
	 * Taken from the launching intent and passed unchanged to doLogin, so they are null if the
	 * caller set no extras.
	 */
	private String mUserName;
	private String mPassWord;

	/**
	 * Values for msg.what, switched on in handler; only UPDATA_NONEED leads on to login.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	private final int UPDATA_UI = 5;
	private final int LOGOACTIVITY_FINISHED = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置成竖屏

		setContentView(R.layout.logo);

		mLoadingoBg = (TextView) findViewById(R.id.logo_bg);

		mTxtLoding = (TextView) findViewById(R.id.txtLoding);

		IntentFilter myIntentFilter = new IntentFilter();
		// Must match the action string checked in mBroadcastReceiver.onReceive.
		myIntentFilter.addAction("MESSAGE_NOTIFICATION_SUCCESS");
		// Registered here and unregistered in doCheckMessage or in the push-disabled branch of
		// messagecheck, else in onDestroy. Unregistering a receiver twice throws
		// IllegalArgumentException, which onDestroy ignores.
		LogoActivity.this.registerReceiver(mBroadcastReceiver, myIntentFilter);

		mBackground = (LinearLayout) findViewById(R.id.background_logo);

		Intent intent = getIntent();

		mUserName = intent.getStringExtra("username");
		mPassWord = intent.getStringExtra("password");
	}

	/**
	 * Submits task type 1; refresh case 1 handles the returned status string.
	 */
	public void doLogin(String username, String password) {
		HashMap hm = new HashMap();
		hm.put("activityName", "LogoActivity");
		hm.put("username", username);
		hm.put("password", password);
		Task ts = new Task(1, hm);
		MainService.newTask(ts);
	}

	/**
	 * Push is set up only when the stored "check_message" flag is true and the design info has
	 * both host and port. In any other case the flag is written back as false, the push service is
	 * stopped and the main screen opens at once. If push is set up, this method opens nothing and
	 * the sequence waits for the broadcast.
	 */
	public void messagecheck() {
		Boolean checkMessage = EkpApplication.sPref.getBoolean(
				"check_message", false);
		String host = MainService.sDesignInfo.getHost();
		String port = MainService.sDesignInfo.getPort();

		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)|| !checkMessage) {
			EkpApplication.sPref.edit().putBoolean("check_message", false).commit();
			try {
				NotificationServiceManager notificationServiceManager = new NotificationServiceManager(
						LogoActivity.this);
				notificationServiceManager
						.setNotificationIcon(R.drawable.notification);
				notificationServiceManager.stopService();
				
				// Any exception in this block is printed and skipped, so the receiver may stay
				// registered until onDestroy, while lastlogin below still runs.
				String userName = Constants.xmppManager.getUsername();
				String finalkey = "0";
				MainService.sApi.getMessageDetailUrl(userName, finalkey);
				LogoActivity.this.unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			lastlogin();

		} else {
			try {
				// Stopping and then starting through a new manager restarts the push service even
				// if it was already running.
				NotificationServiceManager stopManager = new NotificationServiceManager(
						LogoActivity.this);
				stopManager.setNotificationIcon(R.drawable.icon);
				stopManager.stopService();
				NotificationServiceManager serviceManager = new NotificationServiceManager(
						LogoActivity.this);
				serviceManager.setNotificationIcon(R.drawable.icon);
				serviceManager.startService();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Task 18 result is handled in refresh case 18. Unregistering here means later broadcasts no
	 * longer reach this activity, so only one task 18 is submitted.
	 */
	public void doCheckMessage() {

		HashMap hm = new HashMap();
		hm.put("activityName", "LogoActivity");
		hm.put("key", "1");
		Task ts = new Task(18, hm);
		MainService.newTask(ts);
		LogoActivity.this.unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("MESSAGE_NOTIFICATION_SUCCESS")) {
				doCheckMessage();
			}
		}
	};

	/** 完成登录回调 */
	private void onLoginSuccess() {
		try {
			_startExpriesCheck(EkpApplication.sMyself.getTimerout()); // 启动过期检查
		} catch (Exception e) {
			// The activity finishes, but execution continues and task 10 is still submitted below.
			finish();
			e.printStackTrace();
		}
		// Refresh case 10 handles this by calling startMainActivity.
		Task ts = new Task(10, null);
		MainService.newTask(ts);
	}

	/**
	 * Refresh case 17 reads the result string and either reports an error or starts login.
	 */
	private void doCHECKurl() {
		mTxtLoding.setText("验证服务器地址");
		Task ts = new Task(17, null);
		MainService.newTask(ts);
	}

	/**
	 * Container that MainService.doDownLoadBackground fills with the downloaded background.
	 */
	private LinearLayout mBackground = null;

	/**
	 * An empty "background_bg_url" shows the bundled logo drawable. A value not starting with
	 * "http:" or "https:" is appended directly to sBaseURL, with no separator added, so
	 * "img/bg.png" becomes sBaseURL followed by "img/bg.png". The download runs only when
	 * sIsUsedServerIcons is set.
	 */
	private void initBackgroundBgUrl() {

		if (TextUtils.isEmpty(EkpApplication.sPref.getString(
				"background_bg_url", ""))) {
			Drawable drawable = this.getBaseContext().getResources()
					.getDrawable(R.drawable.logo);
			mLoadingoBg.setBackgroundDrawable(drawable);
		} else {
			String backgroundBgUrl = "";
			if (!EkpApplication.sPref.getString("background_bg_url", "")
					.startsWith("http:")
					&& !EkpApplication.sPref.getString("background_bg_url", "")
							.startsWith("https:")) {
				backgroundBgUrl = EkpApplication.sBaseURL
						+ EkpApplication.sPref.getString("background_bg_url", "");
			} else {
				backgroundBgUrl = EkpApplication.sPref.getString(
						"background_bg_url", "");
			}
			if (EkpApplication.sIsUsedServerIcons
					&& !TextUtils.isEmpty(backgroundBgUrl)) {
				MainService.doDownLoadBackground(mBackground, backgroundBgUrl);
			}
		}

	}

	/**
	 * Resolves "logo_bg_url" the same way as the background URL, and also requires
	 * NetUtil.checkUrl to accept it. The fade below runs whether or not an image was loaded.
	 */
	private void initLoadingBgUrl() {

		if (!TextUtils.isEmpty(EkpApplication.sPref.getString("logo_bg_url", ""))) {
			String logoBgUrl = "";

			if (!EkpApplication.sPref.getString("logo_bg_url", "").startsWith(
					"http:")
					&& !EkpApplication.sPref.getString("logo_bg_url", "")
							.startsWith("https:")) {

				logoBgUrl = EkpApplication.sBaseURL
						+ EkpApplication.sPref.getString("logo_bg_url", "");
			} else {
				logoBgUrl = EkpApplication.sPref.getString("logo_bg_url", "");
			}

			if (NetUtil.checkUrl(logoBgUrl)) {
				if (EkpApplication.sIsUsedServerIcons
						&& !TextUtils.isEmpty(logoBgUrl)) {
					SimpleTextViewLoader.display(mLoadingoBg, logoBgUrl);
				}
			}
		}

		// Fades from 10% to full opacity over 3000 ms. The listener callbacks are empty, so no
		// step waits for the fade to end.
		AlphaAnimation fadeAnimation = new AlphaAnimation(0.1f, 1.0f);

		fadeAnimation.setDuration(3000);

		mLoadingoBg.startAnimation(fadeAnimation);

		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

		});
	}

	/**
	 * Exceptions propagate to startMainActivity. The menu is re-fetched only when the server menu
	 * version is non-null and differs from the cached one. To-do counts are fetched again on every
	 * call, one request per URL, stored under that URL.
	 */
	private void getMenu() throws Exception {
		// menuVersion 和 iconVersion
		MainService.getEKPDesignVersionInfo(MainService.sCfg);
		MainService.sCvg = MainService.sApi.getConfigVersion();
		// 获取menu
		if (MainService.sCvg.getMenuVersion() != null
				&& !MainService.sCvg.getMenuVersion()
						.equals(MainService.sMenuVersion)) {
			MainService.sMenuVersion = MainService.sCvg.getMenuVersion();
			EkpApplication.sMenuInfo = MainService.sApi.getMenuInfo();
		}
		// 获取待办数量
		List<String> todolist = EkpApplication.sMenuInfo.getToDoCountUrls();
		for (int i = 0; i < todolist.size(); i++) {
			MainService.sTodoCounts.put(todolist.get(i),
					EkpApi.getToDoCount(todolist.get(i)));
		}
		// 图标版本变化时更新图标
		if (!MainService.sCvg.getIconVersion().equals(
				MainService.sIconVersion)) {
			MainService.sIconVersion = MainService.sCvg.getIconVersion();
			if (!MainService.sIconVersion.equals(EkpApplication.sPref.getString(
					"iconVersion", ""))) {

				Editor edit = EkpApplication.sPref.edit();
				edit.putString("iconVersion",
						MainService.sCvg.getIconVersion()).commit();
				EkpApplication.sImageLoader.getImageManager().clear();
			}

			// 获取icon
			MainService.sIconInfo = MainService.sApi.getIconInfo();

			MainService.getIconsByIconInfo();
		}
	}

	/**
	 * Runs after login succeeds; the status text is set before messagecheck decides how the main
	 * screen is reached.
	 */
	protected void startMainActivity() throws Exception {
		try {
			// A failure here is only printed, so push setup still runs and the main screen opens.
			getMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTxtLoding.setText("检测推送服务");
		messagecheck();
	}

	/**
	 * 跳转到主界面
	 * 
	 */
	protected void lastlogin() {
		// Starting MainActivity before finish keeps the task non-empty. The transition override
		// after finish sets the slide animation for this switch.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 初始化组件
	 */
	@Override
	public void init() {
		try {
			initLoadingBgUrl();
			initBackgroundBgUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!NetUtil.checkNet(this)) {
			MainService.alertNetError(this);
		} else {
			if (!MainService.sIsrun) {
				Intent intent = new Intent(this, MainService.class);
				startService(intent);
			}
			doCHECKurl();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * 登录失败 向上一级activity返回登录失败信息
	 * 
	 * @param err
	 */
	private void onLoginError(String err) {
		// Result code 4 with "errInfo" is the same failure contract used in refresh case 17.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("errInfo", err);
		setResult(4, resultIntent);
		this.finish();
	}

	Handler handler = new Handler() {
		// Only UPDATA_NONEED continues to login; every other handled code only shows a message and
		// the screen stays open.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_NONEED:
				mTxtLoding.setText(getString(R.string.no_need_to_update));
				doLogin(mUserName, mPassWord);
				break;

			case UPDATA_CLIENT:
				mTxtLoding.setText(getString(R.string.need_to_update));
				break;
			case GET_UNDATAINFO_ERROR:
				mTxtLoding.setText(getString(R.string.get_undatainfo_error));
				break;
			case SDCARD_NOMOUNTED:
				// sdcard不可用
				mTxtLoding.setText(getString(R.string.sdk_card_no_used));
				break;
			case DOWN_ERROR:
				// 下载失败
				mTxtLoding.setText(getString(R.string.down_error));
				break;
			}

		};

	};

	@Override
	public void refresh(Object... objects) {
		// objects[0] is the task type and objects[1], where used, is a result string. The numbered
		// cases correspond to the Task ids this activity submits, plus 0 for a network failure and
		// 9 to retry login.
		int type = (Integer) objects[0];
		switch (type) {
		case 0:
			String sBaseURL = EkpApplication.sPref.getString(
					"ekp_url", "");
			if (TextUtils.isEmpty(sBaseURL)) {
				// The message depends on whether a server URL has been saved at all.
				onLoginError(getString(R.string.net_error_null));
			} else {
				onLoginError(getString(R.string.net_error));
			}
			break;
		case 1:
			mTxtLoding.setText("正在获取服务器配置信息");
			String status = (String) objects[1];
			// An empty status leaves the screen as it is, with no success or error path taken.
			if (!TextUtils.isEmpty(status)) {
				if (status.equals(getString(R.string.login_status_success))) {
					onLoginSuccess();
				} else {
					onLoginError(status);
				}
			}
			break;
		case 17:
			String strResult = (String) objects[1];
			if (TextUtils.isEmpty(strResult) || !strResult.equals("success")) {
				String errorInfo = "";
				if (TextUtils.isEmpty(EkpApplication.sPref.getString(
						"ekp_url", ""))) {
					errorInfo = "服务器地址为空，请重新设置";
				} else {
					errorInfo = "连接失败，请检查网络设置后重连.";
				}
				Intent intent = new Intent();
				intent.putExtra("errInfo", errorInfo);
				setResult(4, intent);
				this.finish();
			} else {
				doLogin(mUserName, mPassWord);
			}
			break;
		case 18:
			mTxtLoding.setText("登录消息服务器");
			String messageResult = (String) objects[1];
			// Both "success" and "error" open the main screen; any other value leaves the logo
			// screen showing.
			if (messageResult.equals("success")) {
				lastlogin();
			} else if (messageResult.equals("error")) {
				lastlogin();
			}
			break;
		case 9:
			mTxtLoding.setText("正在登录");
			// Retries login with the credentials from the launching intent.
			doLogin(mUserName, mPassWord);
			break;
		case 10:
			try {
				startMainActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
