/*
 * Walks the knowledge category tree shown in AgencySort.group through ListSteps. categories()
 * opens the top level, enter(i) opens the entry at row i, and current(AgencySort.group) gives the
 * activity the group is showing. The tests check category rows, the labels of the two function
 * buttons and what each opens: a new document, a paged list or module search. They also check the
 * doc request a row sends.
 */
package com.selnotix.ekp.android.ui;

import static com.selnotix.ekp.android.ui.ListSteps.current;
import static com.selnotix.ekp.android.ui.ListSteps.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SortListActivityTest {

	private final ListSteps u = new ListSteps();

	@After
	public void tearDown() {
		u.host.close();
	}

	/** 知识分类: a category opens its sub-categories with its buttons; a doc row opens in the group; then 新建. */
	@Test
	public void categoryOpensSubCategoriesButtonsAndDocuments() {
		assertEquals(Arrays.asList("制度规范", "技术文档"), ListSteps.subjects(u.categories().findViewById(R.id.sort_list)));
		// Row 0 of the top level is 制度规范, whose page carries 筛选 and 新建.
		SortListActivity k1 = u.enter(0);
		assertEquals(Arrays.asList("人事制度", "财务制度", "制度总则"), u.rows(k1.findViewById(R.id.sort_list), 3));
		assertEquals("筛选", text(k1, R.id.function1));
		assertEquals("新建", text(k1, R.id.function2));
		// Row 2 is a document rather than a category, so the group switches to DocActivity and
		// requests document kd6.
		u.row(k1.findViewById(R.id.sort_list), 2);
		u.host.until(() -> current(AgencySort.group) instanceof DocActivity);
		u.sent("GET /ekp/third/pda/doc.do?id=kd6");
		u.host.click(current(AgencySort.group).findViewById(R.id.doc_btnBack));
		// 新建 posts an add request for module kms in category k1 and shows a document titled 新建.
		u.host.click(k1.findViewById(R.id.function2));
		u.sent("GET /ekp/third/pda/doc.do?method=add&module=kms&cate=k1");
		assertEquals("新建", text(current(AgencySort.group), R.id.doc_title));
	}

	/** 人事制度's second button, a "list" one, opens its list in the group. */
	@Test
	public void secondListButtonOpensItsList() {
		u.categories();
		u.enter(0);
		// Entering row 0 twice goes from 制度规范 to 人事制度, whose second button is a list button.
		SortListActivity k11 = u.enter(0);
		assertEquals("全部知识", text(k11, R.id.function2));
		u.host.click(k11.findViewById(R.id.function2));
		// The test waits only for the group to show another activity, then reads that activity's
		// rows.
		u.host.until(() -> current(AgencySort.group) != k11);
		u.rows(current(AgencySort.group).findViewById(R.id.sort_list), 10);
	}

	/** A "list" button opens the list with its sub-buttons; paging by tasks 13 and 14; a "search" button. */
	@Test
	public void listButtonPagesAndSearchButtonOpensModuleSearch() {
		u.categories();
		SortListActivity k2 = u.enter(1);
		u.rows(k2.findViewById(R.id.sort_list), 5);
		assertEquals("全部知识", text(k2, R.id.function1));
		u.host.click(k2.findViewById(R.id.function1));
		u.host.until(() -> current(AgencySort.group) != k2);
		SortListActivity all = (SortListActivity) current(AgencySort.group);
		assertEquals("筛选", text(all, R.id.function1));
		ListView list = all.findViewById(R.id.sort_list);
		u.rows(list, 10);
		// The first page holds 10 rows. Load-more posts pageno=2&rowsize=10 and appends 测试管理规范 as
		// row 10. A second load-more gives the last-page toast.
		u.more(list);
		assertEquals("测试管理规范", u.rows(list, 11).get(10));
		u.sent("POST /ekp/third/pda/list.do?module=kms pageno=2&rowsize=10");
		u.more(list);
		u.toast("当前已经是最后一页");
		// back() returns the group to k2, whose second button, 搜索, opens SearchActivity in module
		// mode.
		AgencySort.group.back();
		assertEquals("搜索", text(k2, R.id.function2));
		u.host.click(k2.findViewById(R.id.function2));
		assertEquals("模块搜索", text(u.host.waitFor(SearchActivity.class, 5000), R.id.textView));
	}
}
