/*
 * Shows a paged list of documents and categories inside the AgencySort activity group, queueing
 * loads on MainService and taking the results back through refresh(). onCreate reads the page size
 * and list URL from preferences and the intent, then queues the first page at once. Tapping a
 * "doc" row opens DocActivity and a "cate" row opens a nested SortListActivity, both by swapping
 * the group's content view. Pull-to-refresh and load-more queue delayed requests. The paging state
 * sNowpage and sLastPosition is static and shared by every instance, and header buttons pass
 * between levels through EkpApplication.sCruuentUrlbuttons, which newbutton() reads once and
 * clears.
 */
package com.selnotix.ekp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.logic.Task;
import com.selnotix.ekp.android.model.ButtonsItem;
import com.selnotix.ekp.android.model.DocInfo;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.ui.module.SortItemArrayAdapter;
import com.selnotix.ekp.android.util.NetUtil;
import com.selnotix.ekp.android.util.TextHelper;
import com.selnotix.ekp.android.view.widget.XListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SortListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	/**
	 * Current page number: set back to 1 by every first-page result and raised by one for each
	 * appended page; doGetMore() asks for this value plus one. Static, so nested instances share
	 * it.
	 */
	private static int sNowpage = 1;
	/**
	 * First visible row, saved in onPause() and reapplied in onResume(); static, so the value
	 * saved by one instance is also applied when another resumes.
	 */
	private static int sLastPosition = 0;
	/**
	 * Static, so it holds the URL set most recently by any instance's onCreate() or doRetrieve
	 * calls, and doRetrieve() and doGetMore() read it from there.
	 */
	private static String listTabUrl;
	private String strTitle;
	/**
	 * True when the last page came back full, e.g. with a page size of 10, 10 items set it true
	 * and 9 set it false; onLoadMore() requests another page only while it is true.
	 */
	private boolean mHasMore;
	/**
	 * Cleared just before doGetMore() and set by the first task 14 result, so only that result is
	 * appended.
	 */
	private boolean mIsMoreReturn;
	private int mPagesize;
	private XListView mEkpList;
	private SortItemArrayAdapter mDocItemArrayAdapter;
	private Button mBtnBack;
	private TextView mTxtTitle;
	private ProgressDialog mDialog = null;
	/**
	 * "aa" makes refresh() cases 11 and 12 dismiss mDialog; onRefresh() and onLoadMore() switch it
	 * to "bb" so later results leave the dialog alone.
	 */
	private String flagtoflesh = "aa";
	/**
	 * Static, read from the "use_shake" preference each time an instance is constructed,
	 * defaulting to false.
	 */
	private static boolean useShake;
	private String createurl;
	String btnBackText = "";
	private Handler mHandler;
	Field mBottomLeftStrip;
	Field mBottomRightStrip;

	public SortListActivity() {
		useShake = EkpApplication.sPref.getBoolean("use_shake", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sorttabmain);
		View title = findViewById(R.id.title_left);
		mBtnBack = (Button) title.findViewById(R.id.btnBack);
		mBtnBack.setTextSize(12);
		
		// A missing or empty "list_rowsize" preference gives 10 rows per page; any other value is
		// parsed, and a non-numeric value throws NumberFormatException here.
		if(TextUtils.isEmpty(EkpApplication.sPref.getString("list_rowsize", ""))){
			mPagesize = 10;
		}else{
			mPagesize = Integer.parseInt(EkpApplication.sPref.getString("list_rowsize", ""));
		}
		mBtnBack.setOnClickListener(backListener);
		mTxtTitle = (TextView) title.findViewById(R.id.textView);
		mTxtTitle.setTextSize(18);

		Intent intent = getIntent();
		strTitle = intent.getStringExtra("title");
		listTabUrl = intent.getStringExtra("listTabUrl");
		btnBackText = intent.getStringExtra("btnBackText");
		
		
		// Without a "listTabUrl" extra the list falls back to a fixed default address, so the
		// request map never carries an empty URL.
		if(TextUtils.isEmpty(listTabUrl)){
			listTabUrl = "http://ekp.example";
		}
		mBtnBack.setText(btnBackText);
		setActivityTitle(strTitle);
		mEkpList = (XListView) findViewById(R.id.sort_list);
		mEkpList.setPullLoadEnable(true);
		mDocItemArrayAdapter = new SortItemArrayAdapter(SortListActivity.this);
		mEkpList.setAdapter(mDocItemArrayAdapter);
		mEkpList.setXListViewListener(this);
		mHandler = new Handler();
		registerOnClickListener(mEkpList);
		// 更新检测
		manageUpdateChecks();
		
		// The first page is queued at once, without the 3000 ms delay of onRefresh(); case 13 of
		// refresh() later dismisses AgencySort.mDialog if it is set.
		doRetrieve2(listTabUrl);
		AgencySort.group.showProgressDialog();		
	}

	/**
	 * Clears both shared button fields before going back, so the next newbutton() call does not
	 * pick up buttons meant for this level.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;
			AgencySort.group.back();
		}
	};



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent launchPreferencesIntent = null;
		switch (item.getItemId()) {
		// Clears LoginActivity.flagtologin before logging out.
		case OPTIONS_MENU_ID_LOGOUT:
			LoginActivity.flagtologin = null;
			_logout();
			return true;
		case OPTIONS_MENU_ID_PREFERENCES:
			launchPreferencesIntent = new Intent().setClass(this, SettingActivity.class);
			launchPreferencesIntent.putExtra("check", "other");
			startActivity(launchPreferencesIntent);
			return true;
		case OPTIONS_MENU_ID_ABOUT:
			Intent intent = new Intent().setClass(this, AboutActivity.class);
			startActivity(intent);
			return true;
		case OPTIONS_MENU_ID_EXIT:
			exit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void init()
	{

	}

	protected void registerOnClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Returns null for the header and footer rows, so the type checks below only run
				// for real items.
				DocItem docItem = getContextItemDoc(position);
				// header and footer rows have no item
				if (docItem == null) {
					return;
				}
				String dtype =	docItem.getType();
				// "doc" items open a document inside the group; "cate" items open another level of
				// this list. Any other type is ignored.
				if(dtype.equals("doc")){
					
					// Calls the adapter's no-argument refresh() before leaving the list.
					mDocItemArrayAdapter.refresh();
					
					if (docItem != null) {
						DocItem dt = (DocItem) parent.getItemAtPosition(position);					
						if (!TextUtils.isEmpty(dt.getUrl())) {
							Intent it = new Intent(SortListActivity.this, DocActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
							// 加入当前的url
							EkpApplication.flagUrl.add(dt.getUrl());
							it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle.getText().toString()));
							it.putExtra("docUrl", NetUtil.getEkpUrl(dt.getUrl()));
							it.putExtra("title", TextHelper.omitString(dt.getSubject()));
							it.putExtra("agency", "AgencySort");
							
							// Hides AgencyActivity and records the current history size in
							// AgencySort.index before DocActivity replaces the group's view.
							AgencyActivity.hide();
							
							AgencySort.index = AgencySort.sorthistory.size();
							
							Window w = AgencySort.group.getLocalActivityManager().startActivity("DocActivity", it);
							View decorView = w.getDecorView();
							AgencySort.group.replaceView(decorView);
						}
					}
				}else if(dtype.equals("cate")) {
					if (docItem != null) {
						DocItem dt = (DocItem) parent.getItemAtPosition(position);
						if (!TextUtils.isEmpty(dt.getUrl())) {
							
							Intent it = new Intent(SortListActivity.this, SortListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							// Marks the tapped row with flag "b" and parks its buttons in the
							// shared field, where the new instance's newbutton() reads them after
							// its first page arrives.
							docItem.setFlagforcolor("b");
							EkpApplication.sCruuentUrlbuttons = docItem.getButtons();
							
							EkpApplication.flagUrl.add(dt.getUrl());
							// The new level's back button shows this level's title, shortened by
							// TextHelper.omitString().
							it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle.getText().toString()));
							it.putExtra("listTabUrl", dt.getUrl());
							it.putExtra("title", TextHelper.omitString(dt.getSubject()));
							Window w = AgencySort.group.getLocalActivityManager().startActivity("SortListActivity", it);
							View decorView = w.getDecorView();
							AgencySort.group.replaceView(decorView);
						}
					}
				}
			}
		});
	}
	
	
	
	

	/**
	 * 获得当前点击的item对应的的doc
	 */
	protected DocItem getContextItemDoc(int position) {
		DocItem item = null;
		// The list's header takes position 0, so adapter index is position minus one: position 1
		// gives item 0, and position count + 1 (the footer) is out of range and gives null.
		int i = position - 1;
		if (i >= 0 && i < mDocItemArrayAdapter.getCount()) {
			item = (DocItem) mDocItemArrayAdapter.getItem(i);
		}

		return item;
	}

	/**
	 * 更新checks
	 */
	@Override
	protected void manageUpdateChecks() {
	}

	private void toastNoMoreDocs() {
		Toast.makeText(getApplicationContext(), "当前已经是最后一页", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		// Position 0 is skipped, leaving the list at its default top.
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
		// Saved after super.onPause() so the next onResume() of any instance can scroll back to
		// it.
		sLastPosition = mEkpList.getFirstVisiblePosition();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 设置activity的标题
	 */
	protected void setActivityTitle(String strTitle) {
		mTxtTitle.setText(strTitle);
	}

	protected void adapterRefresh() {

	}

	public void draw() {

	}

	public void goTop() {
		// Row 1 is the first item after the header.
		mEkpList.setSelection(1);
	}
	public void doRetrieve(String strUrl) {
		// Changes the shared URL, then reloads after the delay in onRefresh().
		listTabUrl = strUrl;
		onRefresh();
	}	
	/**
	 * Loads page 1 of the given URL right away as task 13, the same type refresh() handles in case
	 * 13; the map values are all strings, including page number and size.
	 */
	public void doRetrieve2(String strUrl) {
		
		listTabUrl = strUrl;
		
		HashMap hm = new HashMap();
		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "SortListActivity");
		Task ts = new Task(13, hm);
		MainService.newTask(ts);
	}
	
	/**
	 * Same request as doRetrieve2() but for the URL already held in listTabUrl; used by the
	 * delayed onRefresh() path.
	 */
	public void doRetrieve() {
		HashMap hm = new HashMap();
		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "SortListActivity");
		Task ts = new Task(13, hm);
		MainService.newTask(ts);
	}
	
	/**
	 * Requests the next page as task 14, e.g. with sNowpage 3 it asks for "4"; sNowpage itself
	 * only advances when refresh() case 14 appends the result.
	 */
	public void doGetMore() {
		HashMap hm = new HashMap();
		hm.put("nowpage", String.valueOf(sNowpage + 1));
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(14, hm);
		MainService.newTask(ts);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refresh(Object... param) {
		// param[0] picks the result type and param[1] carries its payload: a list for cases 11, 12
		// and 14, a DocInfo for case 13.
		switch ((Integer) param[0]) {
		case 0:
			logoutlogo("获取数据失败");
			break;
		case 11:
			// A null list is replaced by an empty one, so the adapter is cleared and mHasMore
			// becomes false.
			List<DocItem> filterDocs = (List<DocItem>) param[1];
			if (filterDocs == null) {
				filterDocs = new ArrayList <DocItem>();
			}
			
			if (filterDocs.size() >= mPagesize) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			mDocItemArrayAdapter.refresh(filterDocs);
			
			if("aa".equals(flagtoflesh)){
				// Any exception from dismiss(), including when mDialog is already null, is caught
				// and the field is set to null.
				try{
					mDialog.dismiss();
				}catch(Exception e){
					mDialog = null;						
				}
			}else if("bb".equals(flagtoflesh)){
				
			}
			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;
			// Resets the shared filter choices and the shared button fields, and the list restarts
			// at page 1.
			FilterActivity.chosenOptions = new ArrayList<>();
			sNowpage = 1;
			break;
		case 12:// 搜索
			try {
				List<DocItem> searchDocs = (List<DocItem>) param[1];

				// A null result shows a toast and leaves mHasMore as it was.
				if (searchDocs == null) {
					Toast.makeText(this, "搜索不到相关信息", 3000).show();
				}
				
				if (searchDocs != null) {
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
			if("aa".equals(flagtoflesh)){
				try{
					mDialog.dismiss();	
				}catch(Exception e){
					mDialog = null;					
				}
			}else if("bb".equals(flagtoflesh)){
				
			}
			
			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;
			sNowpage = 1;
			break;
		case 13:
			
			// The DocInfo carries the item list, an optional message and a relogin flag.
			DocInfo docInfo = (DocInfo) param[1];
			
			List<DocItem> alls = docInfo.getDocs();

			String msg = docInfo.getMessage();

			String relogin = docInfo.getRelogin();

			// Only the exact string "true" sets relogin to "yes"; logoutlogo()'s OK button reads
			// this flag to decide whether to log out.
			if (!TextUtils.isEmpty(relogin) && relogin.equals("true")) {
				EkpApplication.relogin = "yes";

			} else {
				EkpApplication.relogin = "no";
			}

			// With no list, the alert shows the server's message if present, else a default text,
			// and the list is cleared with an empty one.
			if (alls == null) {
				if (msg != null) {
					logoutlogo(msg);
				} else {
					logoutlogo("获取数据失败");
				}
				alls = new ArrayList <DocItem>();
			}
			
			if (alls.size() >= mPagesize) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			if (AgencySort.mDialog != null) {
				AgencySort.mDialog.dismiss();
				AgencySort.mDialog = null;
			}
			
			mDocItemArrayAdapter.refresh(alls);

			// Header buttons are set up only after the first page is shown, consuming any buttons
			// parked by the previous level.
			newbutton();// 显示新按钮的方法

			sNowpage = 1;
			break;
		case 14:
			List<DocItem> moreDocItem = (List<DocItem>) param[1];
			if (moreDocItem != null) {
				if (moreDocItem.size() >= mPagesize) {
					mHasMore = true;
				} else {
					mHasMore = false;
				}
				// Only the first task 14 result after each doGetMore() is appended and advances
				// sNowpage. A repeated result is dropped, so the page is not added twice.
				if (!mIsMoreReturn) {
					mDocItemArrayAdapter.addNewData(moreDocItem);
					sNowpage++;
				}
				mIsMoreReturn = true;
			} else {
				mHasMore = false;
				toastNoMoreDocs();
			}
			onLoad();
			break;
		default:
			break;
		}
	}

	/**
	 * Stops both the pull-down spinner and the load-more footer and stamps the current time as the
	 * last refresh time.
	 */
	private void onLoad() {
		mEkpList.stopRefresh();
		mEkpList.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		mEkpList.setRefreshTime(date);

	}

	@Override
	public void onRefresh() {
		// Waits 3000 ms, then queues page 1 again; onLoad() runs right after queueing, so the
		// spinner stops before the result arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				flagtoflesh = "bb";
				doRetrieve();
				onLoad();
			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				flagtoflesh = "bb";

				// Clears mIsMoreReturn before queueing so refresh() case 14 appends exactly one
				// result; with no more pages the footer is stopped at once.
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

	class mybtnnewlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens DocActivity for createurl with request code 0, using this title as the back
			// text.
			Intent it = new Intent(SortListActivity.this, DocActivity.class);
			it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle.getText().toString()));
			it.putExtra("docUrl", NetUtil.getEkpUrl(createurl));
			it.putExtra("title", "新建");
			startActivityForResult(it, 0);
		}
	}

	private void showProgressDialog() {
		// Only one dialog exists at a time; the dismiss listener nulls the field so a later call
		// can build a new one.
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
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}
	
	
	private void newbutton() {
		List<ButtonsItem> myAllButtons = new ArrayList<ButtonsItem>();
		
		Button buttons01 = (Button) findViewById(R.id.function1);
		Button buttons02 = (Button) findViewById(R.id.function2);
		
		// Both buttons get the normal background again before being set up for this level.
		buttons01.setBackgroundResource(R.drawable.header_btn_nor);
		buttons02.setBackgroundResource(R.drawable.header_btn_nor);

		// The shared buttons are copied and then cleared, so they are used by one newbutton() call
		// only.
		if (EkpApplication.sCruuentUrlbuttons != null) {
			for (int i = 0; i < EkpApplication.sCruuentUrlbuttons.size(); i++) {
				ButtonsItem buttonsItem = EkpApplication.sCruuentUrlbuttons.get(i);
				myAllButtons.add(buttonsItem);
			}

			EkpApplication.sCruuentUrlbuttons = null;

		} 

		// Zero buttons hides both, one shows only the first, two shows both; with three or more
		// only the first two are wired.
		if (myAllButtons.size() == 1) {
			buttons01.setVisibility(View.VISIBLE);
			buttons02.setVisibility(View.INVISIBLE);
		} else if (myAllButtons.size() == 2) {
			buttons01.setVisibility(View.VISIBLE);
			buttons02.setVisibility(View.VISIBLE);
		} else if (myAllButtons.size() == 0) {
			buttons01.setVisibility(View.INVISIBLE);
			buttons02.setVisibility(View.INVISIBLE);
		}

		if (myAllButtons.size() >= 1) {
			buttons01.setVisibility(View.VISIBLE);
			ButtonsItem buttonsitem1 = myAllButtons.get(0);
			buttonsitem1.getButtonsIcon();
			final String name = buttonsitem1.getButtonsName();
			final String type = buttonsitem1.getButtonsType();
			final String url = buttonsitem1.getButtonsUrl();
			final List<ButtonsItem> nextButtons = buttonsitem1.getNextbuttons();
			
			buttons01.setText(name);
			
			buttons01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// "doc" opens the full URL (base URL plus the relative one) inside the group;
					// "list" opens a nested list and hands on its next buttons; "search" and
					// "filter" start normal activities outside the group. Other types do nothing.
					if (type.equals("doc")) {
						Intent intent = new Intent(SortListActivity.this, DocActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("docUrl", EkpApplication.sBaseURL+url);
						intent.putExtra("btnBackText", "退出"+name);
						intent.putExtra("title",	name);
						intent.putExtra("agency", "nomal");
						
						Window w = AgencySort.group.getLocalActivityManager().startActivity("DocActivity", intent);
						View decorView = w.getDecorView();
						AgencySort.group.replaceView(decorView);
					

						
					} else if (type.equals("list")) {
						
						Intent intent = new Intent(SortListActivity.this, SortListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("listTabUrl", url);
						intent.putExtra("createurl", "");
						intent.putExtra("btnBackText", strTitle);
						intent.putExtra("title",	name);
						intent.putExtra("agency", "AgencySort");
						
						// Next-level buttons are only passed on when present; otherwise the shared
						// field stays as newbutton() left it.
						if (nextButtons != null) {
							EkpApplication.sCruuentUrlbuttons = nextButtons;
						}
						
						Window w = AgencySort.group.getLocalActivityManager().startActivity("SortListActivity", intent);
						View decorView = w.getDecorView();
						AgencySort.group.replaceView(decorView);
					
					} else if (type.equals("search")) {
						
						Intent intent = new Intent();
						intent.setClass(SortListActivity.this, SearchActivity.class);
						intent.putExtra("searchdata", url);
						
						
						if(intent!=null){
						startActivity(intent);
						}
						

					} else if (type.equals("filter")) {
						

						Intent intent = new Intent();
						intent.setClass(SortListActivity.this, FilterActivity.class);
						intent.putExtra("filterurl", url);
						
						if(intent!=null){
						startActivity(intent);
						}
						
					}
				}
			});
		}

		// Same handling as the first button, for the second item.
		if (myAllButtons.size() >= 2) {
			ButtonsItem buttonsitem2 = myAllButtons.get(1);
			buttonsitem2.getButtonsIcon();
			final String name = buttonsitem2.getButtonsName();
			final String type = buttonsitem2.getButtonsType();
			final String url = buttonsitem2.getButtonsUrl();
			final List<ButtonsItem> nextButtons = buttonsitem2.getNextbuttons();
			
			buttons02.setText(name);
			
			buttons02.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					

					if (type.equals("doc")) {
						Intent intent = new Intent(SortListActivity.this, DocActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("docUrl", EkpApplication.sBaseURL+url);
						intent.putExtra("btnBackText", "退出" + name);
						intent.putExtra("title", name);
						intent.putExtra("agency", "nomal");

						Window w = AgencySort.group.getLocalActivityManager().startActivity("DocActivity", intent);
						View decorView = w.getDecorView();
						AgencySort.group.replaceView(decorView);
						
					} else if (type.equals("list")) {
						
						Intent intent = new Intent(SortListActivity.this, SortListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("listTabUrl", url);
						intent.putExtra("btnBackText", strTitle);
						intent.putExtra("createurl", "");
						intent.putExtra("title", name);
						if (nextButtons != null) {
							EkpApplication.sCruuentUrlbuttons = nextButtons;
						}

						Window w = AgencySort.group.getLocalActivityManager().startActivity("SortListActivity", intent);
						View decorView = w.getDecorView();
						AgencySort.group.replaceView(decorView);
						
					} else if (type.equals("search")) {
						Intent intent = new Intent();
						intent.setClass(SortListActivity.this, SearchActivity.class);
						intent.putExtra("searchdata", url);
						startActivity(intent);
					} else if (type.equals("filter")) {
						Intent intent = new Intent();
						intent.setClass(SortListActivity.this, FilterActivity.class);
						intent.putExtra("filterurl", url);
						startActivity(intent);
					}
				}
			});
		}
	}
	
	
	public void logoutlogo(String meg) {
		// Builds the dialog on the hosting activity when there is one, else on this activity; it
		// is not cancelable, so it closes only through its button.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getParent() == null ? this : getParent());
		dialog.setTitle("提示");
		dialog.setMessage(meg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When a relogin was flagged by case 13, the button logs out and resets the flag;
				// otherwise it just closes the dialog.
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
}
