package com.selnotix.ekp.android.ui;

import static com.selnotix.ekp.android.ui.ListSteps.subjects;
import static com.selnotix.ekp.android.ui.ListSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListTabActivityTest {

	private static final String NEWS = "POST /ekp/third/pda/list.do?module=news&cate=";

	private final ListSteps u = new ListSteps();

	@After
	public void tearDown() {
		u.host.close();
	}

	private ListTabActivity open(String menu) {
		u.menu(u.signIn(), menu);
		return u.host.waitFor(ListTabActivity.class, 10000);
	}

	/** 新闻中心 (three sub-menus): tab row with counts, first page, a tab reloads, a doc row and 新建 open pages. */
	@Test
	public void menuListShowsTabsAndOpensDocumentsAndCreatePage() {
		ListTabActivity l = open("新闻中心");
		ListView list = l.findViewById(R.id.ekp_list);
		assertEquals("公司新闻01 季度经营会议召开", u.rows(list, 10).get(0));
		assertEquals(Arrays.asList("公司新闻", "行业新闻", "全部新闻(25)"), Arrays.asList(text(l, R.id.bt_group_one),
				text(l, R.id.bt_group_two), text(l, R.id.bt_group_three)));
		u.host.click(l.findViewById(R.id.bt_group_two));
		u.host.until(() -> subjects(list).indexOf("行业新闻01 行业标准修订") == 0);
		u.sent(NEWS + "industry pageno=1&rowsize=10");
		u.row(list, 2);
		DocActivity doc = u.host.waitFor(DocActivity.class, 5000);
		assertEquals("行业新闻03...", text(doc, R.id.doc_title));
		u.sent("GET /ekp/third/pda/doc.do?id=i3");
		u.host.click(doc.findViewById(R.id.doc_btnBack));
		u.host.waitFor(ListTabActivity.class, 5000);
		u.host.click(l.findViewById(R.id.function1));
		u.host.waitFor(DocActivity.class, 5000);
		u.sent("GET /ekp/third/pda/doc.do?method=add&module=news&cate=company");
	}

	/** Load-more appends the next page, ends with the toast at the last page; pulling reloads page 1. */
	@Test
	public void loadMoreStopsAtLastPageAndPullReloadsFirstPage() {
		ListTabActivity l = open("新闻中心");
		ListView list = l.findViewById(R.id.ekp_list);
		u.rows(list, 10);
		u.more(list);
		assertEquals("公司新闻15 安全生产检查", u.rows(list, 15).get(14));
		u.sent(NEWS + "company pageno=2&rowsize=10");
		int sent = u.requests().size();
		u.more(list); // page 2 was short: the last one, nothing asked
		u.toast("当前已经是最后一页");
		assertEquals(sent, u.requests().size());
		u.pull(list);
		u.rows(list, 10);
		assertEquals(NEWS + "company pageno=1&rowsize=10", u.requests().get(sent));

		// 行业新闻 fills exactly one page: page 2 is asked for and the server has none
		u.host.click(l.findViewById(R.id.bt_group_two));
		u.host.until(() -> subjects(list).indexOf("行业新闻01 行业标准修订") == 0);
		u.more(list);
		u.toast("当前已经是最后一页");
		u.sent(NEWS + "industry pageno=2&rowsize=10");
		assertEquals(10, subjects(list).size());
	}

	/** 会议安排 (five sub-menus): the scrolling category grid, 80dp a column; a category reloads the list. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void fiveSubMenusGiveCategoryGrid() {
		ListTabActivity l = open("会议安排");
		ListView list = l.findViewById(R.id.ekp_list);
		u.rows(list, 2);
		assertEquals(View.GONE, l.findViewById(R.id.countfour).getVisibility());
		GridView grid = (GridView) ((ViewGroup) l.findViewById(R.id.category_layout)).getChildAt(0);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(160, grid.getRequestedColumnWidth());
		assertEquals("本周会议(2)", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("category_title"));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		u.host.until(() -> subjects(list).equals(Arrays.asList("新员工入职培训")));
		u.sent("POST /ekp/third/pda/list.do?module=meeting&cate=training pageno=1&rowsize=10");
	}

	/** 流程管理 ("ekp", task 19): sub-menus from the server; a "list" row opens the nested list; back, a pull reloads the parent's. */
	@Test
	public void ekpItemListsAndListRowOpensNestedList() {
		ListTabActivity l = open("流程管理");
		ListView list = l.findViewById(R.id.ekp_list);
		assertEquals(Arrays.asList("请假申请 张三", "费用报销 差旅", "采购申请 笔记本电脑", "用印申请"), u.rows(list, 4));
		assertEquals("待审流程(4)", text(l, R.id.bt_group_one));
		u.host.click(l.findViewById(R.id.bt_group_two));
		assertEquals("相关公司新闻", u.rows(list, 7).get(6));
		u.row(list, 6);
		u.host.until(() -> u.host.top() != l);
		ListTabActivity nested = (ListTabActivity) u.host.top();
		assertEquals("相关公司新闻", text(nested, R.id.textView));
		assertEquals("公司新闻01 季度经营会议召开", u.rows(nested.findViewById(R.id.ekp_list), 10).get(0));
		u.host.click(nested.findViewById(R.id.btnBack));
		u.host.until(() -> u.host.top() == l);
		u.pull(list);
		u.host.pump(1000);
		assertEquals("相关公司新闻", u.rows(list, 7).get(6));
	}

	/** A relogin reply shows the server's message; OK logs out to the sign-in screen. */
	@Test
	public void reloginReplyShowsMessageAndLogsOut() {
		ListTabActivity l = open("新闻中心");
		u.rows(l.findViewById(R.id.ekp_list), 10);
		u.portal.endSessions();
		u.host.click(l.findViewById(R.id.bt_group_two));
		u.host.answer("登录已超时，请重新登录", AlertDialog.BUTTON_POSITIVE);
		u.host.waitFor(LoginActivity.class, 10000);
		assertTrue(u.requests().contains("GET /ekp/logout.jsp"));
	}
}
