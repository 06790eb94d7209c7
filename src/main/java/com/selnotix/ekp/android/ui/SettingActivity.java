/*
 * Shows a settings screen and writes the user's choices to the application's shared preference
 * store on save. initview loads the stored server URL, auto-login, remember-password and
 * notification flags into fields and onto the switches and text box. Switch listeners update only
 * those fields, and nothing reaches the store until the save button runs dosave. When the caller
 * marks the user as logged in, the URL box and notification switch are disabled. Other rows open
 * the manual check, about and exit screens.
 */
package com.selnotix.ekp.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.view.widget.MySlipSwitch;

// 设置
public class SettingActivity extends Activity {
	private Button cancel_setting_btn;
	private Button save_setting_btn;
	private RelativeLayout notification_layout;//通知栏处理的layout，登录后变灰不可修改

	private MySlipSwitch slipswitch_MSL;//自动登录
	private MySlipSwitch main_myslipswitch_remember_pass;//记住用户名密码
	private EditText edittext;
	private MySlipSwitch main_myslipswitch_pull_note;//通知栏锁屏时显示通知
	private RelativeLayout check_relativelayout;
	private RelativeLayout aboutrelativelayout;
	private RelativeLayout exitrelativelayout;
	/**
	 * These flags are working copies of the stored settings; toggling a switch changes only them,
	 * so cancelling leaves the store untouched.
	 */
	private boolean autologin = false;
	private boolean remember_pass = false;
	private boolean pull_notes = false;
	private String ekp_url;
	/**
	 * Set by the save click just before dosave, which reads it to decide whether cached images
	 * must be cleared.
	 */
	private boolean urlChanged = false;
	private boolean islogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// initview must run first because the login branch below uses the views it looks up.
		initview();
		// A missing "logined" extra counts as not logged in, so every control stays editable.
		islogin = this.getIntent().getBooleanExtra("logined", false);
		if(islogin){
			edittext.setFocusable(false);
			edittext.setEnabled(false);
			main_myslipswitch_pull_note.setFocusable(false);
			main_myslipswitch_pull_note.setEnabled(false);
			notification_layout.setBackgroundResource(R.drawable.ic_preference_last_pressed);
		}else{
			edittext.setFocusable(true);
			edittext.setEnabled(true);
			main_myslipswitch_pull_note.setFocusable(true);
			main_myslipswitch_pull_note.setEnabled(true);
			main_myslipswitch_pull_note.setVisibility(View.VISIBLE);
		}
		// Each switch gets its own listener instance, but onSwitched dispatches on the id it is
		// passed, not on the id stored at construction.
		MySlipSwitch.OnSwitchListener myonSwitchlisten = new MyOnSwitchListener(
				R.id.main_myslipswitch);
		slipswitch_MSL.setOnSwitchListener(R.id.main_myslipswitch,
				myonSwitchlisten);
		MySlipSwitch.OnSwitchListener myonSwitchlisten_remember = new MyOnSwitchListener(
				R.id.main_myslipswitch_remember_pass);
		main_myslipswitch_remember_pass.setOnSwitchListener(
				R.id.main_myslipswitch_remember_pass,
				myonSwitchlisten_remember);
		MySlipSwitch.OnSwitchListener myonSwitchlisten_pull = new MyOnSwitchListener(
				R.id.main_myslipswitch_pull_note);
		main_myslipswitch_pull_note.setOnSwitchListener(
				R.id.main_myslipswitch_pull_note, myonSwitchlisten_pull);
		// One listener class serves all five clickable views and picks its action from the clicked
		// view's id.
		cancel_setting_btn.setOnClickListener(new SettingButtonListenter());
		save_setting_btn.setOnClickListener(new SettingButtonListenter());
		check_relativelayout.setOnClickListener(new SettingButtonListenter());
		aboutrelativelayout.setOnClickListener(new SettingButtonListenter());
		exitrelativelayout.setOnClickListener(new SettingButtonListenter());
	}

	private void initview() {
		notification_layout = (RelativeLayout) this.findViewById(R.id.myslipswitch_pull_note_layout);
		autologin = EkpApplication.sPref.getBoolean("use_autologin", false);
		pull_notes = EkpApplication.sPref.getBoolean("check_message", false);
		// The empty default keeps ekp_url non-null, which the equals call in the save branch
		// relies on; an empty value also leaves the text box blank.
		ekp_url = EkpApplication.sPref.getString("ekp_url", "");
		remember_pass = isRememberMe();
		slipswitch_MSL = (MySlipSwitch) findViewById(R.id.main_myslipswitch);
		slipswitch_MSL.setImageResource(R.drawable.bkg_switch,
				R.drawable.bkg_switch, R.drawable.btn_slip);

		slipswitch_MSL.setSwitchState(autologin);
		main_myslipswitch_remember_pass = (MySlipSwitch) findViewById(R.id.main_myslipswitch_remember_pass);
		main_myslipswitch_remember_pass.setImageResource(R.drawable.bkg_switch,
				R.drawable.bkg_switch, R.drawable.btn_slip);
		main_myslipswitch_remember_pass.setSwitchState(remember_pass);
		main_myslipswitch_pull_note = (MySlipSwitch) findViewById(R.id.main_myslipswitch_pull_note);
		main_myslipswitch_pull_note.setImageResource(R.drawable.bkg_switch,
				R.drawable.bkg_switch, R.drawable.btn_slip);
		main_myslipswitch_pull_note.setSwitchState(pull_notes);
		check_relativelayout=(RelativeLayout)findViewById(R.id.check_relativelayout);
		aboutrelativelayout=(RelativeLayout)findViewById(R.id.aboutrelativelayout);
		exitrelativelayout=(RelativeLayout)findViewById(R.id.exitrelativelayout);
		edittext = (EditText) findViewById(R.id.ekp_url);
		if(!TextUtils.isEmpty(ekp_url)){		
		    edittext.setText(ekp_url);
		}
		cancel_setting_btn = (Button) this.findViewById(R.id.canclesetting);
		save_setting_btn = (Button) this.findViewById(R.id.savesetting);
	}
	
	/**
	 * The flag is stored as a string, so only the exact text "true" counts as on; a missing key or
	 * any other text gives false.
	 */
	private boolean isRememberMe() {
		return "true".equals(EkpApplication.sPref.getString("rememberme", ""));
	}

	public class MyOnSwitchListener implements MySlipSwitch.OnSwitchListener {
		int id;

		public MyOnSwitchListener(int id) {
			this.id = id;
		}

		@Override
		public void onSwitched(int id, boolean isSwitchOn) {
			// Ids not listed here are ignored, leaving all three flags unchanged.
			switch (id) {
			case R.id.main_myslipswitch:
				autologin = isSwitchOn;
				break;
			case R.id.main_myslipswitch_remember_pass://记住密码
				remember_pass = isSwitchOn;
				break;
			case R.id.main_myslipswitch_pull_note://消息提醒   判断是否锁屏时，有通知
				pull_notes = isSwitchOn;
				break;
			}
		}
	}

	public class SettingButtonListenter implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.canclesetting:
				finish();
				break;
			case R.id.savesetting: {
				if (!ekp_url.equals(edittext.getText().toString())) {
					// 换了一个host，清除背景图、logo图，清除应用索引图标缓存，总之清除缓存并重新加载
					urlChanged = true;
				} else {
					// 未改变host地址时，不需要重新加载缓存图片
					urlChanged = false;
				}
				// ekp_url must take the new text before dosave, because dosave writes this field
				// to the store.
				ekp_url = edittext.getText().toString();
				dosave();
				finish();
				break;
			}
			case R.id.check_relativelayout: {
				Intent intent = new Intent(SettingActivity.this,HandCheck.class);
				startActivity(intent);
				break;
			}
			case R.id.aboutrelativelayout: {
				Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.exitrelativelayout: {
				Intent intentexit = new Intent(SettingActivity.this,ExitActivity.class);
				// The settings screen is closed before the exit screen starts, so it is not left
				// on the back stack.
				finish();
				startActivity(intentexit);
				break;
			}
			}
		}
	}

	/**
	 * Each key is written and committed separately. The URL is written first, then the cached
	 * image keys are cleared when the URL changed, then the three switch flags.
	 */
	public void dosave() {
		EkpApplication.sPref.edit().putString("ekp_url", ekp_url).commit();
		if (urlChanged) {
			EkpApplication.sPref.edit().putString("background_bg_url", "")
					.commit();
			EkpApplication.sPref.edit().putString("logo_bg_url", "").commit();
			EkpApplication.sPref.edit().putString("iconVersion", "").commit();
			// Clearing the image manager together with the emptied keys makes background, logo and
			// icon images load again from the new server.
			EkpApplication.sImageLoader.getImageManager().clear();
		}
		// 保存自动登陆设置
		EkpApplication.sPref.edit()
				.putBoolean("use_autologin", autologin)
				.commit();
		// 保存记住密码
		String IfRememberKey = "false";
		// The boolean is turned into the "true" or "false" text that isRememberMe reads back.
		if (remember_pass) {
			IfRememberKey = "true";
		} else {
			IfRememberKey = "false";
		}
		EkpApplication.sPref.edit().putString("rememberme", IfRememberKey)
				.commit();

		EkpApplication.sPref.edit().putBoolean("check_message", pull_notes)
				.commit();
	}
}
