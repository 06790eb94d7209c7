/*
 * Shows one document in a WebView under a title bar whose back text and title come from the
 * starting intent's extras. init, run by BaseActivity after onCreate, asks EkpApi about the
 * document on a worker thread. A non-null reply while EkpApplication.doclogin is "yes" leads to a
 * logout prompt; otherwise the HttpClient cookies are copied into the WebView's CookieManager
 * before loadUrl. Downloads started by the page are fetched on another thread and opened with
 * ACTION_VIEW. Back goes to the enclosing agency group named by the "agency" extra, or finishes.
 */
package com.selnotix.ekp.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.util.NetUtil;
import com.selnotix.ekp.android.util.TextHelper;

import java.io.File;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 文档界面：标题栏（返回按钮、标题）和显示文档的WebView。
 * 先在后台确认文档是否需要重新登录，再把HttpClient的会话Cookie交给WebView加载文档；
 * 文档中的附件经EkpApi下载后用外部程序打开。
 */
public class DocActivity extends BaseActivity {

	/**
	 * Action string used by createIntent, so the screen is reached through this action rather than
	 * its class.
	 */
	private static final String DOC_ACTION = "com.selnotix.ekp.android.DOC";

	private WebView mWebView;

	private String mDocUrl;

	/**
	 * Value of the "agency" extra. back() matches it against four group names, and null means the
	 * screen is not inside a group.
	 */
	private String mAgency;

	/**
	 * 打开一条文档的Intent（桌面小部件使用，不需要Context）
	 */
	public static Intent createIntent(DocItem item) {
		Intent intent = new Intent(DOC_ACTION);
		// NEW_TASK is required to start an activity from a non-Activity context such as a widget.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("docUrl", NetUtil.getEkpUrl(item.getUrl()));
		intent.putExtra("title", TextHelper.omitString(item.getSubject()));
		intent.putExtra("btnBackText", "返回");
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc);

		Intent intent = getIntent();
		mDocUrl = intent.getStringExtra("docUrl");
		mAgency = intent.getStringExtra("agency");

		Button btnBack = (Button) findViewById(R.id.doc_btnBack);
		btnBack.setText(intent.getStringExtra("btnBackText"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		((TextView) findViewById(R.id.doc_title)).setText(intent.getStringExtra("title"));

		mWebView = (WebView) findViewById(R.id.doc_webview);
		// JavaScript is enabled, and a plain WebViewClient is set so links open inside this
		// WebView instead of an external browser.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// The file name is guessed from the URL, the Content-Disposition header and the
				// MIME type.
				download(url, URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype);
			}
		});
	}

	/**
	 * 后台询问文档地址：服务器要求登录时提示并注销，否则带上会话Cookie加载文档
	 */
	@Override
	public void init() {
		new Thread() {
			public void run() {
				// Stays null if the request throws, which leads to loading the document.
				String message = null;
				try {
					message = EkpApplication.sApi.getDocDetailUrl(mDocUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String msg = message;
				runOnUiThread(new Runnable() {
					public void run() {
						// The flag is reset to "no" before the prompt, so the prompt appears once
						// until the flag is set to "yes" again.
						if (msg != null && "yes".equals(EkpApplication.doclogin)) {
							EkpApplication.doclogin = "no";
							logoutlogo(msg);
						} else {
							loadDoc();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 没有任务把结果交给文档界面
	 */
	@Override
	public void refresh(Object... param) {
	}

	private void loadDoc() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		List<Cookie> cookies = EkpApplication.sApi.getDefaultHttpClient().getCookieStore().getCookies();
		// Runs before loadUrl so the WebView request carries the same session cookies as the HTTP
		// client.
		for (Cookie cookie : cookies) {
			// Cookie只交给它所属的主机
			String path = cookie.getPath() == null ? "/" : cookie.getPath();
			String domain = cookie.getDomain();
			// A leading dot is dropped because the value is used as a host inside a URL.
			if (domain.startsWith(".")) {
				domain = domain.substring(1);
			}
			// The scheme follows the secure flag. For example, a non-secure cookie with no path is
			// set on http with the bare domain and "/".
			String url = (cookie.isSecure() ? "https://" : "http://") + domain + path;
			cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=" + path);
		}
		mWebView.loadUrl(mDocUrl);
	}

	/**
	 * 后台下载附件，保存后用外部程序打开
	 */
	private void download(final String url, final String filename, final String mimetype) {
		Toast.makeText(this, R.string.doc_downloading, Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				final File file = EkpApplication.sApi.DownloadAttchment(DocActivity.this, url, filename);
				runOnUiThread(new Runnable() {
					public void run() {
						// Null means the download failed, and a short toast is the only feedback.
						if (file == null) {
							Toast.makeText(DocActivity.this, R.string.doc_download_failed,
									Toast.LENGTH_SHORT).show();
							return;
						}
						Intent view = new Intent(Intent.ACTION_VIEW);
						view.setDataAndType(Uri.fromFile(file),
								TextUtils.isEmpty(mimetype) ? "*/*" : mimetype);
						try {
							startActivity(view);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(DocActivity.this, R.string.doc_no_viewer,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 返回：在委托界面组中时由所在的组退回上一个界面，否则关闭
	 */
	private void back() {
		// Each agency group exposes a static group whose back() returns to the previous screen in
		// that group.
		if ("AgencySort".equals(mAgency)) {
			AgencySort.group.back();
		} else if ("AgencyGoTo".equals(mAgency)) {
			AgencyGoTo.group.back();
		} else if ("AgencySearch".equals(mAgency)) {
			AgencySearch.group.back();
		} else if ("AgencyDoc".equals(mAgency)) {
			AgencyDoc.group.back();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so it follows back() rather than the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logoutlogo(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getParent() == null ? this : getParent());
		dialog.setTitle(R.string.base_dialog_title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.base_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This is the only button and the dialog cannot be cancelled, so confirming always
				// logs out.
				_logout();
			}
		});
		dialog.create().show();
	}
}
