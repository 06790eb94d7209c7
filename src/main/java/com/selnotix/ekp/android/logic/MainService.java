/*
 * Runs a background worker thread that takes Task objects in order from a shared static queue,
 * makes the network call chosen by each task ID, and posts the result to a Handler that delivers
 * it to the registered activity whose class name matches. Activities register and unregister
 * themselves, so results, errors and shutdown can reach them by name. Static helpers fetch server
 * configuration, design settings and icon URLs and cache them in the application's
 * SharedPreferences. When the server's design version is unchanged, the cached design settings are
 * reused instead of fetched. Queued tasks run only after the service has been started, because the
 * worker thread is launched from onStart.
 */
package com.selnotix.ekp.android.logic;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotix.ekp.android.api.EkpApi;
import com.selnotix.ekp.android.api.http.HttpAuthException;
import com.selnotix.ekp.android.api.http.HttpException;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.app.ImageManager;
import com.selnotix.ekp.android.app.SimpleImageLoader;
import com.selnotix.ekp.android.app.SimpleTextViewLoader;
import com.selnotix.ekp.android.model.ConfigInfo;
import com.selnotix.ekp.android.model.ConfigVersion;
import com.selnotix.ekp.android.model.DesignInfo;
import com.selnotix.ekp.android.model.DesignVersion;
import com.selnotix.ekp.android.model.DocInfo;
import com.selnotix.ekp.android.model.IconInfo;
import com.selnotix.ekp.android.model.IconItem;
import com.selnotix.ekp.android.model.ListParam;
import com.selnotix.ekp.android.model.SubMenuItem;
import com.selnotix.ekp.android.ui.FilterActivity;
import com.selnotix.ekp.android.ui.R;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.update.XmlParserUtil;
import com.selnotix.ekp.android.util.CryptoUtil;
import com.selnotix.ekp.android.util.DES;
import com.selnotix.ekp.android.util.NetUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidpn.client.Constants;

/**
 * The service is also the Runnable that its own worker thread runs, so run() and doTask() share
 * the instance's handler and fields.
 */
public class MainService extends Service implements Runnable {

	/**
	 * Guards the single worker thread. It is set true before the thread starts and set false in
	 * onDestroy, which ends the loop after the current task or sleep. Because it is static, a
	 * second service instance cannot start a second worker.
	 */
	public static boolean sIsrun = false;

	private String mLocalVersion;

	/**
	 * FIFO task queue shared by every caller of newTask. Only the head is executed, and doTask (or
	 * the error path in run) removes it once it has finished.
	 */
	private static List<Task> sAllTask = Collections.synchronizedList(new ArrayList<Task>());

	/**
	 * Registered activities in the order they were added. getActivityByName searches it from the
	 * end, so the newest match wins.
	 */
	private static ArrayList<BaseActivity> sAllActivity = new ArrayList<BaseActivity>();

	/**
	 * Holds the reference EkpApplication.sApi had when this class was initialised. Reassigning
	 * that field later does not update this one.
	 */
	public static EkpApi sApi = EkpApplication.sApi;

	private static String sTag = "MainService";

	public Boolean CHECK_MESSAGE;

	public static ConfigInfo sCfg;

	public static ConfigVersion sCvg;

	public static DesignInfo sDesignInfo;

	public static IconInfo sIconInfo;

	public static String sMenuVersion;

	public static String sIconVersion;

	public static String sLocalDesignVersion;

	public static ImageManager sImageLoader;

	/**
	 * To-do counts keyed by the count URL they were fetched from. Task 2 refills them.
	 */
	public static Map<String, String> sTodoCounts = new HashMap<String, String>();

	public static String sTodoCount;

	/**
	 * The head task that the worker last started, compared by identity so that a head still in the
	 * queue is not started twice.
	 */
	public static Task sRecentTask = null;

	/**
	 * Runs handleMessage on the thread that created the service, so activities receive results on
	 * the UI thread even though doTask runs on the worker thread.
	 */
	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the task ID that doTask copied from the task, so each case routes one
			// task's result to the screen that uses it. If that activity is no longer registered,
			// the result is dropped.
			switch (msg.what) {
			case 0:
				// 任务出错，返回所在的activity，做出错处理
				if (getActivityByName(msg.obj.toString()) != null) {
					getActivityByName(msg.obj.toString()).refresh(msg.what);
				}
				break;
			case 1:
				// 登陆
				if (getActivityByName("LogoActivity") != null) {
					getActivityByName("LogoActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 2:
				// 获取菜单信息
				if (getActivityByName("MainActivity") != null) {
					getActivityByName("MainActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 3:
				// 获取图标列表
				if (getActivityByName("MainActivity") != null) {
					getActivityByName("MainActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 4:
				// 分类树形页面
				if (getActivityByName("ListTabActivity") != null) {
					getActivityByName("ListTabActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 5:
				// 点击更多操作，去查找所有该分类的信息
				if (msg.arg1 == 1) {
					if (getActivityByName("SearchActivity") != null) {
						getActivityByName("SearchActivity").refresh(msg.what, msg.obj);
					}
				}
				if (msg.arg1 == 2) {
					if (getActivityByName("ListTabActivity") != null) {
						getActivityByName("ListTabActivity").refresh(msg.what, msg.obj);
					}
				}
				break;
			case 6:
				// 下载图标
				if (getActivityByName("MainActivity") != null) {
					getActivityByName("MainActivity").refresh(msg.what);
				}
				break;
			case 7:
				// 登陆
				if (getActivityByName("LoginActivity") != null) {
					getActivityByName("LoginActivity").refresh(msg.what);
				}
				break;

			case 9:
				// 后台任务，进行软件更新
				if (getActivityByName("MainActivity") != null) {
					getActivityByName("MainActivity").refresh(msg.what, msg.obj);
				}

				break;
			case 10:
				if (getActivityByName("LogoActivity") != null) {
					getActivityByName("LogoActivity").refresh(msg.what, msg.obj);
				}
				break;

			case 11:// 筛选
				if (getActivityByName("FilterResultActvity") != null) {
					getActivityByName("FilterResultActvity").refresh(msg.what, msg.obj);
				}
				break;
			case 12:// 主页的搜索
				if (getActivityByName("SearchActivity") != null) {
					getActivityByName("SearchActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 13:
				// 分类树形页面
				if (getActivityByName("SortListActivity") != null) {
					getActivityByName("SortListActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 14:
				// 分类树形页面
				if (getActivityByName("SortListActivity") != null) {
					getActivityByName("SortListActivity").refresh(msg.what, msg.obj);
				}
				break;
			// doTask has no case 15, so a task with this ID passes through its default branch and
			// AgencyActivity receives a null obj.
			case 15:
				// 主页委托-查看所有委托
				if (getActivityByName("AgencyActivity") != null) {
					getActivityByName("AgencyActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 16:
				// 获取菜单信息
				if (getActivityByName("MainActivity") != null) {
					getActivityByName("MainActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 17:
				// 链接后台进行连通测试
				if (getActivityByName("LogoActivity") != null) {
					getActivityByName("LogoActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 18:
				// 获取推送信息通知已读进行连通测试
				if (getActivityByName("LogoActivity") != null) {
					getActivityByName("LogoActivity").refresh(msg.what, msg.obj);
				}
				break;
			case 19:
				// 获取子菜单信息
				if (getActivityByName("MainActivity") != null) {
					getActivityByName("MainActivity").refresh(msg.what, msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: binding is not supported, and all communication goes through the
		// static queue and the activity registry.
		return null;
	}

	public static void addActivity(BaseActivity activity) {
		sAllActivity.add(activity);
	}

	public static void removeActivity(BaseActivity activity) {
		sAllActivity.remove(activity);
	}

	/**
	 * Matches by substring of the fully qualified class name, walking from the last registered
	 * activity back to the first. For example, "MainActivity" matches a class named
	 * com.selnotix.ekp.android.ui.MainActivity, and if two such instances are registered the later
	 * one is returned. Returns null when nothing matches.
	 */
	public static BaseActivity getActivityByName(String activityName) {
		for (int i = sAllActivity.size(); i > 0; i--) {
			if (sAllActivity.get(i - 1).getClass().getName().indexOf(activityName) >= 0) {
				return sAllActivity.get(i - 1);
			}
		}
		return null;
	}

	public static void killallActivity() {
		// If sDesignInfo has not been loaded yet, the exception from reading its logout URL is
		// caught here, so the activities below are still finished.
		try {
			if (!TextUtils.isEmpty(sDesignInfo.getLogoutUrl())) {
				sApi.getLogout(sDesignInfo.getLogoutUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The size is captured before the loop. Each activity is asked to finish but is not
		// removed here; removeActivity is left to the activity itself.
		int n = sAllActivity.size();
		for (int i = 0; i < n; i++) {
			if (sAllActivity.get(i) != null) {
				sAllActivity.get(i).finish();
			}
		}
	}

	/**
	 * 关闭筛选、分类、文档、搜索等界面，返回主界面
	 */
	public static void backtomainActivity() {
		int n = sAllActivity.size();
		for (int i = 0; i < n; i++) {
			// indexOf(...) >= 1 is enough because getName() returns the package-qualified name, so
			// a matching simple name never starts at index 0.
			if (sAllActivity.get(i) != null && (sAllActivity.get(i).getClass().getName().indexOf("FilterResultActvity") >= 1
					|| sAllActivity.get(i).getClass().getName().indexOf("SortListActivity") >= 1
					|| sAllActivity.get(i).getClass().getName().indexOf("DocActivity") >= 1
					|| sAllActivity.get(i).getClass().getName().indexOf("SearchActivity") >= 1
					|| sAllActivity.get(i).getClass().getName().indexOf("FilterActivity") >= 1)) {
				sAllActivity.get(i).finish();
			}
		}
	}

	/**
	 * Only enqueues the task. It runs once the worker reaches it, and only while the service is
	 * running.
	 */
	public static void newTask(Task ts) {
		sAllTask.add(ts);
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Defaults to "0" when nothing is stored, so the first design-version check compares the
		// server version with "0" and normally fetches the full design info.
		sLocalDesignVersion = EkpApplication.sPref.getString("designVersion", "0");
		CHECK_MESSAGE = EkpApplication.sPref.getBoolean("check_message", true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sIsrun = false;
		killallActivity();

	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

		// onStart may be called many times, once per startService. The static flag makes sure only
		// the first call spawns the worker thread.
		if (!sIsrun) {
			sIsrun = true;
			Thread t = new Thread(this);
			t.start();
		}
	}

	@Override
	public void run() {
		// Polling loop. When the queue is empty it falls through to the second try block and
		// sleeps 100 ms before checking again.
		while (sIsrun) {
			try {

				if (sAllTask.size() > 0) {

					// A new head, compared by identity, is executed immediately. If the head is
					// the task already started, the loop waits 100 ms. CHECK_MESSAGE selects
					// between two branches that both sleep for the same time.
					if (sAllTask.get(0) != sRecentTask) {
						sRecentTask = sAllTask.get(0);
						// 执行任务
						doTask(sRecentTask);
						continue;
					} else {
						// 让线程休眠，100毫秒
						if (CHECK_MESSAGE == true) {
							Thread.sleep(100);
							continue;
						} else {
							Thread.sleep(100);
							continue;
						}
					}
				}

			} catch (Exception e) {
				// Any exception thrown out of doTask lands here. The head's activityName is sent
				// with what 0 so that activity can show an error, and the head is removed so the
				// queue can move on. The message doTask had prepared is never sent.
				if (sAllTask.size() > 0) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = sAllTask.get(0).getTaskParam().get("activityName");
					hand.sendMessage(msg);
					sAllTask.remove(sAllTask.get(0));
				}
				continue;
			}
			try {
				if (CHECK_MESSAGE == true) {
					Thread.sleep(100);
					continue;
				} else {
					Thread.sleep(100);
					continue;
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Builds one result Message whose what is the task ID and fills obj (and, for task 5, arg1)
	 * according to the ID. Only after that does it dequeue the task and post the message.
	 * Exceptions that are not caught per case propagate to run's error path before the removal, so
	 * a task is never reported twice.
	 */
	private void doTask(Task ts) throws Exception {
		Message message = hand.obtainMessage();
		message.what = ts.getTaskID();
		List<SubMenuItem> tabmenu = null;
		List<SubMenuItem> tabmenu2 = null;
		DocInfo allDocItem = null;
		DocInfo allDocItemMore = null;
		DocInfo allDocItemMore2 = null;
		DocInfo di = null;
		DocInfo filterResult = null;
		SubMenuItem sm = null;
		String error = "";
		String[] result = null;
		// 根据不同的任务id执行各自的任务
		switch (ts.getTaskID()) {
		// Login. message.obj stays null when the API returns no user object. An empty username in
		// the returned user counts as a failed login, and so does an HttpException.
		case 1:

			try {
				// 进行登陆验证
				String username = (String) ts.getTaskParam().get("username");
				String password = (String) ts.getTaskParam().get("password");
				// The password is encoded with CryptoUtil before it is sent. The plain value is
				// kept in password for the DES step below.
				String mpassword = CryptoUtil.encodePassword(password, EkpApplication.sContext).trim();

				EkpApplication.sMyself = EkpApplication.sApi.login(username, mpassword);
				if (EkpApplication.sMyself != null) {
					if (TextUtils.isEmpty(EkpApplication.sMyself.getUsername())) {
						// 登陆失败
						EkpApplication.errorLoginCount++;
						message.obj = getString(R.string.login_status_invalid_username_or_password);
					} else {
						// 登陆成功

						SharedPreferences.Editor prefEdit = EkpApplication.sPref.edit();
						prefEdit.putString("current_user_screenname", EkpApplication.sMyself.getUsername());
						prefEdit.putString("username", username);
						// On success the stored password is the DES-encrypted form of the plain
						// password, not the CryptoUtil form that was sent to the server.
						DES des = new DES();
						password = des.getStrMi("DES_KEY_PLACEHOLDER", password);

						prefEdit.putString("password", password);
						prefEdit.commit();
						message.obj = getString(R.string.login_status_success);
					}
				}

			} catch (HttpException e) {
				e.printStackTrace();
				// 累计登录错误次数
				EkpApplication.errorLoginCount++;
				// Error text is chosen in order: an authentication failure shows the server's own
				// message. Otherwise, a configured server URL means a connection error, and no URL
				// means the server address is not set.
				if (e instanceof HttpAuthException) {
					String errInfo = e.getLocalizedMessage();
					message.obj = errInfo;
				} else if (!TextUtils.isEmpty(EkpApplication.sPref.getString("ekp_url", ""))) {
					message.obj = getString(R.string.login_status_connection_error);
				} else {
					message.obj = getString(R.string.login_status_null);
				}
			}
			break;
		case 2:

			// sCvg must already be set, or this line throws and the task ends in the error path.
			// sMenuVersion starts as null, so on the first run any server version, say "3",
			// differs and the menu is fetched. Later runs refetch only when the version changes.
			if (!sCvg.getMenuVersion().equals(sMenuVersion)) {
				sMenuVersion = sCvg.getMenuVersion();
				EkpApplication.sMenuInfo = sApi.getMenuInfo();
			}
			// Counts are refetched on every run, even when the menu itself was not reloaded.
			List<String> todolist = EkpApplication.sMenuInfo.getToDoCountUrls();
			for (int i = 0; i < todolist.size(); i++) {
				sTodoCounts.put(todolist.get(i), EkpApi.getToDoCount(todolist.get(i)));
			}
			if (!sCvg.getIconVersion().equals(sIconVersion)) {
				sIconVersion = sCvg.getIconVersion();
				// The image cache is cleared only when the version also differs from the one
				// persisted earlier. A restart with an unchanged icon version therefore keeps the
				// cached images while still rebuilding the URL map.
				if (!sIconVersion.equals(EkpApplication.sPref.getString("iconVersion", ""))) {
					EkpApplication.sPref.edit().putString("iconVersion", sCvg.getIconVersion()).commit();
					EkpApplication.sImageLoader.getImageManager().clear();
				}
				sIconInfo = sApi.getIconInfo();
				getIconsByIconInfo();
				message.obj = null;
			}

			break;
		case 3:
			// Unlike task 2, this persists the version and reloads the icon info unconditionally,
			// and it does not rebuild the icon URL map.
			EkpApplication.sPref.edit().putString("iconVersion", sCvg.getIconVersion()).commit();
			sIconInfo = sApi.getIconInfo();
			break;
		case 4:
			String nowpage = ts.getTaskParam().get("nowpage").toString();
			String pagesize = ts.getTaskParam().get("pagesize").toString();
			String listTabUrl = ts.getTaskParam().get("listTabUrl").toString();
			// 以下请求开始出列表数据
			allDocItem = sApi.getDocInfo(new ListParam(listTabUrl, nowpage, pagesize));
			message.obj = allDocItem;

			break;
		case 5:
			String start = ts.getTaskParam().get("start").toString();
			String keyword = ts.getTaskParam().get("keyword").toString();
			String nowpagemore = ts.getTaskParam().get("nowpage").toString();
			String pagesizemore = ts.getTaskParam().get("pagesize").toString();
			String modelName = "";
			if (ts.getTaskParam().containsKey("modelName")) {
				modelName = ts.getTaskParam().get("modelName").toString();
			}
			String listTabUrlmore = ts.getTaskParam().get("listTabUrl").toString();
			// An empty start value means a plain page request. Otherwise the search-specific
			// start, keyword and modelName go along too, and modelName defaults to "" when the
			// task omits it.
			if (start.length() == 0) {
				// 以下请求开始出列表数据
				allDocItemMore = sApi.getDocInfo(new ListParam(listTabUrlmore, nowpagemore, pagesizemore));
			} else {
				// 以下请求开始出列表数据
				allDocItemMore = sApi.getDocInfo(new ListParam(listTabUrlmore, nowpagemore, pagesizemore, start, keyword, modelName));
			}
			// A requested page beyond the server's page count is reported as a null obj. For
			// example, pageCount "3" with nowpage "4" gives 3 < 4, so obj is null. A non-numeric
			// value throws and goes to the error path.
			int totalPagesNum = Integer.valueOf(allDocItemMore.getPageCount());
			int nowPageNum = Integer.valueOf(nowpagemore);
			if (totalPagesNum < nowPageNum) {
				message.obj = null;
			} else {
				message.obj = allDocItemMore;

			}
			// 标记结果返回给哪个界面
			if (ts.getTaskParam().get("activityName").toString().equals("SearchActivity")) {
				message.arg1 = 1;
			}
			if (ts.getTaskParam().get("activityName").toString().equals("ListTabActivity")) {
				message.arg1 = 2;
			}
			break;
		case 6:
			String iconname = (String) ts.getTaskParam().get("iconName");

			if (!TextUtils.isEmpty(iconname)) {
				getIconsByIconName(iconname);
			}
			break;
		case 7:
			// 获取服务器配置
			sCfg = getConfigInfo();
			getEKPDesignVersionInfo(sCfg);
			break;

		case 9:
			message.obj = getString(R.string.no_need_to_update);
			try {
				mLocalVersion = getVersionName();
				String path = EkpApplication.sUpdateVersionXmlUrl;
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				EkpApplication.info = XmlParserUtil.getUpdateInfo(conn.getInputStream());
				conn.disconnect();
				if (EkpApplication.info.getVersion().equals(mLocalVersion)) {
					message.obj = getString(R.string.no_need_to_update);

				} else {
					message.obj = getString(R.string.need_to_update);
				}

			} catch (Exception e) {
				message.obj = getString(R.string.unable_to_get_software_version);
			}

			break;
		case 10:
			getEKPServerConfig();
			message.obj = "OK";
			break;

		case 11:
			filterResult = sApi.fileter(FilterActivity.chosenOptions, FilterActivity.filterforlisturl, FilterActivity.FilterField);
			message.obj = filterResult;
			break;
		case 12:
			String searchdata = (String) ts.getTaskParam().get("searchdata");
			String keywordField = sDesignInfo.getKeywordFieldsearch();
			String modelNameField = sDesignInfo.getModelNameFieldsearch();
			String url = (String) ts.getTaskParam().get("searchUrl");
			modelName = (String) ts.getTaskParam().get("modelName");
			// 以下请求开始出列表数据
			di = sApi.getSearch(url, keywordField, modelNameField, searchdata, modelName);
			di.getDocs();
			message.obj = di;
			break;
		// 此处进行分类树形页面初始化操作
		case 13:
			nowpage = ts.getTaskParam().get("nowpage").toString();
			pagesize = ts.getTaskParam().get("pagesize").toString();
			listTabUrl = ts.getTaskParam().get("listTabUrl").toString();
			// 以下请求开始出列表数据
			allDocItem = sApi.getDocInfo(new ListParam(listTabUrl, nowpage, pagesize));
			message.obj = allDocItem;
			break;
		case 14:
			nowpagemore = ts.getTaskParam().get("nowpage").toString();
			pagesizemore = ts.getTaskParam().get("pagesize").toString();
			listTabUrlmore = ts.getTaskParam().get("listTabUrl").toString();

			// 以下请求开始出列表数据
			allDocItemMore2 = sApi.getDocInfo(new ListParam(listTabUrlmore, nowpagemore, pagesizemore));

			// Same page-bound check as task 5, except that the delivered obj is only the document
			// list from getDocs(), not the whole DocInfo.
			totalPagesNum = Integer.valueOf(allDocItemMore2.getPageCount());
			nowPageNum = Integer.valueOf(nowpagemore);
			if (totalPagesNum < nowPageNum) {
				message.obj = null;
			} else {
				message.obj = allDocItemMore2.getDocs();
			}
			break;
		case 16:
			url = ts.getTaskParam().get("taburl").toString();
			try {
				tabmenu = sApi.getSubMenuItem(url);
			} catch (HttpException e) {
				// The exception message is cut at the first ':' and then at the first ','. The
				// first character and the last character of that piece are dropped to give
				// mainreflesh. For example, a message a:'expired',b gives 'expired' as the piece
				// and expired as mainreflesh. The piece itself is delivered as a single
				// SubMenuItem. A message without ':' throws and ends in the error path.
				error = e.getMessage();
				result = error.split(":")[1].split(",");
				EkpApplication.mainreflesh = (result[0].substring(1, result[0].length() - 1));
				sm = new SubMenuItem();
				sm.setMessage(result[0]);
				if (tabmenu == null) {
					tabmenu = new ArrayList<SubMenuItem>();
				}
				tabmenu.add(sm);
				e.printStackTrace();
			}
			message.obj = tabmenu;

			break;
		case 17:
			// 先对服务器地址进行过滤处理
			String sBaseURL = EkpApplication.sPref.getString("ekp_url", "");
			if (TextUtils.isEmpty(sBaseURL)) {
				// Falls back to a built-in default base address when no server URL is stored.
				sBaseURL = "http://server.example:88/ekp";
			}
			String strResult = null;
			if (sBaseURL == "") {
				// 地址为空，不处理
			} else {
				if (sBaseURL.length() < 8) {
					sBaseURL = "http://" + sBaseURL + "/third/pda/resource/html/pdacfg.html";
				} else if (sBaseURL.substring(0, 7).equals("http://") || sBaseURL.substring(0, 8).equals("https://")) {
					if (sBaseURL.substring(0, 7).equals("http://")) {
						sBaseURL = sBaseURL + "/third/pda/resource/html/pdacfg.html";
					} else if (sBaseURL.substring(0, 8).equals("https://")) {
						sBaseURL = sBaseURL + "/third/pda/resource/html/pdacfg.html";
					}
				} else if (sBaseURL.length() >= 8) {
					sBaseURL = "http://" + sBaseURL + "/third/pda/resource/html/pdacfg.html";
				}
			}
			// Any failure of the connectivity request leaves obj null for LogoActivity.
			try {
				strResult = sApi.getDetailUrl(sBaseURL);
				String SUCCESS = "success";
				if (strResult == SUCCESS) {
					strResult = SUCCESS;
				} else {
					strResult = null;
				}

			} catch (Exception e) {
				strResult = null;
			}
			message.obj = strResult;
			break;
		// 点击推送列表获取推送信息的完整内容
		case 18:
			// The push client's XMPP username serves as the device token that identifies this
			// device to the server.
			String deviceToken = Constants.xmppManager.getUsername();
			String finalkey = (String) ts.getTaskParam().get("key");
			String msgresult = sApi.getMessageDetailUrl(deviceToken, finalkey);
			// The reply is reduced to either "success" or "error" before it is handed to
			// LogoActivity.
			if (msgresult == "false") {
				message.obj = "success";
			} else {
				message.obj = "error";
			}
			break;
		// 获取子一级菜单
		case 19:
			url = ts.getTaskParam().get("taburl").toString();
			try {
				// Same request and error handling as task 16, kept in a separate list and routed
				// by ID 19 to MainActivity.
				tabmenu2 = sApi.getSubMenuItem(url);
			} catch (HttpException e) {
				error = e.getMessage();
				result = error.split(":")[1].split(",");
				EkpApplication.mainreflesh = (result[0].substring(1, result[0].length() - 1));
				sm = new SubMenuItem();
				sm.setMessage(result[0]);
				if (tabmenu2 == null) {
					tabmenu2 = new ArrayList<SubMenuItem>();
				}
				tabmenu2.add(sm);
				e.printStackTrace();
			}
			message.obj = tabmenu2;
			break;
		default:
			break;
		}
		// Removal happens before sending, so the worker can pick up the next head while the UI
		// thread handles this result.
		sAllTask.remove(ts);
		hand.sendMessage(message);

	}

	private void getEKPServerConfig() {
		// Same sequence as task 7: load the configuration, then use it to check the design
		// version. Both calls swallow their own errors.
		sCfg = getConfigInfo();
		// 获取EKP服务器设计器时间戳
		getEKPDesignVersionInfo(sCfg);

	}

	private String getVersionName() throws Exception {

		PackageManager packageManager = getPackageManager();

		// Flag 0 asks only for basic package information. Task 9 compares versionName with the
		// version in the update XML.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

		return packInfo.versionName;

	}

	// network error: let the user open the network settings or exit
	public static void alertNetError(final Context context) {

		// Builds a two-button dialog. One button opens the wireless settings screen; the other
		// stops this service and then kills the app's own process.
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle("网络异常");
		ab.setMessage("网络连接异常，请设置网络或退出程序");
		ab.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				dialog.cancel();

			}
		});
		ab.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(context, MainService.class);
				context.stopService(it);
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		});
		ab.create().show();
	}

	public static ConfigInfo getConfigInfo() {
		// sCfg is reset first, so any failure swallowed below makes this method return null and
		// leaves the shared field null.
		sCfg = null;
		try {
			sCfg = sApi.getConfigInfo();
			if (sCfg != null) {
				SharedPreferences.Editor pref = EkpApplication.sPref.edit();
				// The version and config URLs are persisted only when a configuration was actually
				// received.
				pref.putString("versionUrl", sCfg.getVersionUrl());
				pref.putString("cfgUrl", sCfg.getCfgUrl());
				pref.commit();
			}
		} catch (Exception e) {

		}
		return sCfg;
	}

	public static void getEKPDesignVersionInfo(ConfigInfo cfg) {

		try {
			DesignVersion designVersion = sApi.getDesignVersion(cfg);
			// sLocalDesignVersion is null only if onCreate has not run yet. In that case it is
			// read lazily with an empty default.
			if (sLocalDesignVersion == null) {
				sLocalDesignVersion = EkpApplication.sPref.getString("designVersion", "");
			}

			if (designVersion != null) {
				// A differing server version, for example local "0" against server "5", triggers a
				// full download. An equal version rebuilds sDesignInfo from the keys that
				// getDesignInfo wrote. A null designVersion changes nothing.
				if (!sLocalDesignVersion.equals(designVersion.getVersion())) {
					// update
					getDesignInfo(cfg);
					// getDesignInfo saves the version only when the design info was got
					sLocalDesignVersion = EkpApplication.sPref.getString("designVersion", sLocalDesignVersion);
				} else {
					// 直接拷贝缓存配置
					sDesignInfo = new DesignInfo();
					// Each preference key here must match the key getDesignInfo writes for the
					// same setter, for example keywordField for setKeywordFieldsearch. Otherwise
					// the cached copy comes back empty.
					sDesignInfo.setConfigVersionUrl(EkpApplication.sPref.getString("configVersionUrl", ""));
					sDesignInfo.setIconDetailUrl(EkpApplication.sPref.getString("iconDetailUrl", ""));
					sDesignInfo.setListPagenoField(EkpApplication.sPref.getString("list_pagenoField", ""));
					sDesignInfo.setListRowsize(EkpApplication.sPref.getString("list_rowsize", ""));
					sDesignInfo.setListRowsizeField(EkpApplication.sPref.getString("list_rowsizeField", ""));
					sDesignInfo.setListStartField(EkpApplication.sPref.getString("list_startField", ""));
					sDesignInfo.setLoginCookieUrl(EkpApplication.sPref.getString("login_cookieUrl", ""));
					sDesignInfo.setLoginNameField(EkpApplication.sPref.getString("login_nameField", ""));
					sDesignInfo.setLoginPasswordField(EkpApplication.sPref.getString("login_passwordField", ""));
					sDesignInfo.setLoginRedirectto(EkpApplication.sPref.getString("login_redirectto", ""));
					sDesignInfo.setLoginUrl(EkpApplication.sPref.getString("login_url", ""));
					sDesignInfo.setLogoutUrl(EkpApplication.sPref.getString("logout_url", ""));
					sDesignInfo.setMenuDetailUrl(EkpApplication.sPref.getString("menuDetailUrl", ""));
					sDesignInfo.setFirsttSearchUrl(EkpApplication.sPref.getString("firsttSearchUrl", ""));
					sDesignInfo.setSettingMsgUrl(EkpApplication.sPref.getString("settingMsgUrl", ""));
					sDesignInfo.setRequestMsgUrl(EkpApplication.sPref.getString("requestMsgUrl", ""));
					sDesignInfo.setHost(EkpApplication.sPref.getString("host", ""));
					sDesignInfo.setPort(EkpApplication.sPref.getString("port", ""));
					sDesignInfo.setApiKey(EkpApplication.sPref.getString("apikey", ""));
					sDesignInfo.setKeywordFieldsearch(EkpApplication.sPref.getString("keywordField", ""));
					sDesignInfo.setModelNameFieldsearch(EkpApplication.sPref.getString("modelNameField", ""));
				}
			}

		} catch (Exception e) {

		}

	}

	public static void getDesignInfo(ConfigInfo cfg) {

		try {
			// Every failure is swallowed, leaving sDesignInfo null. Preferences are written only
			// when a design was received.
			sDesignInfo = sApi.getDesignInfo(cfg);
			if (sDesignInfo != null) {
				SharedPreferences.Editor pref = EkpApplication.sPref.edit();

				pref.putString("configVersionUrl", sDesignInfo.getConfigVersionUrl());
				pref.putString("iconDetailUrl", sDesignInfo.getIconDetailUrl());
				pref.putString("list_pagenoField", sDesignInfo.getListPagenoField());
				pref.putString("list_rowsize", sDesignInfo.getListRowsize());
				pref.putString("list_rowsizeField", sDesignInfo.getListRowsizeField());
				pref.putString("list_startField", sDesignInfo.getListStartField());
				pref.putString("login_cookieUrl", sDesignInfo.getLoginCookieUrl());
				pref.putString("login_nameField", sDesignInfo.getLoginNameField());
				pref.putString("login_passwordField", sDesignInfo.getLoginPasswordField());
				pref.putString("login_redirectto", sDesignInfo.getLoginRedirectto());
				pref.putString("login_url", sDesignInfo.getLoginUrl());
				pref.putString("logout_url", sDesignInfo.getLogoutUrl());
				pref.putString("menuDetailUrl", sDesignInfo.getMenuDetailUrl());
				// The version is persisted together with the settings in one commit, so the cache
				// and its version change together.
				pref.putString("designVersion", sDesignInfo.getVersion());
				pref.putString("settingMsgUrl", sDesignInfo.getSettingMsgUrl());
				pref.putString("requestMsgUrl", sDesignInfo.getRequestMsgUrl());
				pref.putString("host", sDesignInfo.getHost());
				pref.putString("port", sDesignInfo.getPort());
				pref.putString("apikey", sDesignInfo.getApiKey());
				// A null value under SharedPreferences.Editor.putString removes the dataurl key.
				pref.putString("dataurl", null);
				pref.putString("firsttSearchUrl", sDesignInfo.getFirsttSearchUrl());
				pref.putString("keywordField", sDesignInfo.getKeywordFieldsearch());
				pref.putString("modelNameField", sDesignInfo.getModelNameFieldsearch());
				pref.commit();
			}

		} catch (Exception e) {

		}

	}

	private static void getIconsByIconName(String iconName) {
		// Does nothing until icon info has been loaded. Every icon with the given name is
		// resolved, so with duplicate names the last one's URL stays in the map.
		if (sIconInfo != null) {
			List<IconItem> icons = sIconInfo.getIcons();
			if (icons != null) {
				for (IconItem iconItem : icons) {

					if (iconName.equals(iconItem.getName())) {
						String url = NetUtil.getEkpUrl(iconItem.getUrl());
						EkpApplication.sAllIconsUrl.put(iconName, url);
					}
				}

			}
		}
	}

	public static void getIconsByIconInfo() {
		// Resolves every icon's URL into EkpApplication.sAllIconsUrl, keyed by icon name, after
		// appending five extra items for the background, banner, loading, logo and
		// banner-background images.
		if (sIconInfo != null) {
			List<IconItem> icons = sIconInfo.getIcons();
			if (icons != null) {
				SharedPreferences.Editor medit = EkpApplication.sPref.edit();

				IconItem iBackgroud = new IconItem(sIconInfo.getBackgroundUrl());
				// The extra items are appended to the list returned by getIcons(), and their URLs
				// are also persisted so that later screens can read them from preferences.
				icons.add(iBackgroud);
				medit.putString("background_bg_url", sIconInfo.getBackgroundUrl());

				IconItem iBanner = new IconItem(sIconInfo.getBannerUrl());
				icons.add(iBanner);
				medit.putString("banner_bg_url", sIconInfo.getBannerUrl());

				IconItem iLoading = new IconItem(sIconInfo.getLoadingUrl());
				icons.add(iLoading);
				medit.putString("loading_bg_url", sIconInfo.getLoadingUrl());

				IconItem iLogo = new IconItem(sIconInfo.getLogoUrl());
				icons.add(iLogo);
				medit.putString("logo_bg_url", sIconInfo.getLogoUrl());

				IconItem iBanBG = new IconItem(sIconInfo.getBannerBgUrl());
				icons.add(iBanBG);
				medit.putString("new_banner_bg_url", sIconInfo.getBannerBgUrl());
				medit.commit();

				String iconname;
				// Entries whose resolved URL is empty are skipped. A later entry with the same
				// name overwrites an earlier one in the map.
				for (IconItem iconItem : icons) {
					String url = NetUtil.getEkpUrl(iconItem.getUrl());

					if (!TextUtils.isEmpty(url)) {
						iconname = iconItem.getName();
						EkpApplication.sAllIconsUrl.put(iconname, url);

					}
				}

			}
		}
	}

	public static void doDownLoadImage(ImageView mLoadingoBg, String logoBgUrl) {
		// Thin wrappers that hand the view and URL to the image loaders. The RelativeLayout and
		// LinearLayout overloads differ only in the view type they accept.
		SimpleImageLoader.display(mLoadingoBg, logoBgUrl);
	}

	public static void doDownLoadBackground(final RelativeLayout mBackground, final String backgroundBgUrl) {
		SimpleTextViewLoader.display(mBackground, backgroundBgUrl);
	}

	public static void doDownLoadBackground(final LinearLayout mBackground, final String backgroundBgUrl) {
		SimpleTextViewLoader.display(mBackground, backgroundBgUrl);
	}

}
