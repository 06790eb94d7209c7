/*
 * Tests full-text search from the main screen's search icon and module search from the 知识搜索 tab
 * inside AgencySearch.group. Search posts are recognised by the SEARCH prefix, and searches()
 * filters the recorded requests down to them. This lets the tests count and compare search traffic
 * alone while other requests run. Paging, an empty query, the no-result dialog and results that
 * open a list are covered.
 */
package com.selnotix.ekp.android.ui;

import static com.selnotix.ekp.android.ui.ListSteps.current;
import static com.selnotix.ekp.android.ui.ListSteps.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * A recorded request reads as method, path, a space, then the form body. With its trailing
	 * space this prefix matches only pdaList posts, and the tests append the expected body to it.
	 */
	private static final String SEARCH = "POST /ekp/third/pda/pda_ftsearch/pdaFtsearch.do?method=pdaList ";

	private final ListSteps u = new ListSteps();

	@After
	public void tearDown() {
		u.host.close();
	}

	/**
	 * Signs in a new session, clicks the search icon on the main screen and waits up to 5000 ms
	 * for SearchActivity.
	 */
	private SearchActivity fromSearchIcon() {
		u.host.click(u.signIn().findViewById(R.id.searchimage));
		return u.host.waitFor(SearchActivity.class, 5000);
	}

	private List<String> searches() {
		return u.requests().stream().filter(r -> r.startsWith(SEARCH)).collect(Collectors.toList());
	}

	/**
	 * The text is set before the click because the search button reads the field when it is
	 * pressed.
	 */
	private void search(SearchActivity s, String query) {
		((EditText) s.findViewById(R.id.search_editText)).setText(query);
		u.host.click(s.findViewById(R.id.search_button));
	}

	/** Full-text search from the main screen: an empty query does nothing; load-more goes by nextPageStart. */
	@Test
	public void fullTextSearchPagesByNextPageStart() {
		SearchActivity s = fromSearchIcon();
		assertEquals("搜索", text(s, R.id.textView));
		// A query of one space sends nothing. After pump(500) no search post has been recorded.
		search(s, " ");
		u.host.pump(500);
		assertEquals(0, searches().size());
		search(s, "新闻");
		ListView list = s.findViewById(R.id.ekp_list_search);
		assertEquals("公司新闻01 季度经营会议召开", u.rows(list, 20).get(0));
		// 新闻 is sent URL-encoded as UTF-8. The first page posts searchKey and an empty
		// searchModel, while load-more posts different field names: pageno, rowsize, start,
		// keyword and modelName.
		assertEquals(SEARCH + "searchKey=%E6%96%B0%E9%97%BB&searchModel=", searches().get(0));
		u.more(list);
		assertEquals("相关公司新闻", u.rows(list, 26).get(25));
		// start=20 and pageno=2 follow from a first page of rowsize 20.
		assertEquals(SEARCH + "pageno=2&rowsize=20&start=20&keyword=%E6%96%B0%E9%97%BB&modelName=", searches().get(1));
		u.more(list);
		// A third load-more shows the last-page toast instead of posting, so the count of search
		// posts stays at two.
		u.toast("当前已经是最后一页");
		assertEquals(2, searches().size());
	}

	/** 知识搜索 in 待办中心 searches its module only; a result opens its document in the group, and back returns. */
	@Test
	public void moduleSearchKeepsToItsModule() {
		u.agencyTab("知识搜索");
		u.host.until(() -> current(AgencySearch.group) instanceof SearchActivity);
		SearchActivity s = (SearchActivity) current(AgencySearch.group);
		assertEquals("模块搜索", text(s, R.id.textView));
		search(s, "规范");
		ListView list = s.findViewById(R.id.ekp_list_search);
		assertEquals(Arrays.asList("招聘流程规范", "开发规范", "接口设计规范", "数据库设计规范", "测试管理规范"), u.rows(list, 5));
		// Here searchModel is kms, whereas the search from the main screen sent it empty.
		u.sent(SEARCH + "searchKey=%E8%A7%84%E8%8C%83&searchModel=kms");
		u.row(list, 0);
		u.host.until(() -> current(AgencySearch.group) instanceof DocActivity);
		u.sent("GET /ekp/third/pda/doc.do?id=kd3");
		u.host.click(current(AgencySearch.group).findViewById(R.id.doc_btnBack));
		assertEquals(1, AgencySearch.group.searchhistory.size());
	}

	/** No result shows its message; a "list" result opens that list. */
	@Test
	public void noResultShowsMessageAndListResultOpensList() {
		SearchActivity s = fromSearchIcon();
		search(s, "没有这个");
		// answer() presses OK on the dialog with this message. The same SearchActivity then takes
		// the next query.
		u.host.answer("搜索不到相关信息", AlertDialog.BUTTON_POSITIVE);
		search(s, "相关");
		ListView list = s.findViewById(R.id.ekp_list_search);
		assertEquals("相关公司新闻", u.rows(list, 1).get(0));
		u.row(list, 0);
		ListTabActivity l = u.host.waitFor(ListTabActivity.class, 5000);
		assertEquals("公司新闻01 季度经营会议召开", u.rows(l.findViewById(R.id.ekp_list), 10).get(0));
	}
}
