/*
 * Shows a paged list of documents loaded from a server URL, with an optional row of sub-menu tabs,
 * or a scrolling category grid, that switches which URL is listed. onCreate builds the tabs from
 * EkpApplication.sCruuentSubMenus, reads the page size and intent extras, and queues a first-page
 * Task through MainService. refresh handles cases numbered like the task ids (4 first page, 5 next
 * page, 11 filter, 12 search, 0 failure), updating the adapter, mHasMore and the static page
 * counter sNowpage. The "agency" extra picks which host shows the progress dialog, how a tapped
 * row is opened, and what the back button does.
 */
package com.selnotix.ekp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.ekp.android.api.EkpApi;
import com.selnotix.ekp.android.api.http.HttpException;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.logic.Task;
import com.selnotix.ekp.android.model.DocInfo;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.model.SubMenuItem;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.ui.module.DocItemArrayAdapter;
import com.selnotix.ekp.android.ui.module.TopLableAdapter;
import com.selnotix.ekp.android.util.DisplayUtils;
import com.selnotix.ekp.android.util.NetUtil;
import com.selnotix.ekp.android.util.TextHelper;
import com.selnotix.ekp.android.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IXListViewListener so the list's pull-down and pull-up gestures call onRefresh and
 * onLoadMore.
 */
public class ListTabActivity extends BaseActivity implements XListView.IXListViewListener {

	private TopLableAdapter toplableadapter;

	/**
	 * URL of the list now shown; doRetrieve2 and doRetrieve(String) replace it when a tab or
	 * category is chosen, and doRetrieve and doGetMore reuse it to reload or page.
	 */
	private String listTabUrl;

	private TextView mTxtTitle;
	private Button mBtnBack;
	
	private Button btnnew;
	private String strTitle;
	/**
	 * Rows asked for per request, from the "list_rowsize" preference or 10 when that is empty; a
	 * reply with at least this many items sets mHasMore.
	 */
	private int mPagesize;

	private DocItemArrayAdapter mDocItemArrayAdapter;
	private Handler mHandler;
	/**
	 * Set by refresh from the size of the last reply; onLoadMore only asks for another page while
	 * it is true.
	 */
	private boolean mHasMore;
	/**
	 * Cleared before each load-more request and set once a case-5 reply is handled, so a second
	 * reply for the same request is neither appended nor counted in sNowpage.
	 */
	private boolean mIsMoreReturn;
	private static boolean useShake;
	/**
	 * Dialog for the "nomal" host only; its dismiss listener nulls it so showProgressDialog can
	 * build a new one.
	 */
	private ProgressDialog mDialog = null;

	// 记录先前滑动位置
	private static int sLastPosition = 0;

	private XListView mEkpList;
	/**
	 * Static, so it is shared by every instance of this screen; reset to 1 by first-page, filter
	 * and search results and raised by each appended page, and doGetMore requests sNowpage + 1.
	 */
	private static int sNowpage = 1;

	private TextView mBtngOne;
	private TextView mBtngTwo;
	private TextView mBtngThree;
	private TextView mBtngFour;
	/**
	 * Scratch fields overwritten for each sub-menu while onCreate builds the tab labels.
	 */
	private String itemCount;
	private String name;
	private String itemcounturl;
	private String createurl;
	private RelativeLayout countfour;
	private RelativeLayout countmorefive;
	/**
	 * One map per sub-menu, with keys "category_title" and "url", built only when there are five
	 * or more sub-menus; the grid click reads "url" by position.
	 */
	private List<HashMap<String, String>> list;

	/**
	 * Highlight strip slid under the selected tab; startLeft holds its current x offset so the
	 * next slide starts where the last one ended.
	 */
	private ImageView img;
	private int startLeft;
	/**
	 * Intent extra naming the host: "nomal", "NOTIFICATION", "AgencySort" or "AgencyGoTo"; it
	 * selects the progress dialog, how rows open and what back does.
	 */
	private String agency;

	/**
	 * Reads the "use_shake" preference into the static field each time an instance is created.
	 */
	public ListTabActivity() {
		useShake = EkpApplication.sPref.getBoolean("use_shake", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listtabmain);

		View title = findViewById(R.id.title_left);

		mBtnBack = (Button) title.findViewById(R.id.btnBack);
		btnnew = (Button) title.findViewById(R.id.function1);
		mBtnBack.setTextSize(12);
		btnnew.setTextSize(12);

		countfour = (RelativeLayout) findViewById(R.id.countfour);
		countmorefive = (RelativeLayout) findViewById(R.id.categorybar_layout);

		LinearLayout flMsgTitle = (LinearLayout) findViewById(R.id.msg_title);
		mBtngOne = (TextView) findViewById(R.id.bt_group_one);
		mBtngTwo = (TextView) findViewById(R.id.bt_group_two);
		mBtngThree = (TextView) findViewById(R.id.bt_group_three);
		mBtngFour = (TextView) findViewById(R.id.bt_group_four);

		// Built in code and added to countfour so it sits behind the fixed tab buttons.
		img = new ImageView(this);
		img.setImageResource(R.drawable.image_selected_background);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		img.setAlpha(200);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 10 dp in pixels, rounded; on a 1080 px screen at density 3, tenpx is 30 and the strip is
		// (1080 - 60) / 4 = 255 px wide, a quarter of the bar after its side margins.
		int tenpx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, metric) + 0.5f);
		img.setLayoutParams(new ViewGroup.LayoutParams((metric.widthPixels-(tenpx * 2))/4, ViewGroup.LayoutParams.WRAP_CONTENT));
		countfour.addView(img);
		// Fewer than two sub-menus hide the tab bar, two to four fill the fixed text buttons, and
		// five or more use the category grid instead.
		if (EkpApplication.sCruuentSubMenus != null
				&& EkpApplication.sCruuentSubMenus.size() > 0) {
			if (EkpApplication.sCruuentSubMenus.size() < 2) {
				flMsgTitle.setVisibility(View.GONE);
			} else if (EkpApplication.sCruuentSubMenus.size() == 4) {
				for (int i = 0; i < EkpApplication.sCruuentSubMenus.size(); i++) {
					SubMenuItem sit = EkpApplication.sCruuentSubMenus.get(i);
					final String txtBtng = sit.getName();
					final String strUrl = sit.getContentUrl();
					// Overwritten on each pass, so after the loop the shared buttons are those of
					// the last sub-menu.
					EkpApplication.sCruuentButtons = sit.getButtons();
					itemcounturl = sit.getCountUrl();
					if (itemcounturl != null) {
						itemCount = EkpApi.getToDoCount(itemcounturl);
						name = txtBtng + "(" + itemCount + ")";
					} else {
						name = txtBtng;
					}

					// Each index binds to its fixed button; a click reloads that sub-menu's URL
					// and slides the strip from startLeft to index times its width, e.g. the third
					// tab with a 255 px strip moves it to 510.
					if (i == 0) {
						mBtngOne.setText(name);
						mBtngOne.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, 0, 0, 0);
								startLeft = 0;
							}
						});
					} else if (i == 1) {
						mBtngTwo.setText(name);
						mBtngTwo.setVisibility(View.VISIBLE);
						mBtngTwo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, img.getWidth(), 0, 0);
								startLeft = img.getWidth();
							}
						});
					} else if (i == 2) {
						mBtngThree.setText(name);
						mBtngThree.setVisibility(View.VISIBLE);
						mBtngThree.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, img.getWidth()*2, 0, 0);
								startLeft = img.getWidth()*2;
							}
						});
					} else if (i == 3) {
						mBtngFour.setText(name);
						mBtngFour.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, img.getWidth()*3, 0, 0);
								startLeft = img.getWidth()*3;
							}
						});
					}
				}
			} else if (EkpApplication.sCruuentSubMenus.size() == 3) {
				// Same as the four-tab case for three tabs; the fourth button keeps no listener.
				for (int i = 0; i < EkpApplication.sCruuentSubMenus.size(); i++) {
					SubMenuItem sit = EkpApplication.sCruuentSubMenus.get(i);
					final String txtBtng = sit.getName();
					itemcounturl = sit.getCountUrl();
					if (itemcounturl != null) {
						itemCount = EkpApi.getToDoCount(itemcounturl);
						name = txtBtng + "(" + itemCount + ")";
					} else {
						name = txtBtng;
					}

					final String strUrl = sit.getContentUrl();
					EkpApplication.sCruuentButtons = sit.getButtons();

					if (i == 0) {
						mBtngOne.setText(name);
						mBtngOne.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, 0, 0, 0);
								startLeft = 0;
							}
						});
					} else if (i == 1) {
						mBtngTwo.setText(name);
						mBtngTwo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, img.getWidth(), 0, 0);
								startLeft = img.getWidth();
							}
						});
					} else if (i == 2) {
						mBtngThree.setText(name);
						mBtngThree.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, img.getWidth()*2, 0, 0);
								startLeft = img.getWidth()*2;
							}
						});
					}
				}
			} else if (EkpApplication.sCruuentSubMenus.size() == 2) {
				// Same as the four-tab case for two tabs.
				for (int i = 0; i < EkpApplication.sCruuentSubMenus.size(); i++) {
					SubMenuItem sit = EkpApplication.sCruuentSubMenus.get(i);
					final String txtBtng = sit.getName();
					final String strUrl = sit.getContentUrl();

					itemcounturl = sit.getCountUrl();
					if (itemcounturl != null) {
						itemCount = EkpApi.getToDoCount(itemcounturl);
						name = txtBtng + "(" + itemCount + ")";
					} else {
						name = txtBtng;
					}
					EkpApplication.sCruuentButtons = sit.getButtons();

					if (i == 0) {
						mBtngOne.setText(name);
						mBtngOne.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, 0, 0, 0);
								startLeft = 0;
							}
						});
					} else if (i == 1) {
						mBtngTwo.setText(name);
						mBtngTwo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setActivityTitle(strTitle);
								doRetrieve2(strUrl);
								moveFrontBg(img, startLeft, img.getWidth(), 0, 0);
								startLeft = img.getWidth();
							}
						});
					}
				}
			} else if (EkpApplication.sCruuentSubMenus.size() == 1) {
				for (int i = 0; i < EkpApplication.sCruuentSubMenus.size(); i++) {
					SubMenuItem sit = EkpApplication.sCruuentSubMenus.get(i);
					final String strUrl = sit.getContentUrl();
					EkpApplication.sCruuentButtons = sit.getButtons();
					setActivityTitle(strTitle);
					doRetrieve2(strUrl);
				}
			} else if (EkpApplication.sCruuentSubMenus.size() >= 5) {

				// Swaps the fixed four-button bar for the scrollable category bar, which holds a
				// grid built below.
				countfour.setVisibility(View.GONE);
				countmorefive.setVisibility(View.VISIBLE);
				list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < EkpApplication.sCruuentSubMenus.size(); i++) {
					SubMenuItem sit5 = EkpApplication.sCruuentSubMenus.get(i);
					final String txtBtng = sit5.getName();

					itemcounturl = sit5.getCountUrl();
					if (itemcounturl != null) {
						itemCount = EkpApi.getToDoCount(itemcounturl);
						name = txtBtng + "(" + itemCount + ")";
					} else {
						name = txtBtng;
					}

					final String strUrl = sit5.getContentUrl();
					EkpApplication.sCruuentButtons = sit5.getButtons();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("category_title", name);
					map.put("url", strUrl);
					list.add(map);
				}
				GridView lablegridview = new GridView(this);
				// Each category cell is 80 dp wide.
				int columnWidthPx=new DisplayUtils().dipToPx(this, 80);
				lablegridview.setColumnWidth(columnWidthPx);
				lablegridview.setNumColumns(GridView.AUTO_FIT);
				lablegridview.setGravity(Gravity.CENTER_VERTICAL);
				lablegridview.setSelector(new ColorDrawable(
						Color.TRANSPARENT));
				// The grid is as wide as one column per menu, so it can grow wider than its
				// parent; for example, 6 menus give 6 times columnWidthPx.
				int width = columnWidthPx
						* EkpApplication.sCruuentSubMenus.size();
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lablegridview.setLayoutParams(params);
				toplableadapter = new TopLableAdapter(this, list);
				lablegridview.setAdapter(toplableadapter);
				((LinearLayout) findViewById(R.id.category_layout))
						.addView(lablegridview);
				// Grid taps go to getCategoryOnItemClick, which looks up the URL in list by
				// position.
				lablegridview.setOnItemClickListener(getCategoryOnItemClick);
			}
		}
		// No sub-menus at all also hide the tab bar.
		if (EkpApplication.sCruuentSubMenus == null) {
			flMsgTitle.setVisibility(View.GONE);
		}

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
		// The title and back text come from the caller; the title is re-applied on every tab
		// click.
		strTitle = intent.getStringExtra("title");
		listTabUrl = intent.getStringExtra("listTabUrl");
		createurl = intent.getStringExtra("createurl");
		agency = intent.getStringExtra("agency");
		
		// The "New" button is shown only when the caller passes a non-empty createurl.
		btnnew.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(createurl)){
			btnnew.setVisibility(View.VISIBLE);
			btnnew.setText("新建");
			btnnew.setOnClickListener(new mybtnnewlistener());
		}		

		if (TextUtils.isEmpty(listTabUrl)) {
			// Falls back to a fixed portal URL when no list URL was passed.
			listTabUrl = "http://portal.example";
		}

		String btnBackText = intent.getStringExtra("btnBackText");

		mBtnBack.setText(btnBackText);
		setActivityTitle(strTitle);
		mEkpList = (XListView) findViewById(R.id.ekp_list);
		// Enables the pull-up gesture that calls onLoadMore.
		mEkpList.setPullLoadEnable(true);
		mDocItemArrayAdapter = new DocItemArrayAdapter(this);
		mEkpList.setAdapter(mDocItemArrayAdapter);
		mEkpList.setXListViewListener(this);
		mHandler = new Handler();
		registerOnClickListener(mEkpList);
		manageUpdateChecks();
		// The host groups show their own dialog for AgencyGoTo and AgencySort, this screen shows
		// mDialog for "nomal", and NOTIFICATION shows none; refresh case 4 dismisses the matching
		// one.
		if(agency.equals("AgencyGoTo")){
			AgencyGoTo.group.showProgressDialog();
		}else if(agency.equals("AgencySort")){
			AgencySort.group.showProgressDialog();
		}else if(agency.equals("nomal")){
			showProgressDialog();
		}else if(agency.equals("NOTIFICATION")){
			
		}
		// Queues the first page for listTabUrl; the reply arrives in refresh as case 4.
		doRetrieve2(listTabUrl);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

		case OPTIONS_MENU_ID_LOGOUT:
			LoginActivity.flagtologin = null;
			_logout();
			break;
		case OPTIONS_MENU_ID_PREFERENCES:
			Intent launchPreferencesIntent = new Intent().setClass(this,
					SettingActivity.class);
			launchPreferencesIntent.putExtra("check", "other");
			launchPreferencesIntent.putExtra("logined", true);
			startActivity(launchPreferencesIntent);
			break;
		case OPTIONS_MENU_ID_ABOUT:
			Intent intent = new Intent().setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case OPTIONS_MENU_ID_EXIT:
			exit();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;

	}

	protected void registerOnClickListener(final ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getContextItemDoc maps the list position to an adapter index, so null here means
				// a position with no document.
				DocItem docItem = getContextItemDoc(position);

				String type = docItem != null ? docItem.getType() : null;
				if (type == null) {
					type = "";
				}
				// A missing or empty type is handled like "doc" and opens a single document.
				if (type.equals("doc") || type.equals("")) {
					mDocItemArrayAdapter.refresh();
					if (docItem != null) {
						DocItem dt = (DocItem) parent
								.getItemAtPosition(position);
						if (!TextUtils.isEmpty(dt.getUrl())) {
							Intent it = new Intent(ListTabActivity.this,
									DocActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The URL is appended to EkpApplication.flagUrl before the document
							// screen opens.
							EkpApplication.flagUrl.add(dt.getUrl());
							it.putExtra(
									"btnBackText",
									TextHelper.omitString(mTxtTitle.getText()
											.toString()));
							it.putExtra("docUrl",
									NetUtil.getEkpUrl(dt.getUrl()));
							it.putExtra("title",
									TextHelper.omitString(dt.getSubject()));
							// "nomal" and NOTIFICATION start DocActivity for a result with a slide
							// animation; AgencySort and AgencyGoTo run it inside the group's
							// LocalActivityManager under the id "DocActivity", hide AgencyActivity
							// and swap in the new window's decor view.
							if(agency.equals("nomal")||agency.equals("NOTIFICATION")){
								it.putExtra("agency", "nomal");
								ListTabActivity.this.startActivityForResult(it, 0);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);								
							}else if(agency.equals("AgencySort")){
								it.putExtra("agency", "AgencySort");
								Window w = AgencySort.group
										.getLocalActivityManager().startActivity(
												"DocActivity",
												it);
								AgencyActivity.hide();
								View decorView = w.getDecorView();
								AgencySort.group.replaceView(decorView);
							} else if (agency.equals("AgencyGoTo")) {
								it.putExtra("agency", "AgencyGoTo");
								AgencyActivity.hide();
								try {
									Window w = AgencyGoTo.group
											.getLocalActivityManager()
											.startActivity("DocActivity", it);
	
									View decorView = w.getDecorView();
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
									AgencyGoTo.group.replaceView(decorView);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}							
						}
					}
				} else if (type.equals("list") || type.equals("listTab")) {
					mDocItemArrayAdapter.refresh();
					if (docItem != null) {
						DocItem dt = (DocItem) parent
								.getItemAtPosition(position);
						if (!TextUtils.isEmpty(dt.getUrl())) {
							Intent it = new Intent(ListTabActivity.this,
									ListTabActivity.class);
							EkpApplication.flagUrl.add(dt.getUrl());
							it.putExtra(
									"btnBackText",
									TextHelper.omitString(mTxtTitle.getText()
											.toString()));
							it.putExtra("listTabUrl", dt.getUrl());
							it.putExtra("title",
									TextHelper.omitString(dt.getSubject()));
							EkpApplication.sCruuentButtons = null;
							EkpApplication.sCruuentUrlbuttons = null;
							// Nested lists are hosted in the AgencyGoTo group when this screen is,
							// otherwise opened as a normal screen; the shared buttons are cleared
							// first so the child list starts without the parent's buttons.
							it.putExtra("agency", agency.equals("AgencyGoTo") ? agency : "nomal");
							if (!agency.equals("AgencyGoTo")) {
								ListTabActivity.this.startActivityForResult(it, 0);
								return;
							}
							AgencyActivity.hide();
							Window w = AgencyGoTo.group
									.getLocalActivityManager().startActivity(
											"DocActivity", it);
							View decorView = w.getDecorView();
							AgencyGoTo.group.replaceView(decorView);
						}
					}
				}
			}
		});
	}

	/**
	 * List positions run one ahead of adapter indexes: position 1 gives item 0, and position 0 or
	 * a position past the last item gives null.
	 */
	protected DocItem getContextItemDoc(int position) {
		DocItem item = null;
		position = position - 1;
		if (position >= 0 && position < mDocItemArrayAdapter.getCount()) {
			item = (DocItem) mDocItemArrayAdapter.getItem(position);
		}
		return item;
	}

	@Override
	protected void manageUpdateChecks() {
	}

	private void toastNoMoreDocs() {
		Toast.makeText(getApplicationContext(), "当前已经是最后一页", Toast.LENGTH_LONG)
				.show();
	}

	@Override
	protected void onResume() {
		// Restores the scroll position saved by onPause; 0 leaves the list at its top.
		if (sLastPosition != 0) {
			mEkpList.setSelection(sLastPosition);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Saved after super.onPause; the field is static, so the value is shared by every instance
		// of this screen.
		sLastPosition = mEkpList.getFirstVisiblePosition();
	}

	/**
	 * Queues task 11 with values held in FilterActivity's static fields; refresh case 11 only
	 * resets shared state and the page counter.
	 */
	public void doFilter() {
		HashMap hm = new HashMap();
		hm.put("nowpage", FilterActivity.chosenOptions);
		hm.put("pagesize", FilterActivity.filterforlisturl);
		hm.put("listTabUrl", FilterActivity.FilterField);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(11, hm);
		MainService.newTask(ts);
	}

	/**
	 * Queues task 12 with the search text; refresh case 12 replaces the list with the results.
	 */
	public void doSearch(String searchdata) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("searchdata", searchdata);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(12, hm);
		MainService.newTask(ts);

	}

	protected void setActivityTitle(String strTitle) {
		mTxtTitle.setText(strTitle);
	}

	public void goTop() {
		// Position 1 is the first row that getContextItemDoc maps to a document.
		mEkpList.setSelection(1);
	}

	public void doRetrieve(String strUrl) {


		// Goes through onRefresh, so the reload waits 100 ms and NOTIFICATION hosts skip it.
		listTabUrl = strUrl;
		onRefresh();
	}

	/**
	 * Queues page 1 of the given URL at once, with no delay and no NOTIFICATION check.
	 */
	public void doRetrieve2(String strUrl) {

		listTabUrl = strUrl;
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(4, hm);
		MainService.newTask(ts);
	}

	/**
	 * Reloads page 1 of the current URL.
	 */
	public void doRetrieve() {

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("nowpage", "1");
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(4, hm);
		MainService.newTask(ts);
	}

	public void doGetMore() {

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("keyword", "");
		hm.put("start", "");
		// Starting from 1, the first load-more asks for page 2; once it is applied sNowpage
		// becomes 2 and the next request is for page 3.
		hm.put("nowpage", String.valueOf(sNowpage + 1));
		hm.put("pagesize", String.valueOf(mPagesize));
		hm.put("modelName", "");
		hm.put("listTabUrl", listTabUrl);
		hm.put("activityName", "ListTabActivity");
		Task ts = new Task(5, hm);
		MainService.newTask(ts);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		Integer type = (Integer) param[0];
		switch (type) {
		// A filter result does not touch the list here; it clears the shared button sets and the
		// chosen filter options.
		case 11:
			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;
			FilterActivity.chosenOptions = new ArrayList<>();
			sNowpage = 1;
			break;
		case 12:
			try {
				List<DocItem> searchDocs = (List<DocItem>) param[1];
				// A null search result shows a toast and leaves mHasMore as it was; the adapter is
				// still refreshed with it.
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
			EkpApplication.sCruuentUrlbuttons = null;
			EkpApplication.sCruuentButtons = null;
			sNowpage = 1;
			break;
		case 4:
			DocInfo allthing = (DocInfo) param[1];
			List<DocItem> alls = allthing.getDocs();
			String relogin = allthing.getRelogin();
			String loginerrormsg = allthing.getMessage();
			// Only the exact text "true" sets the shared relogin flag that logoutlogo checks when
			// its OK button is pressed.
			if(!TextUtils.isEmpty(relogin) && relogin.equals("true")){
				EkpApplication.relogin = "yes";
			}else{
				EkpApplication.relogin = "no";
			}
			// No documents plus a message shows that message, and the empty list then clears the
			// adapter.
			if (alls == null && loginerrormsg != null) {
				logoutlogo(loginerrormsg);
			}
			if (alls == null) {
				alls = new ArrayList<DocItem>();
			}
			// With a page size of 10, a reply of 10 documents allows load-more and 7 does not.
			if (alls.size() >= mPagesize) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}

			mDocItemArrayAdapter.refresh(alls);
			// Dismisses the dialog matching the host; the reference is nulled whether dismiss
			// works or throws.
			if(agency.equals("AgencyGoTo")){
				if (AgencyGoTo.mDialog != null) {
					try {
						AgencyGoTo.mDialog.dismiss();
						AgencyGoTo.mDialog = null;
					} catch (Exception e) {
						AgencyGoTo.mDialog = null;
					}
				}				
			}else if(agency.equals("AgencySort")){
				if (AgencySort.mDialog != null) {
					try {
						AgencySort.mDialog.dismiss();
						AgencySort.mDialog = null;
					} catch (Exception e) {
						AgencySort.mDialog = null;
					}
				}
			}else if(agency.equals("nomal")||agency.equals("NOTIFICATION")){
				if (mDialog != null) {
					try {
						mDialog.dismiss();
						mDialog = null;
					} catch (Exception e) {
						mDialog = null;
					}
				}				
			}
			sNowpage = 1;
			break;
		case 5:
			DocInfo moreinfo = (DocInfo) param[1];
			List<DocItem> moreDocItem = null;
			
			if (moreinfo != null){
				moreDocItem = moreinfo.getDocs();
			}

			if (moreDocItem != null) {
				if (moreDocItem.size() >= mPagesize) {
					mHasMore = true;
				} else {
					mHasMore = false;
				}
				// Only the first reply after onLoadMore is appended and counted.
				if (!mIsMoreReturn) {
					mDocItemArrayAdapter.addNewData(moreDocItem);
					sNowpage++;
				}
				mIsMoreReturn = true;
			} else {
				// A null page ends paging and shows the "last page" toast.
				mHasMore = false;
				toastNoMoreDocs();
			}
			// Stops both list indicators and stamps the refresh time.
			onLoad();
			break;
		case 0:
			// Failure shows an error dialog; its OK button logs out only if the relogin flag is
			// "yes".
			logoutlogo("获取数据失败");
			break;
		}
	}

	/**
	 * Stops both list indicators and shows the current time, e.g. "2024年01月05日  09:30", as the
	 * last refresh.
	 */
	private void onLoad() {
		mEkpList.stopRefresh();
		mEkpList.stopLoadMore();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = sf.format(new Date());
		mEkpList.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// Runs after 100 ms on the main thread; NOTIFICATION hosts only stop the indicators,
		// others reload page 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(agency.equals("NOTIFICATION")){
					mEkpList.stopRefresh();
					mEkpList.stopLoadMore();
				}else{
					doRetrieve();
					onLoad();						
				}
			}
		}, 100);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(agency.equals("NOTIFICATION")){
					mEkpList.stopRefresh();
					mEkpList.stopLoadMore();
				}else{
					// Requests the next page only while the last reply was full; otherwise it
					// shows the last-page toast and stops the indicators.
					if (mHasMore) {
						mIsMoreReturn = false;
						doGetMore();
					} else {
						toastNoMoreDocs();
						onLoad();
					}					
				}
			}
		}, 100);
	}

	private void showProgressDialog() {
		// At most one dialog at a time; back cancels it but a touch outside does not.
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

	/*
	 * 返回Button监听
	 */
	private android.view.View.OnClickListener backListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A normal or notification screen finishes; inside a host group the group's back() is
			// called instead.
			if(agency.equals("nomal")||agency.equals("NOTIFICATION")){
				finish();				
			}else if(agency.equals("AgencySort")){
				AgencySort.group.back();
			} else if (agency.equals("AgencyGoTo")) {
				AgencyGoTo.group.back();
			}			
		}
	};

	@Override
	public void init() throws HttpException {

	}

	public void logoutlogo(String meg) {
		// Uses the parent activity when there is one, so the dialog can show while this screen
		// runs inside a host group.
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getParent() == null ? this : getParent());
		dialog.setTitle("提示");
		dialog.setMessage(meg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(EkpApplication.relogin=="yes"){
					_logout();
					EkpApplication.relogin = "no";
				}else{
					dialog.dismiss();
				}
			}
		});
		dialog.create().show();
	}

	/**
	 * Resets the color and background of every child of the grid, highlights the tapped cell, then
	 * loads the URL stored at that position in list.
	 */
	private AdapterView.OnItemClickListener getCategoryOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			for (int i = 0; i < parent.getCount(); i++) {
				TextView textview = (TextView) parent.getChildAt(i);
				textview.setTextColor(TopLableAdapter.COLOR_NORMAL);
				textview.setBackgroundDrawable(null);
			}
			TextView textview = (TextView) view;
			textview.setTextColor(Color.WHITE);
			textview.setGravity(Gravity.CENTER_HORIZONTAL);
			textview.setBackgroundResource(R.drawable.image_selected_background);

			setActivityTitle(strTitle);
			doRetrieve2(list.get(position).get("url"));

		}
	};
	
	/**
	 * The animation moves only the drawing, not the layout position, so offsets are relative to
	 * the view's original place; this is why callers track startLeft.
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY,
            int toY) {
        TranslateAnimation anim = new TranslateAnimation(startX, toX,
                startY, toY);
        anim.setDuration(200);
        // 动画结束的时候，停留在结束位置
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }
	
	/**
	 * Opens DocActivity on createurl, always as a normal "nomal" screen with a slide animation.
	 */
	class mybtnnewlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent it = new Intent(ListTabActivity.this,
					DocActivity.class);
			it.putExtra("btnBackText", TextHelper.omitString(mTxtTitle
					.getText().toString()));
			it.putExtra("docUrl", NetUtil.getEkpUrl(createurl));
			it.putExtra("agency", "nomal");
			ListTabActivity.this.startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		
	}
}
