/*
 * Shows the signed-in workspace as a grid of server-defined menu entries and opens the screen that
 * matches each tapped entry's submenu type. onCreate binds the views, shows or hides the search
 * icon from MainService.sDesignInfo, then calls initmenu, which reads config versions, refetches
 * menu and icon data only when their versions changed, fills to-do counts and loads banner and
 * background images. Slower work is queued as numbered Task objects on MainService.
 * refresh(Object...) switches on a leading integer whose cases 2, 9, 16 and 19 match the numbers
 * of the tasks queued here. Screens opened from here receive much of their state through static
 * fields of EkpApplication and MainService, such as the current submenus and buttons.
 */
package com.selnotix.ekp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.ekp.android.api.EkpApi;
import com.selnotix.ekp.android.api.http.HttpException;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.app.SimpleTextViewLoader;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.logic.Task;
import com.selnotix.ekp.android.model.MenuItem;
import com.selnotix.ekp.android.model.SubMenuItem;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.ui.module.MenuItemAdapter;
import com.selnotix.ekp.android.util.NetUtil;
import com.selnotix.ekp.android.util.TextHelper;
import com.selnotix.ekp.android.view.widget.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Intent action used by createIntent to start this screen.
	 */
	private static final String LAUNCH_ACTION = "com.selnotix.ekp.android.MAIN";
	public static String checktosearch = "no";
	private MyGridView mGvMain = null;

	private ImageView mBtnExit;
	private TextView mTxtUserName;
	
    private ProgressBar progressreflesh;

	private EditText search_EditText;

	public MenuItemAdapter mMenuItemAdapter;

	public View mProcess;
	private ImageView settingicon;

	private RelativeLayout mBackground = null;
	/**
	 * Name of the last tapped entry of type "ekp", set before its submenu task is queued and
	 * passed on as the title when refresh case 19 opens ListTabActivity.
	 */
	private String ekpTitle = "";
	private RelativeLayout FrameLayout01 = null;
	/**
	 * Holds the last update-check date from EkpApplication.getUpdate(); refresh case 9 compares it
	 * with today's date as a yyyyMMdd string.
	 */
	private String update_date;
	/**
	 * Spinner shown while a tab or submenu task runs; it is null whenever no spinner is showing,
	 * and showProgressDialog relies on that to avoid stacking a second one.
	 */
	private ProgressDialog mDialog = null;
	private ScrollView scrollview; // 带滚动条的视图
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	private  ImageView searchimage;
	/**
	 * Builds the launch intent; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task to
	 * the front and closes the activities above it instead of stacking a new copy.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	
	/**
	 * Case number for refresh that only calls the adapter's argument-free refresh.
	 */
	private final int LOGOACTIVITY_FINISHED = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.main);

		mGvMain = (MyGridView) findViewById(R.id.gridview);
		mMenuItemAdapter = new MenuItemAdapter(this);
		mGvMain.setAdapter(mMenuItemAdapter);

		mBtnExit = (ImageView) findViewById(R.id.btnExit);
		mTxtUserName = (TextView) findViewById(R.id.txtUserName);
		FrameLayout01 = (RelativeLayout) findViewById(R.id.FrameLayout01);
		mBackground = (RelativeLayout) findViewById(R.id.background_main);

		// Must follow the findViewById calls above, since it attaches listeners to mBtnExit and
		// mGvMain.
		setListener();

		DisplayMetrics dMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		int screenHeight = dMetrics.heightPixels; // 屏幕高度
		scrollview = (ScrollView) findViewById(R.id.scrollView1);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollview
				.getLayoutParams(); // 取 scrollview 当前的布局参数
		layoutParams.height = screenHeight;// 控件的高强制设成屏幕高度
		scrollview.setLayoutParams(layoutParams); // 使设置好的布局参数应用到 scrollview
		
		progressreflesh = (ProgressBar) findViewById(R.id.progressreflesh);
		searchimage = (ImageView) findViewById(R.id.searchimage);
		settingicon = (ImageView) findViewById(R.id.settingicon);
		
		 // Each icon gets its own MyListenter, which tells the two apart by view id.
		 searchimage.setOnClickListener(new MyListenter());
			settingicon.setOnClickListener(new MyListenter());
		// The search icon shows only when design info exists and its keyword search field is a
		// non-empty string; a null design info, a null field or an empty field all hide it.
		if(MainService.sDesignInfo != null){
			if(MainService.sDesignInfo.getKeywordFieldsearch() != null){
				if(MainService.sDesignInfo.getKeywordFieldsearch().equals("")){
					searchimage.setVisibility(View.GONE);
				}
				else{
					searchimage.setVisibility(View.VISIBLE);
					
				}
				
			}
			else{
				searchimage.setVisibility(View.GONE);
			}
		}
		else{
			searchimage.setVisibility(View.GONE);
		}
		
		
		// An HTTP failure while building the menu offers a fresh login, and the version check is
		// then skipped.
		try {
			initmenu();
			// Runs even when initmenu returned early through _logout, because only an
			// HttpException skips it.
			doCheckSoftwareVersion();
		} catch (HttpException e) {
			e.printStackTrace();
			logoutlogo("网络连接失败");
		}

	}

	/**
	 * 检查有无更新
	 */
	public void doCheckSoftwareVersion() {
		// Queues task 9; refresh case 9 expects a status string in param[1].
		Task ts = new Task(9, null);
		MainService.newTask(ts);
	}

	/**
	 * Turns the banner_bg_url preference into a full URL: a value starting with http: or https: is
	 * used as is, and any other value, such as "img/b.png", is appended to EkpApplication.sBaseURL
	 * with no separator added. The result goes to SimpleTextViewLoader.display for FrameLayout01.
	 */
	private void initBannerBgUrl() {
		String bannerBgUrl;
		if (EkpApplication.sPref.getString("banner_bg_url", "").startsWith("http:") 
				|| EkpApplication.sPref.getString("banner_bg_url", "").startsWith("https:")) {
			bannerBgUrl = EkpApplication.sPref.getString("banner_bg_url", "");
		} else {
			bannerBgUrl = EkpApplication.sBaseURL
					+ EkpApplication.sPref.getString("banner_bg_url", "");
		}

		if (EkpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(bannerBgUrl)) {
			SimpleTextViewLoader.display(FrameLayout01, bannerBgUrl);
		}
	}

	/**
	 * Prefers new_banner_bg_url for FrameLayout01 and, in that case, sends the old banner_bg_url
	 * to mTxtUserName instead. With no new banner set it falls back to initBannerBgUrl, which puts
	 * the old banner on FrameLayout01 and leaves mTxtUserName alone.
	 */
	private void initNewBannerBgUrl() {
		if (TextUtils.isEmpty(EkpApplication.sPref.getString("new_banner_bg_url", ""))) {
			initBannerBgUrl();
			return;
		}
		String bannerBgUrl;
		if (EkpApplication.sPref.getString("new_banner_bg_url", "").startsWith("http:") 
				|| EkpApplication.sPref.getString("new_banner_bg_url", "").startsWith("https:")) {
			bannerBgUrl = EkpApplication.sPref.getString("new_banner_bg_url", "");
		} else {
			bannerBgUrl = EkpApplication.sBaseURL
					+ EkpApplication.sPref.getString("new_banner_bg_url", "");
		}

		if (EkpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(bannerBgUrl)) {
			SimpleTextViewLoader.display(FrameLayout01, bannerBgUrl);
		}
		
		// Same absolute-or-base-relative rule as above, applied to the old banner for the user
		// name view.
		String bannerUrl;
		if (EkpApplication.sPref.getString("banner_bg_url", "").startsWith("http:") 
				|| EkpApplication.sPref.getString("banner_bg_url", "").startsWith("https:")) {
			bannerUrl = EkpApplication.sPref.getString("banner_bg_url", "");
		} else {
			bannerUrl = EkpApplication.sBaseURL
					+ EkpApplication.sPref.getString("banner_bg_url", "");
		}

		if (EkpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(bannerUrl)) {
			SimpleTextViewLoader.display(mTxtUserName, bannerUrl);
		}
	}

	/**
	 * 加载背景图片
	 */
	private void initBackgroundBgUrl() {
		// Starts empty so an unset preference skips the download; unlike the banners, the base URL
		// is never used on its own here.
		String backgroundBgUrl = "";
		if (!TextUtils.isEmpty(EkpApplication.sPref.getString("background_bg_url", ""))) {
			if (EkpApplication.sPref.getString("background_bg_url", "").startsWith("http:")
					|| EkpApplication.sPref.getString("background_bg_url", "").startsWith("https:")) {
				backgroundBgUrl = EkpApplication.sPref.getString("background_bg_url", "");
			} else {
				backgroundBgUrl = EkpApplication.sBaseURL
						+ EkpApplication.sPref.getString("background_bg_url", "");
			}
		}
		if (EkpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(backgroundBgUrl)) {
			// Download and display are left to MainService, which is given mBackground as the
			// target view.
			MainService.doDownLoadBackground(mBackground, backgroundBgUrl);
		}
	}

	private void setListener() {
		mBtnExit.setOnClickListener(new btnExitListener());

		mGvMain.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Queues task 16 with the tab URL and this activity's name; refresh case 16 then reads a
	 * List<SubMenuItem> from param[1] and opens AgencyActivity.
	 */
	public void doTabList(String url) {
		HashMap hm = new HashMap();
		hm.put("activityName", "MainActivity");
		hm.put("taburl", url);
		Task ts = new Task(16, hm);
		MainService.newTask(ts);

	}

	/**
	 * Queues task 19; refresh case 19 stores the returned submenus and opens ListTabActivity when
	 * the first one is of type listTab or list.
	 */
	public void doSubMenuList(String url) {
		HashMap hm = new HashMap();
		hm.put("activityName", "MainActivity");
		hm.put("taburl", url);
		Task ts = new Task(19, hm);
		MainService.newTask(ts);

	}

	/**
	 * Shows at most one spinner, since nothing happens while mDialog is non-null. The dismiss
	 * listener clears mDialog so the next call can build a fresh dialog; the back key may cancel
	 * it, but a touch outside may not.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Fetches the config version first, then compares its menu and icon versions with those cached
	 * in MainService. Menu info and icon info are fetched again only when their versions changed.
	 * It is called from onCreate, so these calls run on the UI thread and any HttpException
	 * reaches onCreate's catch.
	 */
	public void initmenu() throws HttpException {

		MainService.getEKPDesignVersionInfo(MainService.sCfg);
		MainService.sCvg = MainService.sApi.getConfigVersion();
		
		// Any missing piece of cached session state ends the session through _logout; the return
		// skips the rest, so the grid is not filled.
		if( MainService.sCvg == null || MainService.sMenuVersion == null || MainService.sApi == null || MainService.sIconVersion ==null){
			_logout();
			return;
		}
		// On a menu version change the cache is updated and menu info is refetched; otherwise the
		// cached EkpApplication.sMenuInfo is reused.
		if (!MainService.sCvg.getMenuVersion().equals(
				MainService.sMenuVersion)) {
			MainService.sMenuVersion = MainService.sCvg
					.getMenuVersion();
			EkpApplication.sMenuInfo = MainService.sApi.getMenuInfo();
		}
		// Makes one to-do count request per URL and stores each result in MainService.sTodoCounts
		// under that URL.
		List<String> todolist = EkpApplication.sMenuInfo.getToDoCountUrls();
		for (int i = 0; i < todolist.size(); i++) {
			MainService.sTodoCounts
					.put(todolist.get(i), EkpApi.getToDoCount(todolist.get(i)));
		}
		if (!MainService.sCvg.getIconVersion().equals(
				MainService.sIconVersion)) {
			MainService.sIconVersion = MainService.sCvg
					.getIconVersion();
			// The icon version is also kept in preferences. The image cache is cleared only when
			// the new version differs from the stored one, so a restart with unchanged icons keeps
			// cached images.
			if (!MainService.sIconVersion.equals(EkpApplication.sPref.getString(
					"iconVersion", ""))) {
				EkpApplication.sPref.edit().putString("iconVersion",
						MainService.sCvg.getIconVersion()).commit();
				EkpApplication.sImageLoader.getImageManager().clear();
			}
			// Icon info must be fetched before getIconsByIconInfo, which works from
			// MainService.sIconInfo.
			MainService.sIconInfo = MainService.sApi.getIconInfo();
			MainService.getIconsByIconInfo();
		}

		mGvMain.setVisibility(View.VISIBLE);
		if (EkpApplication.sMenuInfo != null) {
			List<MenuItem> Menus = EkpApplication.sMenuInfo.getMenus();
			if (Menus != null) {
				mMenuItemAdapter.refresh(Menus);
			}
		}
		
		// Images load last, after the grid already has its menus.
		initNewBannerBgUrl();
		initBackgroundBgUrl();

	}

	/**
	 * Receives an Integer case number in param[0] and, for cases 2, 9, 16 and 19, a payload in
	 * param[1]. Cases 0 and 2 show any pending EkpApplication.mainreflesh text as a re-login
	 * prompt and then clear it, so each message is shown only once.
	 */
	public void refresh(Object... param) {
		final int type = (Integer) param[0];

		switch (type) {
		case 0:
			if (EkpApplication.mainreflesh != null) {
				logoutlogo(EkpApplication.mainreflesh);
				EkpApplication.mainreflesh = null;
			} else {
				logoutlogo("网络连接失败");
			}
			break;
		case LOGOACTIVITY_FINISHED:
			mMenuItemAdapter.refresh();
			break;

		case 2:
			String sMenuVersion = (String) param[1];
			if (EkpApplication.mainreflesh != null) {
				logoutlogo(EkpApplication.mainreflesh);
				EkpApplication.mainreflesh = null;
			} else {
				// Undoes the toggle made by btnExitListener by hiding the spinner and showing the
				// button again, then sets the adapter again so the grid redraws.
				progressreflesh.setVisibility(View.GONE);
				mBtnExit.setVisibility(View.VISIBLE);
				if (EkpApplication.sMenuInfo != null) {
					List<MenuItem> Menus = EkpApplication.sMenuInfo
							.getMenus();
					if (Menus != null) {
						mMenuItemAdapter.refresh(Menus);
					}
				}
				mGvMain.setAdapter(mMenuItemAdapter);
			}

			break;

		case 9:// 有无更新
			String status = (String) param[1];

			// Both dates are compared as yyyyMMdd strings. When the stored date equals today's, or
			// the status is empty, the update screen is not opened.
			update_date = EkpApplication.getUpdate();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();
			String newdate = df.format(date);
			if (!TextUtils.isEmpty(status) && !newdate.equals(update_date)) {
				// The status must exactly equal the need_to_update string resource.
				if (status.equals(getString(R.string.need_to_update))) {// 需要更新
					showUpdataDialog();
				}
			}

			break;

		case 16:
			List<SubMenuItem> tabMenus = (List<SubMenuItem>) param[1];
			// Dismisses the spinner from doTabList before either outcome is handled.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			// A null list is treated as failure and prompts a re-login instead of opening
			// AgencyActivity; otherwise the list is handed over through EkpApplication.tabmenu.
			if (tabMenus == null) {
				tabMenus = new ArrayList<SubMenuItem>();
				logoutlogo("获取数据失败,请检查网络连接");
			} else {
				EkpApplication.tabmenu = tabMenus;
				Intent in = new Intent();
				in.setClass(this, AgencyActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
			}
			// Cleared on both paths.
			EkpApplication.sCruuentUrlbuttons = null;
			break;

		case 19:
			List<SubMenuItem> lists = (List<SubMenuItem>) param[1];
			// Stored before the null check, so a failed fetch leaves sCruuentSubMenus null.
			EkpApplication.sCruuentSubMenus = lists;
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			if (lists == null) {
				lists = new ArrayList<SubMenuItem>();
				logoutlogo("获取数据失败,请检查网络连接");
			} else {
				String MenuBackButton = MainActivity.this.getString(R.string.workspace);

				// Only the first submenu is checked. Any type other than listTab or list opens
				// nothing, even though the spinner is already gone.
				if (EkpApplication.sCruuentSubMenus != null
						&& EkpApplication.sCruuentSubMenus.size() > 0) {
					SubMenuItem subMenuItem = EkpApplication.sCruuentSubMenus
							.get(0);

					if ("listTab".equals(subMenuItem.getType())
							|| "list".equals(subMenuItem.getType())) {
						Intent intent = new Intent(this, ListTabActivity.class);

						EkpApplication.sCruuentButtons = subMenuItem.getButtons();

						EkpApi.getToDoCount(subMenuItem.getCountUrl());
						intent.putExtra("btnBackText", MenuBackButton);

						// ekpTitle was set by the tapped ekp entry before its task was queued.
						intent.putExtra("title", ekpTitle);
						intent.putExtra("listTabUrl", subMenuItem.getContentUrl());
						intent.putExtra("createurl", subMenuItem.getCreateUrl());

						intent.putExtra("agency", "nomal");
						
						startActivity(intent);
						overridePendingTransition(R.anim.main_enter,
								R.anim.main_exit);
					}
				}

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Back is always consumed and sent to ConfirmExit, so the default back handling does not run;
	 * other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			ConfirmExit();
			ret = true;
			break;
		default:

			ret = super.onKeyDown(keyCode, event);

			break;
		}

		return ret;
	}

	/**
	 * A lighter reload than initmenu: it rechecks only the menu version and to-do counts and
	 * reuses MainService.sCvg from the last initmenu call. It skips icons, banners and the
	 * background.
	 */
	public void init() throws HttpException {
		if (isFinishing()) {
			return; // initmenu has logged out
		}
		if (!MainService.sCvg.getMenuVersion().equals(MainService.sMenuVersion)) {
			MainService.sMenuVersion = MainService.sCvg.getMenuVersion();
			EkpApplication.sMenuInfo = MainService.sApi.getMenuInfo();
		}
		List<String> todolist = EkpApplication.sMenuInfo.getToDoCountUrls();
		for (int i = 0; i < todolist.size(); i++) {
			MainService.sTodoCounts
					.put(todolist.get(i), EkpApi.getToDoCount(todolist.get(i)));
		}
		if (EkpApplication.sMenuInfo != null) {
			List<MenuItem> Menus = EkpApplication.sMenuInfo.getMenus();
			if (Menus != null) {
				mMenuItemAdapter.refresh(Menus);
			}
		}

	}

	/**
	 * Shows msg in a dialog whose one button calls _logout and drops any spinner still open.
	 */
	public void logoutlogo(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(msg);

		dialog.setPositiveButton("重新登录",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						_logout();
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}

					}
				});

		dialog.create().show();
	}

	/**
	 * Swaps the button for the spinner and queues task 2; refresh case 2 swaps them back when no
	 * mainreflesh message is pending.
	 */
	class btnExitListener implements View.OnClickListener {

		public void onClick(View v) {
			mBtnExit.setVisibility(View.INVISIBLE);
			progressreflesh.setVisibility(View.VISIBLE);
			HashMap hm = new HashMap();
			hm.put("activityName", "MainActivity");
			Task ts = new Task(2, hm);
			MainService.newTask(ts);
		}
	}

	/**
	 * Routes a tapped entry by getSubMenuType, and a null type does nothing. tabView and ekp queue
	 * a task and show the spinner, listTab and list build an intent started at the end, and doc
	 * and app start their screens directly.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			MenuItem item = (MenuItem) parent.getItemAtPosition(position);

			String subMenuType = item.getSubMenuType();

			if (subMenuType != null) {

				Intent intent = null;

				// Set before branching, so these statics reflect the tapped entry even when
				// nothing opens.
				EkpApplication.sCruuentSubMenus = item.getSubmenus();
				EkpApplication.title = item.getName();
				
				String MenuBackButton = MainActivity.this.getString(R.string.workspace);

				String taburl = item.getTaburl();
				if ("tabView".equals(subMenuType)) {
					// A null tab URL does nothing, so no spinner appears.
					if (taburl != null) {
						doTabList(taburl);
						showProgressDialog();
					}

				} else if ("ekp".equals(subMenuType)) {

					if (taburl != null) {
						ekpTitle = TextHelper.omitString(item.getName());
						doSubMenuList(taburl);
						showProgressDialog();
					}

				} else if ("listTab".equals(subMenuType) || "list".equals(subMenuType)) {
					intent = new Intent(MainActivity.this, ListTabActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("menuitem", item);
					intent.putExtras(mBundle);
					// With no submenus the intent still starts, carrying only the serialized menu
					// item.
					if (EkpApplication.sCruuentSubMenus != null
							&& EkpApplication.sCruuentSubMenus.size() > 0) {

						SubMenuItem subMenuItem = EkpApplication.sCruuentSubMenus
								.get(0);

						EkpApplication.sCruuentButtons = subMenuItem.getButtons();
						intent
								.putExtra("listTabUrl", subMenuItem
										.getContentUrl());
						intent.putExtra("btnBackText", MenuBackButton);
						intent.putExtra("createurl", subMenuItem
								.getCreateUrl());

						intent.putExtra("title", TextHelper.omitString(item
								.getName()));
						
						intent.putExtra("agency", "nomal");
					}
				} else if ("doc".equals(subMenuType)) {

					// This branch starts its own intent, which is why the shared start at the end
					// excludes doc; with no submenus nothing opens.
					intent = new Intent(MainActivity.this, DocActivity.class);

					if (EkpApplication.sCruuentSubMenus != null
							&& EkpApplication.sCruuentSubMenus.size() > 0) {
						SubMenuItem subMenuItem = EkpApplication.sCruuentSubMenus
								.get(0);
						String docUrl = NetUtil
								.getEkpUrl(subMenuItem.getContentUrl());
						intent.putExtra("docUrl", docUrl);
						intent.putExtra("btnBackText", MenuBackButton);
						intent.putExtra("title", TextHelper.omitString(item
								.getName()));
						intent.putExtra("agency", "nomal");
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else if ("app".equals(subMenuType)) {
					if (EkpApplication.sCruuentSubMenus != null
							&& EkpApplication.sCruuentSubMenus.size() > 0) {
						SubMenuItem subMenuItem = EkpApplication.sCruuentSubMenus
								.get(0);
						String downloadurl = subMenuItem.getDownLoadUrl();

						String contenturl = subMenuItem.getContentUrl();
						// A content URL equal to this marker opens a chooser of apps that can send
						// mail instead of a named activity.
						if(contenturl.equals("com.android|com.android.email")){
							Intent email = new Intent();
				            email.setAction(android.content.Intent.ACTION_SEND);
				            email.setType("text/plain");
				            email.putExtra(android.content.Intent.EXTRA_EMAIL, Uri.parse("mailto:"));
				             String choose_software="您目前安装有多款E_Mail软件，请选择....";
				            startActivity(android.content.Intent.createChooser(email, choose_software));
				            overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
						else{
							// 内容地址格式为 "包名|类名"
							String strcontenturlarray[] = contenturl.split("\\|");
							Intent appIntent = new Intent();
							appIntent.addFlags(0);
							// Content such as "pkg|cls" splits into a package and a class. Any
							// failure, such as a value without "|" (index 1 out of range) or an
							// ActivityNotFoundException, falls back to showing downloadurl in
							// DocActivity.
							try {
								appIntent.setClassName(strcontenturlarray[0], strcontenturlarray[1]);
								appIntent.putExtra("agency", "nomal");
								startActivity(appIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);

							} catch (Exception e) {
								e.printStackTrace();

								// 无法启动该应用时，打开下载地址
								Intent docIntent = new Intent(MainActivity.this, DocActivity.class);

								docIntent.putExtra("docUrl", downloadurl);
								docIntent.putExtra("btnBackText", MenuBackButton);
								docIntent.putExtra("agency", "nomal");
								docIntent.putExtra("title", TextHelper.omitString(item
										.getName()));
								startActivity(docIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);

								
							}	
						 
						}
					}
				}
				// At this point only the listTab or list branch can leave a non-null intent; the
				// doc check keeps that screen from being started twice.
				if (intent != null && !"doc".equals(subMenuType)) {
					startActivity(intent);
					// Build.VERSION.SDK is a string, so it is parsed before the comparison.
					int version = Integer.valueOf(Build.VERSION.SDK);
					// SDK 版本大于 5 时才使用切换动画
					if (version > 5) {
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}

				}
			}

		}

	}

	/**
	 * Click handler shared by the search and settings icons. Search opens SearchActivity with an
	 * empty modelName; settings opens SettingActivity with check "other" and logined true.
	 */
	private class MyListenter implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.searchimage:
				Intent intent = new Intent(MainActivity.this,SearchActivity.class);
				intent.putExtra("modelName", "");
				startActivity(intent);

				overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
				break;

			case R.id.settingicon:
				Intent launchPreferencesIntent = new Intent().setClass(MainActivity.this,
						SettingActivity.class);
				launchPreferencesIntent.putExtra("check", "other");
				launchPreferencesIntent.putExtra("logined", true);
				 startActivity(launchPreferencesIntent);

				overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
				break;

			default:
				break;
			}
			
			
		}
		
	}

	/**
	 * Redraws the grid from the cached sMenuInfo without any network call.
	 */
	class MyReloadListener implements View.OnClickListener {

		public void onClick(View v) {
			Toast.makeText(MainActivity.this, "refresh", 3000).show();
			if (EkpApplication.sMenuInfo != null) {

				List<MenuItem> Menus = EkpApplication.sMenuInfo.getMenus();
				if (Menus != null) {
					mMenuItemAdapter.refresh(Menus);
				}

			}

		}

	}

	/**
	 * Restores the exit button and opens SettingActivity, then finish() removes this screen, so
	 * going back from settings does not return here.
	 */
	class MySettingListener implements View.OnClickListener {

		public void onClick(View v) {

			mBtnExit.setVisibility(View.VISIBLE);
			progressreflesh.setVisibility(View.INVISIBLE);
			Intent intent = new Intent();

			intent.setClass(MainActivity.this, SettingActivity.class);
			MainActivity.this.startActivity(intent);
			finish();
		}

	}

/**
 * Opens the AutoUpdate activity; refresh case 9 and handler both call it.
 */
protected void showUpdataDialog() {
		
		Intent intent = new Intent(this, AutoUpdate.class);
		startActivity(intent);
	}

	/**
	 * Handles only UPDATA_CLIENT messages and ignores other what values; built with the
	 * no-argument constructor, so it runs on the looper of the thread that creates the activity.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;

			default:
				break;
			}
		}
	};

}
