/*
 * Runs a keyword search screen whose results fill a pull-to-refresh list. Typing a keyword and
 * pressing the button or Enter calls doSearch, which queues a task of type 12 with MainService;
 * doGetMore queues type 5 for the next page and doFilter queues type 11. Results come back through
 * refresh, whose first parameter picks the case by the same type codes; each case fills or extends
 * the adapter and updates mHasMore. The static sNowpage and sLastPosition are shared by every
 * instance, carrying the page count and scroll position across pauses. Tapping a row opens
 * DocActivity for "doc" items or ListTabActivity for "list" items.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.logic.Task;
import com.selnotix.ekp.android.model.DocInfo;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.ui.module.DocItemArrayAdapter;
import com.selnotix.ekp.android.util.AppUtil;
import com.selnotix.ekp.android.util.NetUtil;
import com.selnotix.ekp.android.util.TextHelper;
import com.selnotix.ekp.android.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
 * description :  搜索Activity
 */
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mEkpList;

	private DocItemArrayAdapter mDocItemArrayAdapter;
	private ProgressDialog mDialog = null;
	private Handler mHandler;
	
	/**
	 * Last search or load-more result; doGetMore reads its next-page start from here.
	 */
	private DocInfo docInfo;
	
	/**
	 * Static, so every instance shares it; reset to 1 by each new search or filter result and
	 * raised by one each time a load-more page is appended.
	 */
	private static int sNowpage = 1;

	/**
	 * Static, so a new instance restores the position saved by whichever instance paused last.
	 */
	private static int sLastPosition = 0;

	private int mPagesize;
	
	/**
	 * True when the last batch was at least mPagesize long: with a page size of 20, a batch of 20
	 * gives true and a batch of 15 gives false. onLoadMore only requests a page when this is true.
	 */
	private boolean mHasMore;
	
	/**
	 * Cleared before each load-more request and set once a type 5 result arrives, so a page
	 * delivered twice for one request is appended only once.
	 */
	private boolean mIsMoreReturn;
	
	// "aa" 时关闭进度对话框
	private String flagtoflesh = "aa";

	/** 存放当前的搜索Url */
	private String searchUrl = "";
	/** 当前的searchActivity打开的新的activity的创建Url */
	private String createurl;
	/** 关键字 */
	private String keyword;
	/** 模块名 */
	private String modelName;
	/** 来源标识 */
	private String agency;	
	
	private TextView mTxtTitle;
	private Button mBtnBack;
	private Button mSearch;
	private EditText search_EditText;

	private View.OnKeyListener enterSearchKeyHandler = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The list is made visible on every key event, not only on Enter.
			mEkpList.setVisibility(View.VISIBLE);	
			boolean handled = false;
			// Enter and DPAD center are consumed on both down and up, but the search runs only on
			// ACTION_UP, so one press starts one search.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {		
				if (event.getAction() == KeyEvent.ACTION_UP) {
					
					String searchdata = search_EditText.getText().toString();
					mBtnBack.setText("返回");				
					mTxtTitle.setText("搜索" + searchdata);
					doSearch(searchdata,modelName);
					AppUtil.dismissSoftKeyboard(SearchActivity.this);
					
				}					
				handled = true;
			}
			return handled;
			
		}	
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		View title = findViewById(R.id.search_left);	
		mBtnBack = (Button) title.findViewById(R.id.btnBack);	
		
	
		mSearch=(Button)findViewById(R.id.search_button);
		mSearch.setOnClickListener(searchlistener);
		
		search_EditText = (EditText)findViewById(R.id.search_editText);
		search_EditText.setOnKeyListener(enterSearchKeyHandler);
	
		mBtnBack.setTextSize(12);
		if (TextUtils.isEmpty(EkpApplication.sPref.getString("list_rowsize", ""))) {
			mPagesize = 10;
		} else {
			mPagesize = Integer.parseInt(EkpApplication.sPref.getString(
					"list_rowsize", ""));
		}

		// From here mPagesize is 20, and that value is sent as the page size and used for every
		// mHasMore check.
		mPagesize = 20;		
		mBtnBack.setOnClickListener(backListener);
		
		mTxtTitle = (TextView) title.findViewById(R.id.textView);
		mTxtTitle.setTextSize(18);
		mEkpList = (XListView) findViewById(R.id.ekp_list_search); 
		
	   mEkpList.setPullLoadEnable(true); 
		mDocItemArrayAdapter = new DocItemArrayAdapter(this);
		mEkpList.setAdapter(mDocItemArrayAdapter);
		
		mEkpList.setXListViewListener(this);
		mHandler = new Handler();
			
		registerOnClickListener(mEkpList);
		manageUpdateChecks();
		
		 // Stays hidden until a search starts, or until the intent below carries search data.
		 mEkpList.setVisibility(View.GONE);
		Intent intent=this.getIntent();
		String searchdata=intent.getStringExtra("searchdata");
		modelName=intent.getStringExtra("modelName");
		agency=intent.getStringExtra("agency");
		// Later code compares agency with equals, so null is replaced here.
		if (agency == null) {
			agency ="nomal";	
		}
		// Any modelName other than the empty string, null included, takes the module search
		// branch. In both branches doSearch later replaces searchUrl with the configured first
		// search URL.
		if (!"".equals(modelName)){
			mBtnBack.setText("返回");						
			searchUrl=searchdata;	
			mTxtTitle.setText("模块搜索");
		} else {
			String  workSpace=getString(R.string.workspace);
			mBtnBack.setText(workSpace);
			searchUrl =MainService.sDesignInfo.getFirsttSearchUrl();
			mTxtTitle.setText("搜索");
		}		
		if(!TextUtils.isEmpty(searchdata)){	
			mEkpList.setVisibility(View.VISIBLE);				
		
		} 
		
	}
	

	@Override
	public void init() {
	}
	/**
	 * 注册监听
	 * @param listView
	 */
	protected void registerOnClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				
				// 注意，这里position从1开始(如果ListView有头部的话)			
				DocItem docItem = getContextItemDoc(position);
				// Null for header or footer positions and for rows outside the adapter.
				if(docItem==null){
					return;
				}
				String dtype =docItem.getType(); 	
	  
				//document
				if (dtype.equals("doc")) {
				
					mDocItemArrayAdapter.refresh();
					if(docItem==null){				
						return;
					}	
					DocItem dt = (DocItem) parent.getItemAtPosition(position);
					if (!TextUtils.isEmpty(dt.getUrl())) {
						
						Intent it = new Intent(SearchActivity.this, DocActivity.class);
						/***********************存放当前的Url到栈中******************************/
						EkpApplication.flagUrl.add(dt.getUrl());
						it.putExtra("btnBackText", "返回");
						it.putExtra("docUrl", NetUtil.getEkpUrl(dt.getUrl()));
						it.putExtra("title", TextHelper.omitString(dt
										.getSubject()));
						  
						// In AgencySearch mode the document is started inside AgencySearch.group's
						// local activity manager and its decor view replaces the group's current
						// view, instead of opening as a separate activity.
						if(agency.equals("AgencySearch")){
							it.putExtra("agency", "AgencySearch");
							Window w = AgencySearch.group.getLocalActivityManager()
								.startActivity("DocActivity", it);	
						    View decorView = w.getDecorView();
							AgencySearch.group.replaceView(decorView);
							
							
						}else {
							
							it.putExtra("agency", "nomal");
							startActivityForResult(it, 0);
							
					}
				}
			 }	
				//list
				else if(dtype.equals("list")){
					
					mDocItemArrayAdapter.refresh();
					if(docItem==null){				
					return;
		             }	
					DocItem dt = (DocItem) parent.getItemAtPosition(position);
					if (!TextUtils.isEmpty(dt.getUrl())) {
					Intent it = new Intent(SearchActivity.this, ListTabActivity.class);

					/***********************存放当前的Url到栈中******************************/
					EkpApplication.flagUrl.add(dt.getUrl());
					it.putExtra("btnBackText", "返回");
					it.putExtra("listTabUrl", dt.getUrl());
					it.putExtra("title", TextHelper.omitString(dt
									.getSubject()));
					it.putExtra("agency", "nomal");
					// Clears the shared button sets before the list screen opens.
					EkpApplication.sCruuentButtons = null;
					EkpApplication.sCruuentUrlbuttons = null;
					
					startActivityForResult(it, 0);
				}
					
				}	
			}
		});

	}

	/**
	 * 菜单选择处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOk = true;
		switch (item.getItemId()) {
		// Clears LoginActivity.flagtologin before logging out.
		case OPTIONS_MENU_ID_LOGOUT:
			LoginActivity.flagtologin=null;
			_logout();
			break;
		case OPTIONS_MENU_ID_PREFERENCES: {
			Intent launchPreferencesIntent = new Intent().setClass(this,
					SettingActivity.class);
			launchPreferencesIntent.putExtra("check", "other");
			startActivity(launchPreferencesIntent);
			break;
		}
		case OPTIONS_MENU_ID_ABOUT: {
			Intent intent = new Intent().setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		case OPTIONS_MENU_ID_EXIT:
			exit();
			break;
		default:
			// Ids not handled here are passed to the base class, and its answer is returned.
			isOk = super.onOptionsItemSelected(item);
		}
		return isOk;
	}

	/**
	 * 获取选中的DocItem
	 */
	protected DocItem getContextItemDoc(int position) {
		 // 注意，这里Listview第一个数据其实位置是1，所以这里需要减1
		position -= 1;
		// The list's first data row is position 1, so position 1 maps to adapter index 0, and
		// position 0 (the header) becomes -1 and returns null.
		if ((position >= 0) && (position < mDocItemArrayAdapter.getCount())) {
			
			DocItem item = (DocItem) mDocItemArrayAdapter.getItem(position);
			if (item == null) {                            
				return null;
			}
			return item;
		}
		return null;
	}

	/**
	 * 检查是否需要保持屏幕竖屏
	 */
	protected void keepOrientationPortrait() {
		// Reads the portrait lock from preferences; when it is off, orientation is left to the
		// system.
		boolean isOk = mPreferences.getBoolean("force_screen_orientation_portrait", false);
		if (isOk) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * 弹出已经是末页
	 */
	private void toastNoMoreDocs() {
		Toast.makeText(getApplicationContext(), "当前已经是最后一页", Toast.LENGTH_LONG).show();
	}

	/**
	 * 跳转时设置上一次加载的位置sLastPosition
	 */
	@Override
	protected void onResume() {
		// Zero is treated as no saved position, so a list scrolled to the top is not repositioned.
		if (sLastPosition != 0) {
			mEkpList.setSelection(sLastPosition);
			
		}
		super.onResume();
	}
	/**
	 * 返回时 记录当前位置 sLastPosition
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saved before leaving so onResume can scroll back to the same row.
		sLastPosition = mEkpList.getFirstVisiblePosition();
	}	
	
	public void doFilter(){	
		HashMap<String, Object> hm = new HashMap<String, Object>();	
		hm.put("nowpage",FilterActivity.chosenOptions);
		hm.put("pagesize",FilterActivity.filterforlisturl);
		hm.put("listTabUrl", FilterActivity.FilterField);
		hm.put("activityName", "SearchActivity");
		// Task type 11; its result comes back to refresh as case 11.
		Task ts = new Task(11, hm);
		MainService.newTask(ts);	
		  
	}
	
	public void doSearch(String searchdata,String modelName) {
	
		searchUrl = MainService.sDesignInfo.getFirsttSearchUrl();
		// Falls back to the fixed full-text search path when the configured URL is empty or null.
		if("".equals(searchUrl)||searchUrl==null){
		     searchUrl="/third/pda/pda_ftsearch/pdaFtsearch.do?method=pdaList";
		}
        // Kept so pull-to-refresh and load-more can repeat the same query.
        keyword = searchdata;
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("searchUrl", searchUrl);
		hm.put("searchdata", searchdata);
		hm.put("modelName", modelName);
		hm.put("activityName", "SearchActivity");
		// Task type 12; its result comes back to refresh as case 12.
		Task ts = new Task(12, hm);
		MainService.newTask(ts);
	
					
	}


	/**
	 * 设置Tab的标题
	 */
	protected void setActivityTitle(String strTitle) {
	
		mTxtTitle.setText(strTitle);
	}
	
	protected void adapterRefresh(){
		
	}
	
	public void draw(){
	
	}
	

	
	public void goTop(){
		// Index 1 is the first data row, since position 0 is the list header.
		mEkpList.setSelection(1);	
		
	}
	
	public void  doGetMore(){	
		HashMap<String, String> hm = new HashMap<String, String>();
		// With no earlier result or no next-page marker, an empty start is sent.
		if (docInfo != null && docInfo.getNextPageStart()!=null) {
			hm.put("start", docInfo.getNextPageStart());
		} else {
			hm.put("start", "");
		}	
		hm.put("keyword", keyword);
		hm.put("modelName", modelName);
		// Asks for the page after the last one appended; after the first search sNowpage is 1, so
		// page 2 is requested.
		hm.put("nowpage", String.valueOf(sNowpage+1));
		hm.put("pagesize",String.valueOf(mPagesize));
		hm.put("listTabUrl", searchUrl);
		hm.put("activityName", "SearchActivity");	  
		Task ts = new Task(5, hm);
		MainService.newTask(ts);
	}
	
	@SuppressWarnings("unchecked")
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		// Stops the refresh and load-more indicators whatever kind of result arrives.
		onLoad();
		switch (type) {	
		// 获取数据失败
		case 0: {
			Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG).show();
			// The progress dialog is closed only while the flag is "aa"; if dismiss throws,
			// mDialog is set to null.
			if ("aa".equals(flagtoflesh)) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					mDialog = null;
				}
			}
			break;
		}
		case 4: {
			// A null list is treated as an empty result, so the adapter is cleared rather than
			// left stale.
			List<DocItem> alls = (List<DocItem>) param[1];
			if (alls == null) {
				alls = new ArrayList<DocItem>();
			}
			if (alls.size() >= mPagesize) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			mDocItemArrayAdapter.refresh(alls);
			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;
			sNowpage = 1;
			break;
		}
             // 搜索
		case 12:			
			try {
				    DocInfo searchResult = (DocInfo) param[1];
				
					docInfo = searchResult;
					List<DocItem> alls = docInfo.getDocs();
					String msg = searchResult.getMessage();
					String relogin = searchResult.getRelogin();	
					// Only the exact string "true" sets the relogin flag, which the dialog from
					// logoutlogo checks when the user confirms.
					if (!TextUtils.isEmpty(relogin) && relogin.equals("true")){
						EkpApplication.relogin = "yes";	
					}else{
						EkpApplication.relogin = "no";
					}
				    // With no document list the user gets the server's message, or a fixed
				    // "nothing found" text when there is none.
				    if(alls==null){
				    	if(msg!=null){
				    	logoutlogo(msg);	
				    	}else{
                    	logoutlogo("搜索不到相关信息");
                    	}
				        
				    }
				
				if (alls != null) {
					if (alls.size() >= mPagesize) {						
						mHasMore = true;
					} else {
						mHasMore = false;	
					}
					
				}
				mDocItemArrayAdapter.refresh(alls);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			

			/*****************清空所有的按钮自定义按钮和系统按钮*********************/
			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;
			sNowpage = 1;
			break;
		// 接收搜索更多返回消息
		case 5:
			DocInfo moreResult = (DocInfo) param[1];
			docInfo = moreResult;	
		
			List<DocItem> moreDocs = docInfo.getDocs();
			if (moreDocs!= null) {
				if (moreDocs.size() >= mPagesize) {
					mHasMore = true;
				} else {
					mHasMore = false;	
				}
				// Appends only the first delivery for the current request, then bumps the page
				// counter.
				if(!mIsMoreReturn){
					mDocItemArrayAdapter.addNewData(moreDocs);
					sNowpage += 1;
				}
				mIsMoreReturn=true;
			} else {				
				mHasMore = false;
				toastNoMoreDocs();
			}		
			onLoad();
			break;
		// 接收搜索筛选的消息
		case 11:	
			List<DocItem> filterDocs  = (List<DocItem>) param[1];
			if (filterDocs == null) {
				filterDocs = new ArrayList<DocItem>();
			}
			if (filterDocs.size() >= mPagesize) {					
				mHasMore = true;
			} else {			
				mHasMore = false;	
			}
			mDocItemArrayAdapter.refresh(filterDocs);			
		
			if ("aa".equals(flagtoflesh)) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					// its ok
					mDialog = null;
				}
			} else if ("bb".equals(flagtoflesh)) {			
			}		
			/*****************清空所有的按钮自定义按钮和系统按钮*********************/
			EkpApplication.sCruuentUrlbuttons = null;			
		    EkpApplication.sCruuentButtons = null;	
		    // Filter choices are cleared after each filter result, so the next filter starts
		    // empty.
		    FilterActivity.chosenOptions=new ArrayList<>();	
			sNowpage = 1;
			break;
		default:	
			break;
		}
	}
	
	/*
	 * stop refresh
	 */
	private void onLoad() {
		// Stops both indicators, since this runs after refreshes and load-more alike, and stamps
		// the current time as the last refresh time.
		mEkpList.stopRefresh();
		mEkpList.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");		
		String date = format.format(new Date());
		mEkpList.setRefreshTime(date);
	}
	
	public void onRefresh() {
		// The search runs 100 ms later on the main thread, reusing the last keyword and module
		// name.
		mHandler.postDelayed(new Runnable() {
			public void run() {		
				doSearch(keyword,modelName);
			}
		}, 100);
	}
	
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// With no more pages, the indicator is stopped here, because no result will arrive
				// to stop it.
				if (mHasMore) {	
					mIsMoreReturn=false;	
					doGetMore();
				} else {
					toastNoMoreDocs();
					onLoad();
				}
			}
		}, 100);
	}
	

	//确定事件	
	public void logoutlogo(String meg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getParent() == null ? this : getParent());
		dialog.setTitle("提示");
		dialog.setMessage(meg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// When a relogin was flagged by the last search, confirming logs out and resets
				// the flag; otherwise it only closes the dialog.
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
    
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {	
			// Inside AgencySearch the group is asked to go back; otherwise this activity finishes.
			if(agency.equals("AgencySearch")){
				AgencySearch.group.back();
			}else{
			      
			finish();
			}
		}
	};
	private View.OnClickListener searchlistener = new View.OnClickListener() {
		
		public void onClick(View v) {
			String searchdata = search_EditText.getText().toString();
			// Blank or whitespace-only input does nothing: no search, and the title is left
			// unchanged.
			if(searchdata.trim().length()==0){			
			}else{
			mEkpList.setVisibility(View.VISIBLE);	
			mBtnBack.setText("返回");				
			mTxtTitle.setText("搜索" + searchdata);
			doSearch(searchdata,modelName);
			AppUtil.dismissSoftKeyboard(SearchActivity.this);
			}
		}
	};

	/**
	 * Opens DocActivity at createurl with the title "新建", using the current screen title as the
	 * back button text.
	 */
	class mybtnnewlistener implements View.OnClickListener {		
		public void onClick(View v) {
			Intent it = new Intent(SearchActivity.this, DocActivity.class);
			it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle.getText().toString()));
			it.putExtra("docUrl", NetUtil.getEkpUrl(createurl));
			it.putExtra("title", "新建");
			startActivityForResult(it, 0);
		}
	};	
}
