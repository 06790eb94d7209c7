/*
 * Runs the sign-in screen: it fills the username and password from saved preferences, checks the
 * input (adding an image code after three counted failures) and hands the credentials to
 * LogoActivity through startActivityForResult. onCreate resets the failure counter, starts
 * background services when the network is up, binds views, applies the saved remember-me state,
 * may log in automatically and loads logo and background images from the server. The answer comes
 * back in onActivityResult, which shows the returned errInfo text in a dialog whose OK button
 * re-enables the inputs. EkpApplication.sPref holds the server address, remember-me flag,
 * auto-login switch and stored credentials, and several methods both read and write it.
 */
package com.selnotix.ekp.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.app.LazyImageLoader;
import com.selnotix.ekp.android.app.SimpleTextViewLoader;
import com.selnotix.ekp.android.logic.DialogService;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.util.CodeUtil;
import com.selnotix.ekp.android.util.DES;
import com.selnotix.ekp.android.util.NetUtil;

/**
 * 登陆登出页
 */
public class LoginActivity extends BaseActivity{
    private EditText mUsernameEdit;//用户名编辑框
    private EditText mPasswordEdit;//密码编辑框
    private Button mSigninButton;//登陆按钮
    private CheckBox mRememberMe;//是否保存密码
    private ImageView mSettingLink;//设置按钮
	private ProgressDialog mPd;//登陆页面等待框
	private TextView mEkpLogo;//EKP显示LOGO
	private EditText codeEt;
	private ImageView codeImage;
	private LinearLayout codeLinear;
	/**
	 * Holds the "reload" intent extra; a non-empty value stops auto-login once in onCreate and is
	 * then cleared.
	 */
	String reload;//重新加载
	private LinearLayout  mBackground=null;//背景图片
	private String sBaseURL;//服务器地址
	/**
	 * Request code passed to startActivityForResult when LogoActivity is opened.
	 */
	private static final int DO_LOGIN = 1;
	private String mUsername;//用户名
	private String mPassword;//密码
	public RelativeLayout mrelativeLayout=null;//界面加载
	public static String flagtologin=null;
	String flaglistenrer;
	/**
	 * Set by checkServerUrl to "success" or null and read by initsBaseurl to decide whether to
	 * reload images or open settings.
	 */
	private String strResult =null;//返回结果
	/**
	 * 设置按钮监听
	 */
	private OnClickListener settingListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	Intent intent = new Intent().setClass(LoginActivity.this, SettingActivity.class);
            startActivity(intent);
        }
    }; 
    /**
     * 是否记住密码联动监听
     */
	private CompoundButton.OnCheckedChangeListener rememberMeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	// With use_autologin on, "rememberme" is written as "true" even when the box has just
        	// been unchecked, so the checkbox only matters when auto-login is off.
        	if(mRememberMe.isChecked() == true||EkpApplication.sPref.getBoolean("use_autologin", false)){
        		 EkpApplication.sPref.edit()
                 .putString("rememberme", "true").commit();	
        	}else{
        		 EkpApplication.sPref.edit()
                 .putString("rememberme", "false").commit();	
        	}
        }
    };
    
    /**
     * 登陆按钮监听事件
     */
    private OnClickListener submitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// When the code row is shown, the trimmed input must equal CodeUtil's current code; a
        	// mismatch clears the field and stops before any login.
        	if(codeLinear.getVisibility()==View.VISIBLE){
        		if(codeEt.getText().toString().trim().length()==0){
        			 Toast.makeText(LoginActivity.this, "请输入验证码!", Toast.LENGTH_LONG).show();
        			return;
        		}else if(!CodeUtil.getInstance().getCode().equals(codeEt.getText().toString().trim())){
        			 Toast.makeText(LoginActivity.this, "验证码错误!", Toast.LENGTH_LONG).show();
        			 codeEt.setText("");
        			 return;
        		}
        		
        	}else{
        		// After three or more counted failures, the first click only reveals the code row
        		// with a fresh image and returns; the code is checked on the next click.
        		if(EkpApplication.errorLoginCount>=3){
        			codeLinear.setVisibility(View.VISIBLE);
        			codeImage.setImageBitmap(CodeUtil.getInstance().getBitmap());
        			 Toast.makeText(LoginActivity.this, "请输入验证码!", Toast.LENGTH_LONG).show();
        			 Toast.makeText(LoginActivity.this, "点击图片可更换验证码!", Toast.LENGTH_LONG).show();
        			 // Tapping the image draws a new code from CodeUtil, replacing the one the
        			 // input is compared against.
        			 codeImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							 codeImage.setImageBitmap(CodeUtil.getInstance().getBitmap());
						}
					});
        			return;
        		}
        		
        	}
        	
            mrelativeLayout.setVisibility(View.VISIBLE);
			// The address is read again here because SettingActivity may have changed it; an empty
			// address blocks the login and shows an error.
			sBaseURL = EkpApplication.sPref.getString("ekp_url", "");
			if (TextUtils.isEmpty(sBaseURL)) {
				Toast.makeText(LoginActivity.this,R.string.login_error_address, Toast.LENGTH_LONG).show();
			} else {
				 doLogin();
			}
			
        }
    };
    /**
     * 密码编辑框监听事件
     */
	private OnKeyListener enterPasswordKeyHandler = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bRet = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
				// ENTER and DPAD_CENTER are consumed on both down and up, but the click fires only
				// on ACTION_UP, so one press gives one login attempt.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					mSigninButton.performClick();
				}
				bRet = true;
			}
			return bRet;
		}

	};
	
	/**
     * 验证码编辑框监听事件
     */
	private OnKeyListener codeOnkeyDown = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bRet = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					mSigninButton.performClick();
				}
				bRet = true;
			}
			return bRet;
		}

	};
	
	/**
	 * 用户名编辑监听事件
	 */
	private OnKeyListener mUsernameEditKeyHandler = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean bRet = false;
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // ENTER in the username field moves focus to the password field instead of
                    // submitting.
                    mPasswordEdit.requestFocus();
                }
                bRet = true;
            }
            return bRet;
        }

    };
    
    /**
     * 初始化
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 登陆首页
		super.onCreate(savedInstanceState);		 
		// The failure counter starts at zero on each creation, so the code row is not demanded on
		// the first attempts.
		EkpApplication.errorLoginCount=0;
		// 判断网络状态
		if (!NetUtil.checkNet(this)) {
            MainService.alertNetError(this);
        } else {
            // MainService and LazyImageLoader are started only when MainService is not already
            // running and the network check passes.
            if (!MainService.sIsrun) {
                Intent it = new Intent(this, MainService.class);
                startService(it);
                Intent imageLoaderIntent = new Intent(this,LazyImageLoader.class);
                startService(imageLoaderIntent);
            }
        }
		
		// 请求进度条窗口特性
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		// 加载页面
		setContentView(R.layout.login);

		// 获取页面的控件
		findViewsById();

		// 初始化页面控件
		initView();
		
		// 控件设置监听
		setListener();
		
		// 是否重新加载
        try {
            reload = getIntent().getStringExtra("reload");
        } catch (Exception e) {
            reload = null; 
        }
         
        //是否记住密码
        if (EkpApplication.sPref.getBoolean("use_autologin", false)) {
            mRememberMe.setChecked(true);
        } 
        
        
        // 重新加载时不直接登陆
        if(!TextUtils.isEmpty(reload) ){
        	// A reload skips auto-login once and clears the flag so later logic sees no reload.
        	reload = null;
        } else if(isRememberMe() && EkpApplication.sPref.getBoolean("use_autologin", false)){//是否自动登陆
            // isRememberMe already returns true whenever use_autologin is set, so in practice
            // use_autologin alone decides whether login starts without a click.
            doLogin();
        }
        
        // 显示主题图片
		sBaseURL = EkpApplication.sPref.getString("ekp_url", "");
		Resources resource = getBaseContext().getResources();
		Drawable ekpDrawable = resource.getDrawable(R.drawable.logo);
		mEkpLogo.setBackgroundDrawable(ekpDrawable);
		// With no server address the user is sent to SettingActivity, and "rememberme" is forced
		// to "true" first.
		if (TextUtils.isEmpty(sBaseURL)) {
			Toast.makeText(this, R.string.login_status_null,
					Toast.LENGTH_LONG)
					.show();
			EkpApplication.sPref.edit().putString("rememberme", "true").commit();
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
		} else {
			try {
				initLogoBgUrl();
				initBackgroundBgUrl();
			} catch (Exception e) {
					// Falls back to the bundled background and logo drawables if loading the
					// server images throws.
					mBackground.setBackgroundResource(R.drawable.backgroud);
					mEkpLogo.setBackgroundResource(R.drawable.logo);
				e.printStackTrace();
			}
		}
		
		//dialoginfo
		Intent it = new Intent(this,DialogService.class);
        // DialogService is started on every creation, whether or not the network check passed.
        startService(it);
		
	}
	/*
	 * 设置背景图片
	 */
	private void initBackgroundBgUrl() {
		
		try {
			if(!TextUtils.isEmpty(EkpApplication.sPref.getString("background_bg_url", ""))){
				
				String finalBackgroundBgUrl;
				if(EkpApplication.sPref.getString("background_bg_url", "").startsWith("http:") || EkpApplication.sPref.getString("background_bg_url", "").startsWith("https:")){
					finalBackgroundBgUrl = EkpApplication.sPref.getString("background_bg_url", "");
				}else{
					finalBackgroundBgUrl = EkpApplication.sBaseURL+EkpApplication.sPref.getString("background_bg_url", "");
				}			
				// The download runs only when sIsUsedServerIcons is set; any exception in this
				// method is swallowed and the current background stays.
				if (EkpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(finalBackgroundBgUrl)) {
					MainService.doDownLoadBackground(mBackground, finalBackgroundBgUrl);
				}
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * 设置LOGO图片
	 */
	private void initLogoBgUrl() {
		try {
			// With no configured logo the bundled drawable is set and Url stays empty, which the
			// isEmpty test below also excludes from loading.
			String Url="";
			// 显示登陆logo地址的图片
			if(!TextUtils.isEmpty(EkpApplication.sPref.getString("logo_bg_url", ""))){
				if(EkpApplication.sPref.getString("logo_bg_url", "").startsWith("http:") || EkpApplication.sPref.getString("logo_bg_url", "").startsWith("https:")){
					Url = EkpApplication.sPref.getString("logo_bg_url", "");
				}else{
					Url = EkpApplication.sBaseURL+EkpApplication.sPref.getString("logo_bg_url", "");
				}
			}else{
				 mEkpLogo.setBackgroundResource(R.drawable.logo);
			}

			if (NetUtil.checkUrl(Url)) {
				if (EkpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(Url)) {
					SimpleTextViewLoader.display(mEkpLogo, Url);
				}
			} 
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 加载的时候判断是否记住密码
	 */
	@Override
	protected void onStart() {

		// Re-syncs the checkbox with the preferences each time the screen starts; the returned
		// flag is not used here.
		super.onStart();

		// 是否记住密码
		isRememberMe();
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initView() {
		// 初始化登录控件
		if ("true"
				.equals(EkpApplication.sPref.getString("rememberme", ""))||EkpApplication.sPref.getBoolean("use_autologin", false)) {
			// Fields are filled only when remember-me or auto-login is on, and the password only
			// when a username is stored.
			String Username = EkpApplication.sPref.getString("username", "");
			mRememberMe.setChecked(true);
			if (!TextUtils.isEmpty(Username)) {
				mUsernameEdit.setText(EkpApplication.sPref.getString(
				"username", ""));
				DES des = new DES();
				// The stored password is decrypted with DES.getDesStrMi before it is shown in the
				// field.
				String password = des.getDesStrMi("DES_KEY_PLACEHOLDER",EkpApplication.sPref
						.getString("password", ""), this);
				mPasswordEdit.setText(password);
			}
			
		}
	}
	
	/**
	 * 加载
	 */
	private void findViewsById() {
		// 初始化控件
		mUsernameEdit = (EditText) findViewById(R.id.loginUserNameEdit);
		mUsernameEdit.setSelection(mUsernameEdit.length());
		mUsernameEdit.setOnKeyListener(mUsernameEditKeyHandler);
		mPasswordEdit = (EditText) findViewById(R.id.loginPasswordEdit);
		mPasswordEdit.setOnKeyListener(enterPasswordKeyHandler);
		// Selecting all on focus lets a typed password replace the filled-in one.
		mPasswordEdit.setSelectAllOnFocus(true);
		mSigninButton = (Button) findViewById(R.id.loginSubmit);
		mRememberMe = (CheckBox) findViewById(R.id.loginRememberMeCheckBox);
		mSettingLink = (ImageView) findViewById(R.id.settingbutton);
		mEkpLogo = (TextView) findViewById(R.id.ekp_logo);
		// 设置等待框
		mPd = new ProgressDialog(this);
		mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPd.setMessage("登录中，请稍候！");
		mBackground=(LinearLayout) findViewById(R.id.background_login);
		mrelativeLayout=(RelativeLayout) findViewById(R.id.login_imrela);
		codeLinear=(LinearLayout) findViewById(R.id.codelinear);
		codeEt=(EditText) findViewById(R.id.codeEt);
		codeImage=(ImageView) findViewById(R.id.codeImage);
		codeEt.setOnKeyListener(this.codeOnkeyDown);
	}

	/**
	 * 根据配置判断是否记住密码并同步复选框
	 */
	private boolean isRememberMe() {
		// Returns true when "rememberme" is "true" or use_autologin is set; setChecked here also
		// fires rememberMeListener when the state changes, which rewrites "rememberme".
		boolean isRememberPW = false;
		if ("true".equals(EkpApplication.sPref
				.getString("rememberme", ""))||EkpApplication.sPref.getBoolean("use_autologin", false)) {
			mRememberMe.setChecked(true);
			isRememberPW = true;

		}else{
			mRememberMe.setChecked(false);
		}
		return isRememberPW;

	}

	/**
	 * 监听事件
	 */
	private void setListener() {
		mSigninButton.setOnClickListener(submitListener);
		mRememberMe.setOnCheckedChangeListener(rememberMeListener);
		mSettingLink.setOnClickListener(settingListener);
	}
	
	/**
	 * 页面可见时重置验证码并刷新配置
	 */
	@Override
	protected void onResume() {

		// A fresh code image is drawn each time the screen returns, and RefreshPreference reloads
		// settings that SettingActivity may have changed; the failure counter is not reset here.
		codeEt.setText("");
		codeImage.setImageBitmap(CodeUtil.getInstance().getBitmap());
		EkpApplication.RefreshPreference();
		super.onResume();

	}
	
	/**
	 * 提示信息Toast
	 * @param message
	 */
	private void updateToast(String message) {
		// Inputs are re-enabled before the message appears so the user can correct the entry at
		// once.
		enableLogin();

		Toast t = Toast.makeText(this, message, Toast.LENGTH_LONG);
		t.setGravity(Gravity.BOTTOM, 0, 0);
		t.show();
	}
	
	/**
	 * 开启登陆事件
	 */
	private void enableLogin() {

		mUsernameEdit.setEnabled(true);
		mUsernameEdit.setSelection(mUsernameEdit.length());
		mPasswordEdit.setEnabled(true);
		mSigninButton.setEnabled(true);

	}
	
	/**
	 * 禁用登陆事件
	 */
	private void disableLogin() {

		mUsernameEdit.setEnabled(false);
		mPasswordEdit.setEnabled(false);
		mSigninButton.setEnabled(false);

	}
	
	
	/**
	 * 登陆方法操作
	 */
	private void doLogin() {

		// Hides the keyboard and locks the inputs; they stay disabled until onActivityResult, the
		// result dialog, refresh or an empty-field error enables them again.
		SetKeybroadShow(false);
		disableLogin();
		mUsername = mUsernameEdit.getText().toString();
		mPassword = mPasswordEdit.getText().toString();
		boolean notEmpty = !TextUtils.isEmpty(mUsername);
		notEmpty &= !TextUtils.isEmpty(mPassword);

		// Both fields must be non-empty; the credentials travel to LogoActivity as the "username"
		// and "password" extras.
		if (notEmpty) {
			Intent intent = new Intent();
			intent.setClass(this, LogoActivity.class);
			intent.putExtra("username", mUsername);
			intent.putExtra("password", mPassword);

		    startActivityForResult(intent, DO_LOGIN);
		} else {
			updateToast(getString(R.string.login_status_null_username_or_password));
			enableLogin();
		}
	
	}
	
	/**
	 * 处理登陆结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		 // A null result means LogoActivity closed without setting one, for example through the
		 // back key.
		 if (data == null) { // 登录页面没有带回结果就关闭了(如返回键)
			 enableLogin();
			 return;
		 }
		 try
		  {
			 // Any returned result is shown as a message from the errInfo extra; if the extras
			 // bundle is absent the call throws and the catch below reports a connection timeout
			 // instead.
			 String errMessage = data.getExtras().getString("errInfo");
			 logoutlogo(errMessage);
			 
		  }
		  catch(Exception e)
		  {
			  enableLogin();
			  Toast.makeText(this, "连接超时", Toast.LENGTH_LONG).show();
			  e.printStackTrace();
		  }	
	}
	
	/**
	 * 显示或隐藏系统键盘
	 * @param bIsShow
	 */
	private void SetKeybroadShow(boolean bIsShow) {
        // The username field's window token serves for hiding, which works whichever field holds
        // focus since both share the window.
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (bIsShow) {
            imm.showSoftInput(this.mUsernameEdit, 0);
        } else {
            imm.hideSoftInputFromWindow(this.mUsernameEdit.getWindowToken(), 0);
        }
    }
	
	
	@Override
	public void init() {
		// Hook called through BaseActivity; re-enables the inputs and ticks the box when
		// auto-login is on.
		enableLogin();
		if (EkpApplication.sPref
				.getBoolean("use_autologin", false)) {
			mRememberMe.setChecked(true);
		}
	}
	/**
	 * 初始化服务器信息，设置上来的时候从新加载背景和logo
	 */
	public  void initsBaseurl(){
		  // checkServerUrl runs the network request on the calling thread and replaces sBaseURL
		  // with the config page URL before the tests below.
		  checkServerUrl();
		  if(!TextUtils.isEmpty(sBaseURL) && !TextUtils.isEmpty(strResult) && strResult.equals("success")){
			//初始化图片
				initLogoBgUrl();
				this.initBackgroundBgUrl();
		  }else{
			  Toast.makeText(LoginActivity.this, R.string.login_status_null, Toast.LENGTH_LONG)
					.show();
			  Intent intent = new Intent();
			  intent.setClass(this, SettingActivity.class);
			  startActivity(intent);
		  }

	  }
	/**
	 * 刷新说明登陆数据
	 */
	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer type code; the progress dialog is cancelled and inputs
		// re-enabled for every type before the switch.
		int type = (Integer) param[0];
		mPd.cancel();
		enableLogin();
		switch (type) {
		case 0:// 获取数据失败
			updateToast("获取数据失败");
			break;
		case 1:
			// 验证是否成功
			String status = (String) param[1];
			if (!TextUtils.isEmpty(status)) {
				if (status.equals(getString(R.string.login_status_success))) {
				}
			}
			break;
		}
	};
	
	 /*
     * 验证上来的IP是否可用
     */
	private String checkServerUrl(){
		sBaseURL = EkpApplication.sPref.getString("ekp_url", "");
	 	if(TextUtils.isEmpty(sBaseURL)){
				// An empty setting falls back to a built-in default address.
				sBaseURL="http://server.example:88/ekp";
		}
		if(sBaseURL !=""){ 
			// Values under 8 characters go straight to the prefix branch, which also keeps
			// substring(0,8) below from running out of range.
			if(sBaseURL.length()<8){
				sBaseURL="http://"+sBaseURL+"/third/pda/resource/html/pdacfg.html";
			}else if(sBaseURL.substring(0,7).equals("http://")||sBaseURL.substring(0,8).equals("https://")){
				if(sBaseURL.substring(0,7).equals("http://")){
					sBaseURL = sBaseURL+"/third/pda/resource/html/pdacfg.html";
				}else if(sBaseURL.substring(0,8).equals("https://")){
					sBaseURL = sBaseURL+"/third/pda/resource/html/pdacfg.html";
				}
			}else if(sBaseURL.length()>=8){
				sBaseURL="http://"+sBaseURL+"/third/pda/resource/html/pdacfg.html";
			}
			
			}
			try {
				// The answer counts as "success" only when it contains both "versionUrl" and
				// "cfgUrl"; an exception leaves strResult as the previous call set it.
				strResult = MainService.sApi.getDetailUrl(sBaseURL);
				if (strResult.contains("versionUrl") && strResult.contains("cfgUrl")) {
					strResult = "success";
				} else {
					strResult = null;
				}
				
			} catch (Exception e) {
			}

			return strResult;
	  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean nRet = false;
		switch (keyCode) {
		// Back is consumed and routed to ConfirmExit instead of closing the screen directly.
		case KeyEvent.KEYCODE_BACK:
			ConfirmExit();
			nRet = true;
			break;
		default:
			nRet = super.onKeyDown(keyCode, event);
			break;
		}
		return nRet;
	}
	
	public void logoutlogo(String message) {

	        // Shows the login result text; the inputs remain disabled until OK is pressed.
	        Dialog dialog = new AlertDialog.Builder(this)
.setTitle("提示").setMessage(message)
.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                  @Override
					public void onClick(DialogInterface dialog, int which) {
	                	  enableLogin();
	                      dialog.dismiss();
	                     
	                  }
	              }).create();// 创建
		  dialog.show();
	    }

}
