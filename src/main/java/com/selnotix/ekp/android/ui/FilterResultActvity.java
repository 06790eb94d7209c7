/*
 * Shows a pull-to-refresh document list for filter, search and paging results, and forwards taps
 * to document or nested list screens. Requests are not run here: doFilter, doSearch, the
 * doRetrieve variants and doGetMore put their parameters in a HashMap, wrap it in a Task with a
 * numeric type and hand it to MainService. Results come back through refresh(Object...), where the
 * first argument repeats the type code (0 failure, 4 list, 5 next page, 11 filter, 12 search) and
 * the second carries the payload. Static fields hold the page counter, the list URL and the scroll
 * position, so they are shared across instances. flagtoflesh decides whether a result closes the
 * progress dialog. After list and search loads, newbutton acts on the application-wide button
 * lists and then they are cleared.
 */
package com.selnotix.ekp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.logic.Task;
import com.selnotix.ekp.android.model.ButtonsItem;
import com.selnotix.ekp.android.model.DocInfo;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.ui.module.DocItemArrayAdapter;
import com.selnotix.ekp.android.util.NetUtil;
import com.selnotix.ekp.android.util.TextHelper;
import com.selnotix.ekp.android.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The list reports pull-down and pull-up gestures through onRefresh and onLoadMore, both of which
 * delay the work by 3000 ms on mHandler.
 */
public class FilterResultActvity extends BaseActivity implements
		XListView.IXListViewListener {

	private static final String mTag = "ListActivity";

	private ProgressBar Loading;

	// 列表控件
	private XListView mEkpList;

	// listview item适配器类
	private DocItemArrayAdapter mDocItemArrayAdapter;

	// 列表页标题
	private TextView mTxtTitle;

	private Button mBtnBack;

	// 默认页码
	private static int sStartIndex = 1;

	// 当前页码
	private static int sNowpage = 1;

	// 默认每页显示条数
	private int mPagesize;

	// 离开页面时列表的首个可见位置
	private static int sLastPosition = 0;

	// 记录当前url
	private static String listTabUrl;

	private static boolean useShake;

	/**
	 * mDialog is null whenever no progress dialog is showing: the dismiss listener and the catch
	 * blocks in refresh reset it, and showProgressDialog builds a new one only while it is null.
	 */
	private ProgressDialog mDialog = null;
	// "aa": 显示加载对话框的加载, "bb": 列表拖动触发的加载
	private String flagtoflesh = "aa";
	private String strTitle;
	private Button btnnew;

	private FrameLayout frameLayout05;
	private TextView mBtngOne;
	private TextView mBtngTwo;
	private TextView mBtngThree;
	private TextView mBtngFour;
	/**
	 * Address from the intent's createurl extra; mybtnnewlistener expands it with
	 * NetUtil.getEkpUrl when it opens a new-document page.
	 */
	private String createurl;

	public FilterResultActvity() {
		// Read in the constructor, before onCreate, so EkpApplication.sPref must already be set.
		// useShake is static, so every new instance overwrites the value for all of them.
		useShake = EkpApplication.sPref.getBoolean("use_shake", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler mHandler;

	/**
	 * True when the last page returned at least mPagesize items. For example, with mPagesize 10, a
	 * page of 10 sets it and a page of 7 clears it. onLoadMore sends a request only while it is
	 * set.
	 */
	private boolean mHasMore;

	/**
	 * Cleared before each doGetMore and set by the first case-5 result, so a second delivery of
	 * the same result is not appended and sNowpage advances once per request.
	 */
	private boolean mIsMoreReturn;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtabmain);

		View title = findViewById(R.id.title_left);

		mBtnBack = (Button) title.findViewById(R.id.btnBack);

		Loading = (ProgressBar) this.findViewById(R.id.loadging);
		mBtnBack.setTextSize(12);
		frameLayout05 = (FrameLayout) this.findViewById(R.id.FrameLayout05);

		LinearLayout flMsgTitle = (LinearLayout) findViewById(R.id.msg_title);
		mBtngOne = (TextView) findViewById(R.id.bt_group_one);
		mBtngTwo = (TextView) findViewById(R.id.bt_group_two);
		mBtngThree = (TextView) findViewById(R.id.bt_group_three);
		mBtngFour = (TextView) findViewById(R.id.bt_group_four);
		// The page size comes from the "list_rowsize" preference, with 10 when it is empty. A
		// non-numeric value makes parseInt throw NumberFormatException.
		if (TextUtils.isEmpty(EkpApplication.sPref.getString("list_rowsize",
				""))) {
			mPagesize = 10;
		} else {
			mPagesize = Integer.parseInt(EkpApplication.sPref.getString(
					"list_rowsize", ""));
		}

		mBtnBack.setOnClickListener(backListener);

		mTxtTitle = (TextView) title.findViewById(R.id.textView);
		mTxtTitle.setTextSize(18);

		Intent intent = getIntent();

		strTitle = intent.getStringExtra("title");
		listTabUrl = intent.getStringExtra("listTabUrl");
		createurl = intent.getStringExtra("createurl");

		// listTabUrl is static, and doRetrieve(String) and doRetrieve2 also overwrite it. An empty
		// or missing extra falls back to a fixed default address.
		if (TextUtils.isEmpty(listTabUrl)) {
			listTabUrl = "http://server.example";
		}
		String btnBackText = intent.getStringExtra("btnBackText");
		mBtnBack.setText(btnBackText);

		setActivityTitle(strTitle);

		mEkpList = (XListView) findViewById(R.id.ekp_list);
		mEkpList.setPullLoadEnable(true);
		mDocItemArrayAdapter = new DocItemArrayAdapter(this);
		mEkpList.setAdapter(mDocItemArrayAdapter);

		mEkpList.setXListViewListener(this);
		// mHandler must exist before any pull gesture, because onRefresh and onLoadMore post their
		// delayed work to it.
		mHandler = new Handler();

		registerOnClickListener(mEkpList);

		// 更新检查
		manageUpdateChecks();

		// Setting the shared flag back to "no" here keeps onStart, which runs right after
		// onCreate, from sending the same filter request a second time.
		if (FilterActivity.checktofilter == "yes") {

			mBtnBack.setText("筛选");
			FilterActivity.checktofilter = "no";
			flMsgTitle.setVisibility(View.GONE);

			flagtoflesh = "aa";
			showProgressDialog();
			doFilter();
		}

	}

	@Override
	public void init() {
	}

	protected void registerOnClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions from the ListView count the pull-refresh header as row 0, and
				// getContextItemDoc returns null for header and footer rows.
				DocItem docItem = getContextItemDoc(position);
				// 列表头、列表尾没有对应的文档
				if (docItem == null) {
					return;
				}
				String dtype;
				dtype = docItem.getType();
				// An item with no type opens as a document in DocActivity, and type "list" opens a
				// nested ListTabActivity. Any other type does nothing.
				if (dtype == null) {

					mDocItemArrayAdapter.refresh();

					if (docItem != null) {
						DocItem dt = (DocItem) parent
								.getItemAtPosition(position);

						if (!TextUtils.isEmpty(dt.getUrl())) {
							Intent it = new Intent(FilterResultActvity.this,
									DocActivity.class);

							EkpApplication.flagUrl.add(dt.getUrl());
							it.putExtra("btnBackText",
									TextHelper.omitString("筛选结果"));
							// Document pages get the address expanded by NetUtil.getEkpUrl, while
							// the list branch below passes dt.getUrl() unchanged as listTabUrl.
							it.putExtra("docUrl",
									NetUtil.getEkpUrl(dt.getUrl()));
							it.putExtra("title",
									TextHelper.omitString(dt.getSubject()));
							startActivityForResult(it, 0);
						}
					}

				} else if (dtype.equals("list")) {

					mDocItemArrayAdapter.refresh();

					if (docItem != null) {
						DocItem dt = (DocItem) parent
								.getItemAtPosition(position);
						if (!TextUtils.isEmpty(dt.getUrl())) {
							Intent it = new Intent(FilterResultActvity.this,
									ListTabActivity.class);

							EkpApplication.flagUrl.add(dt.getUrl());

							// 退出按钮显示
							it.putExtra("btnBackText",
									TextHelper.omitString("筛选结果"));

							it.putExtra("listTabUrl", dt.getUrl());
							it.putExtra("title",
									TextHelper.omitString(dt.getSubject()));
							// Both shared button lists are cleared before the nested list opens,
							// because newbutton reads them after each load.
							EkpApplication.sCruuentButtons = null;
							EkpApplication.sCruuentUrlbuttons = null;

							startActivityForResult(it, 0);

						}

					}
				}

			}

		});
	}

	/**
	 * Worked example: position 1 gives index 0, the first adapter item. Position 0, the header,
	 * gives -1, and position count+1, the footer, falls past the end; both return null.
	 */
	protected DocItem getContextItemDoc(int position) {
		// 列表第一行是下拉刷新的列表头
		int index = position - 1;
		DocItem docItem = null;

		if (index >= 0 && index < mDocItemArrayAdapter.getCount()) {
			docItem = (DocItem) mDocItemArrayAdapter.getItem(index);
		}

		return docItem;
	}

	/**
	 * 更新检查
	 */
	@Override
	protected void manageUpdateChecks() {
	}

	protected void keepOrientationPortrait() {
		// mPreferences is inherited. When the preference is true the screen locks to portrait;
		// otherwise the system chooses the orientation.
		boolean isOrientationPortrait = mPreferences.getBoolean(
				"force_screen_orientation_portrait", false);
		if (isOrientationPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	private void toastNoMoreDocs() {
		Toast.makeText(getApplicationContext(), "当前已经是最后一页",
				Toast.LENGTH_LONG).show();
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 返回
			FilterResultActvity.this.finish();

		}
	};

	@Override
	protected void onResume() {

		// Restores the first visible row saved in onPause. Because sLastPosition is static, a new
		// instance also jumps to the row left by an earlier one, and 0 means nothing to restore.
		if (sLastPosition != 0) {
			mEkpList.setSelection(sLastPosition);
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {

		super.onRestoreInstanceState(bundle);
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Recorded after super.onPause. The saved position counts the header row, which matches
		// what setSelection expects in onResume.
		sLastPosition = mEkpList.getFirstVisiblePosition();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onStart() {
		// Handles coming back to this screen while the shared filter flag is set again: the flag
		// is consumed and the filter request is re-sent behind the progress dialog.
		if (FilterActivity.checktofilter == "yes") {
			FilterActivity.checktofilter = "no";
			flagtoflesh = "aa";
			showProgressDialog();

			doFilter();

			Toast.makeText(this, "YES TO FILTER BOY", 3000).show();
		}
		super.onStart();
	}

	public void doFilter() {
		// 提交筛选请求

		HashMap hm = new HashMap();

		hm.put("activityName", "FilterResultActvity");

		// Type 11 sends the filter request, and its result returns as case 11 in refresh carrying
		// a DocInfo. The map holds only the activity name.
		Task ts = new Task(11, hm);

		MainService.newTask(ts);

	}

	public void doSearch(String searchdata) {
		// 提交搜索请求

		HashMap hm = new HashMap();

		hm.put("searchdata", searchdata);

		// Type 12 carries the search text, and its result is handled by case 12 in refresh.
		Task ts = new Task(12, hm);

		MainService.newTask(ts);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void setActivityTitle(String strTitle) {
		mTxtTitle.setText(strTitle);
	}

	// 数据刷新
	protected void adapterRefresh() {

	}

	public void draw() {

	}

	public void goTop() {
		// Selection 1 skips the header row, so the first document is at the top.
		mEkpList.setSelection(1);
	}

	/**
	 * 列表搜索
	 * 
	 * @param strUrl
	 *            搜索URL
	 */
	public void doRetrieve(String strUrl) {
		// Reloading goes through onRefresh, so the request starts after the 3000 ms delay and
		// without the progress dialog, because onRefresh sets flag "bb".
		listTabUrl = strUrl;
		onRefresh();
	}

	/**
	 * Sends the type-4 request at once. Its callers in newbutton call showProgressDialog first so
	 * the result can close the dialog.
	 */
	public void doRetrieve2(String strUrl) {
		listTabUrl = strUrl;
		// 初始化列表信息

		HashMap hm = new HashMap();

		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		// List and page requests label themselves "ListTabActivity", while doFilter uses this
		// class's own name.
		hm.put("activityName", "ListTabActivity");

		Task ts = new Task(4, hm);

		MainService.newTask(ts);
	}

	public void doRetrieve() {
		// 初始化列表信息

		HashMap hm = new HashMap();

		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");

		Task ts = new Task(4, hm);

		MainService.newTask(ts);
	}

	/**
	 * 获取更多操作
	 */
	public void doGetMore() {
		HashMap hm = new HashMap();

		// Asks for the page after sNowpage. For example, after a full load sNowpage is 1, so page
		// 2 is requested; case 5 raises sNowpage to 2 only after the rows are appended.
		hm.put("nowpage", String.valueOf(sNowpage + 1));
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");

		Task ts = new Task(5, hm);

		MainService.newTask(ts);
	}

	@Override
	public void refresh(Object... param) {

		// param[0] must be an Integer. param[1] is a List<DocItem> for codes 4, 5 and 12, and a
		// DocInfo for code 11.
		int type = (Integer) param[0];

		switch (type) {

		// 连接失败
		case 0:
			// On failure the dialog is closed if there is one, the pull animations stop, and an
			// alert shows the failure text.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			onLoad();
			logoutlogo("获取数据失败");
			break;

		// 列表获取成功
		case 4:

			List<DocItem> alls = (List<DocItem>) param[1];

			// A null list is treated as empty, so the adapter is cleared and mHasMore becomes
			// false.
			if (alls == null) {
				alls = new ArrayList<DocItem>();
			}

			// 判断是否有更多
			if (alls.size() >= mPagesize) {
				mHasMore = true;

			} else {
				mHasMore = false;
			}

			mDocItemArrayAdapter.refresh(alls);
			// Only dialog-driven loads ("aa") close the dialog. Any exception from dismiss,
			// including one from a null mDialog, is absorbed and mDialog is reset.
			if ("aa".equals(flagtoflesh)) {
				try {
					mDialog.dismiss();
				}catch (Exception ex){
					mDialog=null;
				}

			} else if ("bb".equals(flagtoflesh)) {
			}

			// After a full list load, newbutton acts on the shared button lists, and clearing them
			// afterwards keeps them from acting again on the next load.
			newbutton();

			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;

			// Resets paging after a full reload, so the next doGetMore asks for page 2.
			sNowpage = 1;
			break;

		// 获取更多成功
		case 5:

			List<DocItem> moreDocItem = (List<DocItem>) param[1];

			if (moreDocItem != null) {
				if (moreDocItem.size() >= mPagesize) {
					mHasMore = true;

				} else {
					mHasMore = false;
				}

				// Only the first case-5 result after doGetMore appends rows and bumps sNowpage.
				// mIsMoreReturn then blocks repeats until onLoadMore clears it.
				if (!mIsMoreReturn) {
					mDocItemArrayAdapter.addNewData(moreDocItem);
					sNowpage++;
				}
				mIsMoreReturn = true;

			} else {
				// A null page ends paging and shows the last-page toast, and onLoad below still
				// stops the animations.
				mHasMore = false;
				toastNoMoreDocs();
			}
			onLoad();
			break;

		case 11:
			DocInfo allthing = (DocInfo) param[1];

			// param[1] must be a non-null DocInfo here, because getDocs is called without a check.
			List<DocItem> filterDocs = allthing.getDocs();

			String msg = allthing.getMessage();

			String relogin = allthing.getRelogin();

			// Only the exact text "true" sets relogin to "yes", and the OK button in logoutlogo
			// reads that flag.
			if (!TextUtils.isEmpty(relogin) && relogin.equals("true")) {
				EkpApplication.relogin = "yes";
			} else {
				EkpApplication.relogin = "no";
			}

			// A null document list shows the server message, or the default failure text, then
			// still goes on to refresh the adapter with null.
			if (filterDocs == null) {

				if (msg != null) {
					logoutlogo(msg);
				} else {

					logoutlogo("获取数据失败");
				}
			}

			mDocItemArrayAdapter.refresh(filterDocs);

			if ("aa".equals(flagtoflesh)) {
				try {
					mDialog.dismiss();
				}catch (Exception ex){
					mDialog=null;
				}
			} else if ("bb".equals(flagtoflesh)) {
			}

			// Unlike cases 4 and 12, the filter case neither updates mHasMore nor calls newbutton.
			// It clears the shared button lists and replaces FilterActivity.chosenOptions with an
			// empty list.
			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;
			FilterActivity.chosenOptions = new ArrayList<>();
			sNowpage = 1;
			break;

		case 12:

			// Errors from the cast or the adapter refresh are printed and swallowed, so closing
			// the dialog below still runs.
			try {

				List<DocItem> searchDocs = (List<DocItem>) param[1];

				if (searchDocs != null) {
					// 判断是否有更多
					if (searchDocs.size() >= mPagesize) {
						mHasMore = true;

					} else {
						mHasMore = false;
					}
				}

				mDocItemArrayAdapter.refresh(searchDocs);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if ("aa".equals(flagtoflesh)) {
				try {
					mDialog.dismiss();
				}catch (Exception ex){
					mDialog=null;
				}
			} else if ("bb".equals(flagtoflesh)) {
			}

			newbutton();

			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;

			sNowpage = 1;

			break;
		default:

			break;
		}

	}

	/**
	 * 列表加载收尾
	 */
	private void onLoad() {
		mEkpList.stopRefresh();
		mEkpList.stopLoadMore();
		// The time is formatted in the device's local time zone for the list's last-refresh label.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		mEkpList.setRefreshTime(date);
	}

	/**
	 * 刷新列表
	 */
	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Flag "bb" keeps the result from closing a dialog. onLoad runs right after the
				// request is queued, so the refresh animation stops before the data arrives.
				flagtoflesh = "bb";
				doRetrieve();

				onLoad();
			}
		}, 3000);
	}

	/**
	 * 读取更多
	 */
	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				flagtoflesh = "bb";
				// mHasMore comes from the size of the last page. When it is false, no request is
				// sent; the toast shows and the animations stop here.
				if (mHasMore) {
					mIsMoreReturn = false;
					doGetMore();
				} else {
					toastNoMoreDocs();
					onLoad();
				}

			}
		}, 3000);
	}

	private void showProgressDialog() {

		// The flag is set to "aa" even when a dialog is already showing, but only one dialog
		// exists at a time because a new one is built only while mDialog is null.
		flagtoflesh = "aa";
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// Resetting mDialog on every dismissal, whether by the user or by refresh,
					// lets the next showProgressDialog build a fresh dialog.
					mDialog = null;
				}
			});
			mDialog.show();
		}

	}

	/**
	 * Copies sCruuentButtons, then sCruuentUrlbuttons, into one list and handles up to the first
	 * four entries by index, each one independently. For example, with entries A of type "doc" and
	 * B of type "list", A opens a document and B reloads this screen in place.
	 */
	private void newbutton() {

		List<ButtonsItem> myAllButtons = new ArrayList<ButtonsItem>();

		if (EkpApplication.sCruuentButtons != null) {

			for (int i = 0; i < EkpApplication.sCruuentButtons.size(); i++) {
				ButtonsItem buttonsitem01 = EkpApplication.sCruuentButtons
						.get(i);
				myAllButtons.add(buttonsitem01);
			}

		}

		if (EkpApplication.sCruuentUrlbuttons != null) {

			for (int ii = 0; ii < EkpApplication.sCruuentUrlbuttons.size(); ii++) {
				ButtonsItem buttonsitem02 = EkpApplication.sCruuentUrlbuttons
						.get(ii);
				myAllButtons.add(buttonsitem02);
			}

		}

		if (myAllButtons.size() >= 1) {
			ButtonsItem buttonsitem1 = myAllButtons.get(0);

			String buttonsName = buttonsitem1.getButtonsName();
			String buttonsType = buttonsitem1.getButtonsType();
			String buttonsUrl = buttonsitem1.getButtonsUrl();

			// buttonsType must be non-null, because equals is called on it directly.
			if (buttonsType.equals("doc")) {

				Intent intent = new Intent(this, DocActivity.class);

				intent.putExtra("docUrl", buttonsUrl);
				intent.putExtra("btnBackText", "退出" + buttonsName);
				intent.putExtra("title", buttonsName);
				if (intent != null) {
					startActivity(intent);
				}
			} else if (buttonsType.equals("list")) {

				Intent intent = new Intent(this, ListTabActivity.class);
				intent.putExtra("listTabUrl", buttonsUrl);
				// Clearing the shared lists does not affect the entries handled later, because
				// myAllButtons already holds its own copies of them.
				EkpApplication.sCruuentButtons = null;
				EkpApplication.sCruuentUrlbuttons = null;
				intent.putExtra("btnBackText", strTitle);
				intent.putExtra("title", buttonsName);
				startActivity(intent);

			} else if (buttonsType.equals("search")) {

			} else if (buttonsType.equals("filter")) {

				Intent intent = new Intent();
				intent.setClass(FilterResultActvity.this, FilterActivity.class);
				intent.putExtra("filterurl", buttonsUrl);
				startActivity(intent);
			}
		}

		if (myAllButtons.size() >= 2) {

			ButtonsItem buttonsitem2 = myAllButtons.get(1);

			String buttonsName2 = buttonsitem2.getButtonsName();
			String buttonsType2 = buttonsitem2.getButtonsType();
			String buttonsUrl2 = buttonsitem2.getButtonsUrl();

			if (buttonsType2.equals("doc")) {

				Intent intent = new Intent(this, DocActivity.class);

				intent.putExtra("docUrl", buttonsUrl2);
				intent.putExtra("btnBackText", "退出" + buttonsName2);
				intent.putExtra("title", buttonsName2);
				if (intent != null) {
					startActivity(intent);
				}
			} else if (buttonsType2.equals("list")) {

				// Entries two to four of type "list" reload this screen: the dialog shows, the
				// title changes, a type-4 request goes to the button's URL and all four group tabs
				// are deselected.
				flagtoflesh = "aa";
				showProgressDialog();
				mTxtTitle.setText(buttonsName2);
				doRetrieve2(buttonsUrl2);

				mBtngOne.setSelected(false);
				mBtngTwo.setSelected(false);
				mBtngThree.setSelected(false);
				mBtngFour.setSelected(false);

			} else if (buttonsType2.equals("search")) {

			} else if (buttonsType2.equals("filter")) {

				Intent intent = new Intent();
				intent.setClass(FilterResultActvity.this, FilterActivity.class);
				intent.putExtra("filterurl", buttonsUrl2);
				startActivity(intent);
			}

		}

		if (myAllButtons.size() >= 3) {

			ButtonsItem buttonsitem3 = myAllButtons.get(2);

			String buttonsName3 = buttonsitem3.getButtonsName();
			String buttonsType3 = buttonsitem3.getButtonsType();
			String buttonsUrl3 = buttonsitem3.getButtonsUrl();

			if (buttonsType3.equals("doc")) {

				Intent intent = new Intent(this, DocActivity.class);

				intent.putExtra("docUrl", buttonsUrl3);
				intent.putExtra("btnBackText", "退出" + buttonsName3);
				intent.putExtra("title", buttonsName3);
				if (intent != null) {
					startActivity(intent);
				}
			} else if (buttonsType3.equals("list")) {

				flagtoflesh = "aa";
				showProgressDialog();
				mTxtTitle.setText(buttonsName3);
				doRetrieve2(buttonsUrl3);

				mBtngOne.setSelected(false);
				mBtngTwo.setSelected(false);
				mBtngThree.setSelected(false);
				mBtngFour.setSelected(false);

			} else if (buttonsType3.equals("search")) {

			} else if (buttonsType3.equals("filter")) {

			}
		}

		if (myAllButtons.size() >= 4) {

			ButtonsItem buttonsitem4 = myAllButtons.get(3);

			String buttonsName4 = buttonsitem4.getButtonsName();
			String buttonsType4 = buttonsitem4.getButtonsType();
			String buttonsUrl4 = buttonsitem4.getButtonsUrl();

			if (buttonsType4.equals("doc")) {

				Intent intent = new Intent(this, DocActivity.class);

				intent.putExtra("docUrl", buttonsUrl4);
				intent.putExtra("btnBackText", "退出" + buttonsName4);
				intent.putExtra("title", buttonsName4);
				if (intent != null) {
					startActivity(intent);
				}
			} else if (buttonsType4.equals("list")) {

				flagtoflesh = "aa";
				showProgressDialog();
				mTxtTitle.setText(buttonsName4);
				doRetrieve2(buttonsUrl4);

				mBtngOne.setSelected(false);
				mBtngTwo.setSelected(false);
				mBtngThree.setSelected(false);
				mBtngFour.setSelected(false);

			} else if (buttonsType4.equals("search")) {

			} else if (buttonsType4.equals("filter")) {

			}
		}

	}

	public void logoutlogo(String meg) {
		// When this activity is embedded in a parent, the parent hosts the alert; otherwise the
		// activity hosts it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getParent() == null ? this
				: getParent());

		dialog.setTitle("提示");
		dialog.setMessage(meg);

		dialog.setCancelable(false);

		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// When case 11 set relogin to "yes", OK logs out and resets the flag;
						// otherwise it only closes the alert.
						if (EkpApplication.relogin == "yes") {

							_logout();

							EkpApplication.relogin = "no";

						} else {
							dialog.dismiss();
						}

					}
				});
		dialog.create().show();
	}

	/**
	 * Opens a new-document page in DocActivity with the current title as back text, using request
	 * code 0 like the item taps.
	 */
	class mybtnnewlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(FilterResultActvity.this, DocActivity.class);

			// 退出按钮显示
			it.putExtra("btnBackText",
					TextHelper.omitString(mTxtTitle.getText().toString()));

			it.putExtra("docUrl",  NetUtil.getEkpUrl(createurl));

			it.putExtra("title", "新建");
			startActivityForResult(it, 0);

		}
	}

}
