/*
 * Loads a filter definition from the server while the screen is created, keeps its categories in
 * EkpApplication.sCruuentfilterinfo and its first button's URL and field in static fields, then
 * lists the categories. Tapping a category shows that category's options; tapping an option
 * records it against the category's index in chosenOptions and returns to the categories. The
 * filter button sets checktofilter and opens FilterResultActvity, leaving the selections in static
 * fields. The back button clears the selections and closes the screen. A failed fetch or a server
 * message goes to logoutlogo, which can log the user out when the server asks for a new login.
 */
package com.selnotix.ekp.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.ekp.android.api.EkpApi;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.model.ButtonsItem;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.model.Filterslist;
import com.selnotix.ekp.android.model.FiterInfo;
import com.selnotix.ekp.android.model.OptionsItem;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.ui.module.FilterArrayAdapter;
import com.selnotix.ekp.android.ui.module.FilterDetailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter screen with two stacked lists: the category list (mEkpList) and the option list
 * (mOptionList); only one of them is shown at a time. State handed to FilterResultActvity goes
 * through static fields and EkpApplication, not the Intent.
 */
public class FilterActivity extends BaseActivity {
	private static final String mTag = "FilterActivity";

	private ListView mEkpList;
	private Button mBtnBack;
	private TextView mTxtTitle;
	private FilterArrayAdapter mDocItemArrayAdapter;
	private ProgressDialog mDialog = null;
	private Handler mHandler;
	private ListView mOptionList;
	private FilterDetailAdapter mfilterdetailAdapter;
	/**
	 * Category count from the last fetch. The option listener pads chosenOptions to this length so
	 * that every category index has a slot.
	 */
	public static  int filtersize=0;
	List<OptionsItem> categoryOptions;
	/**
	 * Static, so it outlives this activity. Index i holds the option chosen for category i, or
	 * null if none was chosen. Only the back listener replaces it; the filter button leaves it in
	 * place for the next screen.
	 */
	public static List<OptionsItem> chosenOptions = new ArrayList<OptionsItem>();
	public static String filterforlisturl;
	public static String FilterField;
	/**
	 * Starts as "no" and is set to "yes" only by the filter button.
	 */
	public static String checktofilter="no";
	
	private static boolean useShake = false;
	/**
	 * Static first-visible row of the category list. onPause saves it and onResume restores it, so
	 * it carries over to later instances.
	 */
	private static int sLastPosition = 0;
	private Button fiterbutton;
	private ProgressBar Loading;
	private String flagtoflesh = "aa";
	private FrameLayout frameLayout05;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public FilterActivity() {
		super();
		// Reads the preference in the constructor, so EkpApplication.sPref must already be set
		// before Android creates this activity.
		useShake = EkpApplication.sPref.getBoolean("use_shake", false);
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Clears the full pick history and the per-category picks, then refreshes the category
			// list before finishing.
			EkpApplication.sCruuentOptions = new ArrayList<OptionsItem>();
			chosenOptions = new ArrayList<OptionsItem>();
			mDocItemArrayAdapter.refresh(EkpApplication.sCruuentfilterinfo);
			finish();

		}
	};

	/**
	 * 筛选界面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fitermain);
		mEkpList = (ListView) findViewById(R.id.ekp_fiterlist);
		mOptionList = (ListView) findViewById(R.id.ekp_fiterlist2);
		Intent intent = getIntent();
		String filterurl = intent.getStringExtra("filterurl");
		try {
			// The request runs synchronously inside onCreate, so the screen cannot appear until it
			// returns. Any exception, including an empty button list at get(0), leaves the views
			// without listeners and shows that no data was got.
			FiterInfo fiterInfo = MainService.sApi.getFiterInfo(EkpApi.getBaseURL()+filterurl);
			// A null message means success. Any message is shown to the user instead, and no
			// listeners or adapters are set up.
			if(fiterInfo.getMessage()==null)
			{
			//筛选列表
			EkpApplication.sCruuentfilterinfo = fiterInfo.getFilters();
			// Also fixes how long chosenOptions is padded when options are picked.
			filtersize =EkpApplication.sCruuentfilterinfo.size();
			for(int j=0;j<EkpApplication.sCruuentfilterinfo.size();j++)
			{
				Filterslist filterslist=EkpApplication.sCruuentfilterinfo.get(j);
				for(int k =0;k<filterslist.getOptions().size();k++)
				{
					OptionsItem op = filterslist.getOptions().get(k);
					String mm = op.getName();
					String nn = op.getValue();
				}
			}
			//筛选确定列表
			for(int i=0;i<fiterInfo.getButtons().size();i++)
			{
				ButtonsItem b =fiterInfo.getButtons().get(i);
				 String aa=b.getButtonsType();
				 String  bb=b.getButtonsUrl();
				 String cc = b.getFilterField();
			}
			// Only the first button counts. Its URL and filter field go into static fields for the
			// result screen.
			ButtonsItem b =fiterInfo.getButtons().get(0);
			 String aa=b.getButtonsType();
			 filterforlisturl=b.getButtonsUrl();
			 FilterField = b.getFilterField();
			fiterbutton = (Button) findViewById(R.id.fiter_button);
			fiterbutton.setText("筛选");
			fiterbutton.setOnClickListener(Myfiterlistener);
			mBtnBack = (Button) findViewById(R.id.fiter_btnBack);
			mBtnBack.setOnClickListener(backListener);
			Loading = (ProgressBar) findViewById(R.id.loadging);
			mBtnBack.setText("退出");
			mTxtTitle = (TextView) findViewById(R.id.fiter_textView);
			mTxtTitle.setTextSize(18);

			mDocItemArrayAdapter = new FilterArrayAdapter(this);
			mEkpList.setAdapter(mDocItemArrayAdapter);
			
			mHandler = new Handler();
			registerOnClickListener(mEkpList);
		
			mfilterdetailAdapter = new FilterDetailAdapter(this);
			mOptionList.setAdapter(mfilterdetailAdapter);
			registerOnClickListener2(mOptionList);
			

			manageUpdateChecks();
			if(EkpApplication.sCruuentfilterinfo!=null){
				mDocItemArrayAdapter.refresh(EkpApplication.sCruuentfilterinfo);
			}
			}else{
				// The string "true" sets the relogin flag, which the dialog's OK handler checks
				// before logging out.
				if("true".equals(fiterInfo.getRelogin())){
					EkpApplication.relogin="yes";
				}
				logoutlogo(fiterInfo.getMessage());
			}
			
		} catch (Exception e) {
			logoutlogo("获取数据失败");
		}
 
	}
	
	
	public void logoutlogo(final String meg){
		// When this activity is embedded in a parent activity, the parent hosts the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.getParent() == null ? this : this.getParent());
		dialog.setTitle("提示");
		dialog.setMessage(meg);
		// The dialog cannot be cancelled, so the OK button is its only way out.
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// If onCreate set the relogin flag, OK logs out and resets the flag to "no".
				// Otherwise OK only closes the dialog.
				if(EkpApplication.relogin=="yes"){
					_logout();
					EkpApplication.relogin="no";
				}else{
					dialog.dismiss();	
				}
			}
		});
		dialog.create().show();
	}
	
	private View.OnClickListener Myfiterlistener = new View.OnClickListener() {

		public void onClick(View v) {
			// Finishing here means Back from the result screen does not return to this filter
			// screen.
			checktofilter = "yes";
			Intent intent = new Intent();
			intent.setClass(FilterActivity.this, FilterResultActvity.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * 初始化函数，未使用、
	 */
	public void init() {

	}

	protected void registerOnClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
					
					// Tapping a category swaps to its options; categoryOptions keeps that category's
					// list for the second listener's position lookup.
					mOptionList.setVisibility(ListView.VISIBLE);
					mEkpList.setVisibility(ListView.GONE);

					// The tapped position indexes sCruuentfilterinfo directly, so the adapter's
					// rows must follow that list's order.
					Filterslist filterslist = EkpApplication.sCruuentfilterinfo.get(position);
					// Kept in a field because the option listener needs the same list to map its
					// own tap position back to an option.
					categoryOptions = filterslist.getOptions();
					   mfilterdetailAdapter.refresh(categoryOptions);

			}

		});;
	}


	protected void registerOnClickListener2(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
					
					// Picking an option returns to the category list and fills its category's slot
					// in chosenOptions; sCruuentOptions keeps every pick, so it can hold duplicates.
					mEkpList.setVisibility(ListView.VISIBLE);
					mOptionList.setVisibility(ListView.GONE);
					// categoryOptions is set by the category tap. The option list only becomes
					// visible after such a tap, so it is filled by the time this runs.
					OptionsItem options =	categoryOptions.get(position);
					EkpApplication.sCruuentOptions.add(options);
					while (chosenOptions.size() < filtersize) chosenOptions.add(null);
					// Finds the category by comparing its options list by reference with
					// categoryOptions. The match is then written at that category's index,
					// replacing any earlier pick.
					for (Filterslist f : EkpApplication.sCruuentfilterinfo) if (f.getOptions() == categoryOptions) chosenOptions.set(EkpApplication.sCruuentfilterinfo.indexOf(f), options);
					for(int i=0;i<EkpApplication.sCruuentOptions.size();i++){
						String	b = EkpApplication.sCruuentOptions.get(i).getName();
					}
					// Redraws the categories, which are visible again now, from the current filter
					// list.
					mDocItemArrayAdapter.refresh(EkpApplication.sCruuentfilterinfo);

			}

		});;
	}

	/**
	 * 
	 * @param position
	 * @return
	 */
	protected DocItem getContextItemDoc(int position) {
		// 第一项是一个空项
		position--;
		// The first row is empty, so screen position p maps to adapter index p-1. For example,
		// position 3 gives item 2, and position 0 gives null.
		DocItem item = null;
		if (position < 0 || position >= mDocItemArrayAdapter.getCount()) {
			item = null;
		} else {
			item = (DocItem) mDocItemArrayAdapter.getItem(position);
			if (item == null) {
				item = null;
			}
		}
		return item;
	}

	@Override
	protected void manageUpdateChecks() {

	}

	protected void keepOrientationPortrait() {
		// The preference either forces portrait or lets the system choose the orientation.
		boolean isOrientationPortrait = mPreferences.getBoolean(
				"force_screen_orientation_portrait", false);
		if (isOrientationPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	private void toastNoMoreDocs() {
		Context context = getApplicationContext();
		CharSequence text = "当前已经是最后一页" ;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	@Override
	protected void onResume() {
		// 恢复上次浏览位置
		if (sLastPosition != 0) {
			// Zero is the default, so a list that was last shown at its top is left unchanged.
			mEkpList.setSelection(sLastPosition);
		}
		super.onResume();
	}

	/**
	 * 
	 * @param outState
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		
	}

	/**
	 * 
	 * @param bundle
	 */
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

	}

	protected void onPause() {
		super.onPause();

		// 保存浏览位置
		sLastPosition = mEkpList.getFirstVisiblePosition();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * 
	 * @param strTitle
	 */
	protected void setActivityTitle(String strTitle) {
		mTxtTitle.setText( strTitle );
	}

	protected void adapterRefresh() {
		
	}

	public void draw() {
		
	}


	public void goTop() {
		// Selects row 1 instead of 0, which skips the leading row.
		mEkpList.setSelection(1);
	}

	/**
	 * Unboxes the first argument only. It throws if no argument is passed or the argument is not
	 * an Integer.
	 */
	public void refresh(Object... param) {
		((Integer) param[0]).intValue();
	}

	private void showProgressDialog() {
		flagtoflesh = "aa";
        // Builds a dialog only when none is showing. The dismiss listener clears mDialog, so the
        // next call creates a fresh one.
        if (null == mDialog) {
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


}
