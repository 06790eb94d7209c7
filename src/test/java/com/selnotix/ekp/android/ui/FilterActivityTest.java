/*
 * Tests the 筛选 filter reached from a category screen of the 知识分类 tab. FilterActivity lists the
 * categories and options the portal returns for the kms module; each category row shows its name
 * and the option picked, with 不限 until one is chosen. Its button posts the picks and opens
 * FilterResultActvity, whose rows open documents. The second test points the app at an address it
 * cannot reach, once the category screen is open, and expects the error dialog.
 */
package com.selnotix.ekp.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import com.selnotix.ekp.android.AppHost;
import com.selnotix.ekp.android.app.EkpApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

	private final ListSteps u = new ListSteps();

	@After
	public void tearDown() {
		u.host.close();
	}

	/** What each category row of the filter shows: its name and the option picked. */
	private static List<String> choices(ListView categories) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			out.add(AppHost.texts(categories.getAdapter().getView(i, null, categories)));
		}
		return out;
	}

	private void pick(FilterActivity f, int category, int option) {
		ListView list = f.findViewById(R.id.ekp_fiterlist);
		// Tapping a category fills the second list with that category's options; positions are
		// passed as ids too.
		list.performItemClick(null, category, category);
		ListView options = f.findViewById(R.id.ekp_fiterlist2);
		options.performItemClick(null, option, option);
		u.host.pump(100);
	}

	/** 制度规范 › 筛选: categories and options from the server; the picks are sent, the matches shown and opened. */
	@Test
	public void pickedOptionsAreSentByCategoryAndMatchesShownAndOpened() {
		u.categories();
		// function1 on the category screen opens the filter.
		u.host.click(u.enter(0).findViewById(R.id.function1));
		FilterActivity f = u.host.waitFor(FilterActivity.class, 5000);
		u.sent("GET /ekp/third/pda/filter.do?module=kms");
		ListView categories = f.findViewById(R.id.ekp_fiterlist);
		// Every category starts at 不限.
		assertEquals(Arrays.asList("年份 | 不限", "部门 | 不限", "密级 | 不限"), choices(categories));
		pick(f, 1, 0); // 部门: 人力资源部, before 年份
		pick(f, 0, 1); // 年份: 2024年
		assertEquals(Arrays.asList("年份 | 2024年", "部门 | 人力资源部", "密级 | 不限"), choices(categories));
		u.host.click(f.findViewById(R.id.fiter_button));
		FilterResultActvity r = u.host.waitFor(FilterResultActvity.class, 5000);
		assertEquals(Arrays.asList("考勤管理办法", "招聘流程规范"), u.rows(r.findViewById(R.id.ekp_list), 2));
		// One filterData field per picked category: 年份 comes before 部门 though 部门 was picked first,
		// and 密级, left at 不限, is not sent.
		u.sent("POST /ekp/third/pda/filter.do?method=result&module=kms filterData="
				+ enc("{\"selectVal\":\"2024\",\"settingId\":\"year\"}") + "&filterData="
				+ enc("{\"selectVal\":\"hr\",\"settingId\":\"dept\"}"));
		u.row(r.findViewById(R.id.ekp_list), 1);
		DocActivity doc = u.host.waitFor(DocActivity.class, 5000);
		// The document's back label names the results screen.
		assertEquals("筛选结果", ListSteps.text(doc, R.id.doc_btnBack));
		assertEquals(u.portal.getBaseUrl() + "/third/pda/doc.do?id=kd3", u.loaded(doc));
	}

	/** With the server gone, 筛选 tells that no data was got. */
	@Test
	public void unreachableServerShowsThatNoDataWasGot() {
		u.categories();
		SortListActivity k1 = u.enter(0);
		// Changed only after the category screen has loaded, so only the filter's own request
		// fails.
		EkpApplication.sBaseURL = "http://127.0.0.1:1/ekp";
		u.host.click(k1.findViewById(R.id.function1));
		u.host.waitFor(FilterActivity.class, 5000);
		// Waits for the dialog with that message and presses its positive button.
		u.host.answer("获取数据失败", AlertDialog.BUTTON_POSITIVE);
	}

	private static String enc(String s) {
		// Form-encodes the JSON the way the server log records request bodies, e.g. '{' becomes
		// %7B.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
