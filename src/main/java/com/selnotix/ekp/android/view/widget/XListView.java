/*
 * A ListView with a pull-down refresh header and a load-more footer. Touch moves either grow the
 * header at the top of the list or add up upward drags at the bottom. The release then decides
 * whether to call onRefresh or onLoadMore. A refresh stays locked until stopRefresh, and loading
 * stays locked until stopLoadMore; each of these resets its header or footer.
 */
package com.selnotix.ekp.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotix.ekp.android.ui.R;

/**
 * 下拉刷新、上拉/点击加载更多的ListView。
 * 第一行是刷新头（显示上次刷新时间），所以第i条数据在位置i+1；最后一行是"查看更多"。
 */
public class XListView extends ListView {

	/** 刷新、加载更多的监听 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 拖动距离与刷新头增加高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterView;

	/** 刷新头拉出这么高（像素）后松开即刷新；上拉也用这个距离 */
	private final int mPullDistance;

	/**
	 * The header content's height in pixels, never negative; 0 means the header takes no space.
	 */
	private int mHeaderHeight = 0;
	/**
	 * True from the release that starts a refresh until stopRefresh; while it is set, drags leave
	 * the header alone.
	 */
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	/**
	 * Blocks repeated onLoadMore calls until stopLoadMore.
	 */
	private boolean mPullLoading = false;

	/**
	 * Raw screen Y of the last event, so the deltas do not shift while the header changes the
	 * list's layout.
	 */
	private float mLastY;
	/**
	 * Upward distance dragged at the bottom since the last down event, in pixels.
	 */
	private float mPullUp = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2 this is 120 px, and the footer padding below is a quarter of it: 30 px top
		// and bottom.
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

		// 刷新头：内容高度随下拉变化，初始为0
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderTime = new TextView(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		LinearLayout header = new LinearLayout(context);
		// The content starts with height 0 so the header takes no space; setHeaderHeight changes
		// this height later.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so taps on the header do nothing.
		addHeaderView(header, null, false);

		// 加载更多：setPullLoadEnable(true)之后才显示
		mFooterView = new TextView(context);
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, mPullDistance / 4, 0, mPullDistance / 4);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer row always stays in the adapter, even when only its TextView is hidden, so
		// getCount includes it.
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** 是否显示"加载更多" */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 结束刷新，收起刷新头 */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
	}

	/** 设置刷新头上显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling down at the top resizes the header, and so does any move while it is open,
			// which lets pushing back up shrink it. A refresh in progress skips this.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出刷新头
				setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list pinned to the header instead of scrolling it.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mPullUp -= deltaY;
			}
			break;
		// Any action other than down or move, including up and cancel, ends the drag.
		default:
			// 松开：拉够距离时刷新或加载更多
			if (!mPullRefreshing && mHeaderHeight > 0) {
				// With mPullDistance 120, releasing at 130 starts a refresh and parks the header
				// at 120; releasing at 100 collapses it.
				if (mHeaderHeight > mPullDistance) {
					mPullRefreshing = true;
					setHeaderHeight(mPullDistance);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// This runs even when no refresh started; startLoadMore itself checks that load-more
			// is enabled and not already running.
			if (mPullUp > mPullDistance) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// Calling super keeps the list's normal scrolling and flinging.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		// Clamping at 0 stops a push past closed from giving a negative layout height.
		mHeaderHeight = Math.max(height, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
		// Loading is checked before ready, so a header parked at mPullDistance during a refresh
		// shows the loading hint.
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (mHeaderHeight > mPullDistance) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		// Shared by the footer click and the pull-up; the flag blocks a second onLoadMore until
		// stopLoadMore.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText(R.string.xlistview_footer_hint_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}
}
