/*
 * Runs DocActivity embedded in this activity group, passing on the docUrl, btnBackText, title and
 * agency extras it was launched with, and shows that child's window as its content. Views given to
 * replaceView stack up in dochistory; back pops them until one remains, then finishes the group.
 */
package com.selnotix.ekp.android.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

public class AgencyDoc extends ActivityGroup {
    /**
     * Set to the most recently created instance in onCreate, and onBackPressed routes through it
     * rather than through this.
     */
    public static AgencyDoc group;
    public ArrayList<View> dochistory = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = this;
        Intent intent = getIntent();
        String docUrl = intent.getStringExtra("docUrl");
        String btnBackText = intent.getStringExtra("btnBackText");
        String title = intent.getStringExtra("title");
        String agency = intent.getStringExtra("agency");
        Intent doc = new Intent(this, DocActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        doc.putExtra("docUrl", docUrl);
        doc.putExtra("btnBackText", btnBackText);
        doc.putExtra("title", title);
        doc.putExtra("agency", agency);
        Window w = group.getLocalActivityManager().startActivity("DocActivity",
                doc);
        View view = w.getDecorView();
        replaceView(view);
    }

    public void replaceView(View v) {
        dochistory.add(v);
        setContentView(v);
    }

    public void back() {
        // With two or more views, drops the top and shows the one beneath; for example, three
        // entries leave two and show the second. With one or none, the activity finishes.
        if (dochistory.size() > 1) {
            dochistory.remove(dochistory.size() - 1);
            setContentView(dochistory.get(dochistory.size() - 1));
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        group.back();
    }
}
