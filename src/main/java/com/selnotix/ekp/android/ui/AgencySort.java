/*
 * Hosts a SortListActivity inside this activity group with the list URL, back-button text, create
 * URL and title from its launch intent, pushing each shown view onto sorthistory. back pops that
 * stack, calls AgencyActivity.show() when its size reaches the static index, and finishes once
 * only the root view is left. A spinner dialog shared through a static field can be raised on
 * demand and is dismissed in onDestroy.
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

public class AgencySort extends ActivityGroup {
    public static AgencySort group;
    /**
     * Static, so the stack is reachable without an instance; each onCreate replaces it with an
     * empty list, dropping any earlier views.
     */
    public static ArrayList<View> sorthistory;
    static ProgressDialog mDialog = null;
    /**
     * Stack size at which back calls AgencyActivity.show(); it is reset to 0 once that happens.
     * While it is 0 the check never matches, because back only pops when at least two views exist,
     * which leaves at least one.
     */
    public static int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sorthistory = new ArrayList<View>();
        group = this;
        Intent intent = getIntent();
        String listTabUrl = intent.getStringExtra("listTabUrl");
        String btnBackText = intent.getStringExtra("btnBackText");
        String createurl = intent.getStringExtra("createurl");
        String title = intent.getStringExtra("title");
        Intent sortlist = new Intent(this, SortListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sortlist.putExtra("listTabUrl", listTabUrl);
        sortlist.putExtra("btnBackText", btnBackText);
        sortlist.putExtra("createurl", createurl);
        sortlist.putExtra("title", title);
        Window w = group.getLocalActivityManager().startActivity(
                "SortListActivity", sortlist);
        // Applies push_left_in and push_left_out as the enter and exit animations.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        View view = w.getDecorView();
        replaceView(view);

    }

    public void replaceView(View v) {
        sorthistory.add(v);
        setContentView(v);
    }

    public void back() {
        if (sorthistory.size() > 1) {
            sorthistory.remove(sorthistory.size() - 1);
            if (sorthistory.size() == index) {
                AgencyActivity.show();
                index = 0;
            }
            setContentView(sorthistory.get(sorthistory.size() - 1));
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

}
