/*
 * Hosts a SearchActivity inside this activity group, passing it an empty searchdata, the modelName
 * from its own launch intent and agency AgencySearch. Views given to replaceView stack up in
 * searchhistory; back removes the top and shows the one below, finishing the group once one view
 * remains.
 */
package com.selnotix.ekp.android.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

public class AgencySearch extends ActivityGroup {
    /**
     * Set in onCreate to the latest instance; onBackPressed calls back on it, so if several
     * instances are alive, the newest one handles the key.
     */
    public static AgencySearch group;
    public ArrayList<View> searchhistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchhistory = new ArrayList<View>();
        group = this;
        Intent intent = getIntent();
        String modelName = intent.getStringExtra("modelName");
        Intent search = new Intent();
        search.setClass(this, SearchActivity.class);
        search.putExtra("searchdata", "");
        search.putExtra("modelName", modelName);
        search.putExtra("agency", "AgencySearch");
        Window w = group.getLocalActivityManager().startActivity("SearchActivity", search);
        View view = w.getDecorView();
        replaceView(view);
    }

    public void replaceView(View v) {
        searchhistory.add(v);
        setContentView(v);
    }

    public void back() {
        if (searchhistory.size() > 1) {
            searchhistory.remove(searchhistory.size() - 1);
            setContentView(searchhistory.get(searchhistory.size() - 1));
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        group.back();
    }
}
