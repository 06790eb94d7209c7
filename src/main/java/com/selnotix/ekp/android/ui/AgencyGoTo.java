/*
 * Hosts a ListTabActivity inside this activity group, forwarding the list URL, back-button text,
 * create URL and title from its launch intent and tagging it with agency AgencyGoTo. Content views
 * pushed through replaceView stack up in history. back pops them, calls AgencyActivity.show() when
 * the stack drops to its root view, and finishes when only one view is left. A single spinner
 * dialog, held statically, is shown on request and dismissed when the group is destroyed.
 */
package com.selnotix.ekp.android.ui;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

public class AgencyGoTo extends ActivityGroup {
    public static AgencyGoTo group;
    public ArrayList<View> history;
    /**
     * Static, so one dialog is shared across instances; null means none is open, and the dismiss
     * listener restores that state.
     */
    static ProgressDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        history = new ArrayList<View>();
        group = this;
        Intent intent = getIntent();
        String listTabUrl = intent.getStringExtra("listTabUrl");
        String btnBackText = intent.getStringExtra("btnBackText");
        String createurl = intent.getStringExtra("createurl");
        String title = intent.getStringExtra("title");
        Intent listtab = new Intent(this, ListTabActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        listtab.putExtra("listTabUrl", listTabUrl);
        listtab.putExtra("btnBackText", btnBackText);
        listtab.putExtra("createurl", createurl);
        listtab.putExtra("title", title);
        listtab.putExtra("agency", "AgencyGoTo");
        Window w = group.getLocalActivityManager().startActivity("ListTabActivity", listtab);
        View view = w.getDecorView();
        replaceView(view);
    }

    public void replaceView(View v) {
        history.add(v);
        setContentView(v);
    }

    public void back() {
        if (history.size() > 1) {
            history.remove(history.size() - 1);
            // Matches only on the step from two views to one, as when popping a stack of 2 back to
            // the root list.
            if (history.size() == 1) {
                AgencyActivity.show();
            }
            setContentView(history.get(history.size() - 1));
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        group.back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        // Keeps repeated calls from stacking a second dialog while one is still open.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(
                    new android.content.DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            mDialog = null;
                        }
                    });

            mDialog.show();
        }
    }

}
