// Stand-in for the portal server (门户服务器替身), used here for running and testing the app.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 门户服务器的替身(stand-in)：本应用运行和测试时使用的小服务器，不是任何真实产品。
 * JDK com.sun.net.httpserver，只听127.0.0.1，上下文路径/ekp；内容全部来自一个数据文件
 * (工作目录下stubs/portal/data.json，系统属性portal.data可改；图片等文件在它旁边的files/)，
 * 每个回答都由数据和请求算出。另开一个推送端口给推送客户端替身：收到"用户名 apikey"一行，
 * 用户名格式对、apikey对时回答OK。
 *
 * 命令行：java portal.PortalServer [端口]（0或不给=任意空闲端口）；测试中：PortalServer.start(0)。
 */
public class PortalServer {

	static final String CTX = "/ekp";

	/** 应用加密密码用的密钥(取前8个字节，DES/ECB/PKCS5Padding，Base64)，登录时据此还原密码 */
	static final String DES_KEY = "DES_KEY_PLACEHOLDER";

	/** 推送客户端替身生成的设备用户名格式 */
	static final String PUSH_USER_FORMAT = "[0-9a-f]{32}";

	private final JSONObject data;
	private final JSONObject design;
	private final File filesDir;
	private final List<JSONObject> docs = new CopyOnWriteArrayList<JSONObject>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final List<Map<String, String>> messagePosts = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<String> pushUsers = new CopyOnWriteArrayList<String>();
	private final AtomicInteger newDocs = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();
	private final ExecutorService pool;
	private final HttpServer http;
	private final ServerSocket push;

	private static class Session {
		final JSONObject user;
		final long timeoutMillis;
		volatile long last = System.currentTimeMillis();

		Session(JSONObject user) {
			this.user = user;
			this.timeoutMillis = Long.parseLong(user.optString("timeout")) * 60000L;
		}
	}

	/** 启动服务器：HTTP端口port(0=任意空闲端口)，推送端口总是任意空闲端口 */
	public static PortalServer start(int port) throws Exception {
		return new PortalServer(port);
	}

	private PortalServer(int port) throws Exception {
		File file = new File(System.getProperty("portal.data", "stubs/portal/data.json"));
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), UTF_8));
		design = data.getJSONObject("design");
		filesDir = new File(file.getAbsoluteFile().getParentFile(), "files");
		JSONArray all = data.getJSONArray("docs");
		for (int i = 0; i < all.length(); i++) {
			docs.add(all.getJSONObject(i));
		}
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "portal");
			t.setDaemon(true);
			return t;
		});
		InetAddress local = InetAddress.getByName("127.0.0.1");
		push = new ServerSocket(0, 50, local);
		Thread acceptor = new Thread(this::acceptPush, "portal-push");
		acceptor.setDaemon(true);
		acceptor.start();
		http = HttpServer.create(new InetSocketAddress(local, port), 0);
		http.createContext(CTX, this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + CTX;
	}

	public int getPushPort() {
		return push.getLocalPort();
	}

	/** 收到的请求，每个一行："METHOD /ekp/路径?查询"，POST时再加一个空格和原样的表单内容 */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** 发到requestMsgUrl的推送消息状态：deviceToken、msgStatus */
	public List<Map<String, String>> getMessagePosts() {
		return new ArrayList<Map<String, String>>(messagePosts);
	}

	/** 在推送端口登录成功的设备用户名 */
	public List<String> getPushUsers() {
		return new ArrayList<String>(pushUsers);
	}

	/** 让所有会话失效(如同超时)，之后的数据请求都要求重新登录 */
	public void endSessions() {
		sessions.clear();
	}

	public static void main(String[] args) throws Exception {
		PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Portal stand-in: " + server.getBaseUrl());
		System.out.println("Push port: " + server.getPushPort());
		JSONArray users = server.data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			System.out.println("  user " + u.optString("loginName") + " / " + u.optString("password")
					+ "  (" + u.optString("name") + ", timeout " + u.optString("timeout") + " min)");
		}
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String body = "POST".equals(ex.getRequestMethod())
					? new String(ex.getRequestBody().readAllBytes(), UTF_8) : "";
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
			String query = ex.getRequestURI().getRawQuery();
			String rel = ex.getRequestURI().getRawPath().substring(CTX.length()) + (query == null ? "" : "?" + query);
			JSONObject aliases = data.optJSONObject("aliases");
			if (aliases != null) {
				rel = aliases.optString(rel, rel);
			}
			Map<String, List<String>> p = new HashMap<String, List<String>>();
			int q = rel.indexOf('?');
			if (q >= 0) {
				parseForm(rel.substring(q + 1), p);
			}
			parseForm(body, p);
			route(ex, rel, q >= 0 ? rel.substring(0, q) : rel, p);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private void route(HttpExchange ex, String rel, String path, Map<String, List<String>> p) throws Exception {
		JSONObject cfg = data.getJSONObject("pdacfg");
		JSONObject update = data.getJSONObject("update");
		// 不需要会话的请求
		if (path.equals("/third/pda/resource/html/pdacfg.html")) {
			json(ex, cfg);
		} else if (rel.equals(cfg.optString("versionUrl"))) {
			json(ex, obj("version", design.optString("version")));
		} else if (rel.equals(cfg.optString("cfgUrl"))) {
			JSONObject d = new JSONObject(design.toString());
			if ("auto".equals(d.optString("port"))) {
				d.put("port", String.valueOf(getPushPort()));
			}
			json(ex, d);
		} else if (is(rel, "configVersionUrl")) {
			json(ex, data.getJSONObject("configVersion"));
		} else if (is(rel, "iconDetailUrl")) {
			json(ex, data.getJSONObject("icons"));
		} else if (is(rel, "login_url")) {
			login(ex, p, false);
		} else if (is(rel, "login_cookieUrl")) {
			login(ex, p, true);
		} else if (is(rel, "logout_url")) {
			String sid = sessionId(ex);
			if (sid != null) {
				sessions.remove(sid);
			}
			json(ex, obj("success", "true"));
		} else if (path.startsWith("/files/")) {
			file(ex, path.substring("/files/".length()), false);
		} else if (path.equals("/update/ekpdroid.xml")) {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update><version>" + esc(update.optString("version"))
					+ "</version><appname>" + esc(update.optString("appname")) + "</appname><url>"
					+ esc(base(ex) + "/update/" + update.optString("appname")) + "</url><description>"
					+ esc(update.optString("description")) + "</description></update>\n";
			send(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(UTF_8));
		} else if (path.equals("/update/" + update.optString("appname"))) {
			file(ex, update.optString("appname"), false);
		} else {
			JSONObject user = sessionUser(ex);
			if (user == null) {
				// 键的顺序要紧：应用从异常文本中取第一个值当提示(MainService任务16/19)
				json(ex, obj("message", text("sessionExpired"), "errorPage", "true", "relogin", "true"));
			} else {
				sessionData(ex, rel, path, p, user);
			}
		}
	}

	/** 需要会话的请求 */
	private void sessionData(HttpExchange ex, String rel, String path, Map<String, List<String>> p, JSONObject user)
			throws Exception {
		int rows = num(design.optString("list_rowsize"), 10);
		if (is(rel, "menuDetailUrl")) {
			json(ex, obj("menuVersion", data.getJSONObject("configVersion").optString("menuVersion"),
					"menus", data.getJSONArray("menus")));
		} else if (is(rel, "firsttSearchUrl")) {
			String keyword = first(param(p, design.optString("keywordField")), param(p, "keyword"));
			String module = first(param(p, design.optString("modelNameField")), param(p, "modelName"));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject d : docs) {
				if ((module.isEmpty() || module.equals(d.optString("module")))
						&& (d.optString("subject").contains(keyword) || d.optString("summary").contains(keyword))) {
					items.add(item(d));
				}
			}
			JSONObject found = page(items, p, data.optInt("searchRowsize", rows));
			if (items.isEmpty()) {
				found.remove("docs"); // 搜索不到时没有docs，应用据此提示"搜索不到相关信息"
			}
			json(ex, found);
		} else if (is(rel, "requestMsgUrl")) {
			Map<String, String> post = new LinkedHashMap<String, String>();
			post.put("deviceToken", param(p, "deviceToken"));
			post.put("msgStatus", param(p, "msgStatus"));
			messagePosts.add(post);
			if (pushUsers.contains(post.get("deviceToken"))) {
				json(ex, obj("errorPage", "false", "dataUrl", data.getJSONObject("push").optString("dataUrl")));
			} else {
				json(ex, obj("message", text("unknownDevice"), "errorPage", "true"));
			}
		} else if (path.equals("/third/pda/menu.do")) {
			JSONArray tabs = data.getJSONObject("tabs").optJSONArray(param(p, "id"));
			if (tabs == null) {
				notFound(ex);
			} else {
				json(ex, tabs);
			}
		} else if (path.equals("/third/pda/list.do")) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject d : select(p, user)) {
				items.add(item(d));
			}
			json(ex, page(items, p, rows));
		} else if (path.equals("/third/pda/count.do")) {
			json(ex, obj("count", String.valueOf(select(p, user).size())));
		} else if (path.equals("/third/pda/cate.do")) {
			json(ex, page(categoryItems(p), p, rows));
		} else if (path.equals("/third/pda/filter.do")) {
			filter(ex, p, rows);
		} else if (path.equals("/third/pda/doc.do")) {
			document(ex, p);
		} else if (path.equals("/third/pda/att.do")) {
			JSONObject d = doc(param(p, "id"));
			if (d == null || d.optString("attachment").isEmpty()) {
				notFound(ex);
			} else {
				file(ex, d.optString("attachment"), true);
			}
		} else {
			notFound(ex);
		}
	}

	private void login(HttpExchange ex, Map<String, List<String>> p, boolean cookieStep) throws Exception {
		JSONObject user = null;
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).optString("loginName").equals(param(p, design.optString("login_nameField")))) {
				user = users.getJSONObject(i);
			}
		}
		String password = decodePassword(param(p, design.optString("login_passwordField")));
		if (user == null || !user.optString("password").equals(password)) {
			json(ex, obj("success", "false", "message", text("badLogin")));
		} else if (!cookieStep && !design.optString("login_cookieUrl").isEmpty()) {
			json(ex, obj("redirect", "true")); // 第二步到login_cookieUrl，带redirectto
		} else if (cookieStep && !design.optString("login_redirectto").equals(param(p, "redirectto"))) {
			json(ex, obj("success", "false", "message", text("badRedirect")));
		} else {
			byte[] id = new byte[16];
			random.nextBytes(id);
			StringBuilder sid = new StringBuilder();
			for (byte b : id) {
				sid.append(String.format("%02X", b));
			}
			sessions.put(sid.toString(), new Session(user));
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=" + CTX);
			json(ex, obj("success", "true", "username", user.optString("name"), "timeout", user.optString("timeout")));
		}
	}

	/** 还原应用DES加密后的密码，不能还原时为null */
	static String decodePassword(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(DES_KEY.getBytes(UTF_8), 8), "DES"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private String sessionId(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String cookie : header.split(";")) {
					String[] kv = cookie.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	/** 会话的用户；没有会话或已超时(用户的timeout分钟内没有请求)时为null */
	private JSONObject sessionUser(HttpExchange ex) {
		String sid = sessionId(ex);
		Session s = sid == null ? null : sessions.get(sid);
		if (s == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (now - s.last > s.timeoutMillis) {
			sessions.remove(sid);
			return null;
		}
		s.last = now;
		return s.user;
	}

	/** list.do与count.do的文档：module、cate相等，todo=1时只要当前用户的待办 */
	private List<JSONObject> select(Map<String, List<String>> p, JSONObject user) {
		String module = param(p, "module");
		String cate = param(p, "cate");
		boolean todo = "1".equals(param(p, "todo"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject d : docs) {
			if ((module.isEmpty() || module.equals(d.optString("module")))
					&& (cate.isEmpty() || cate.equals(d.optString("cate")))
					&& (!todo || has(d.optJSONArray("todo"), user.optString("loginName")))) {
				out.add(d);
			}
		}
		return out;
	}

	/** cate.do：parent下的子分类(type cate，带分类的按钮)，然后是parent分类中的文档 */
	private List<JSONObject> categoryItems(Map<String, List<String>> p) throws Exception {
		String module = param(p, "module");
		String parent = param(p, "parent");
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray cates = data.getJSONArray("cates");
		for (int i = 0; i < cates.length(); i++) {
			JSONObject c = cates.getJSONObject(i);
			if (module.equals(c.optString("module")) && parent.equals(c.optString("parent"))) {
				JSONObject it = obj("subject", c.optString("name"), "summary", c.optString("summary"),
						"url", "/third/pda/cate.do?module=" + enc(module) + "&parent=" + enc(c.optString("id")),
						"type", "cate");
				if (c.optJSONArray("buttons") != null) {
					it.put("buttons", c.getJSONArray("buttons"));
				}
				items.add(it);
			}
		}
		for (JSONObject d : docs) {
			if (!parent.isEmpty() && module.equals(d.optString("module")) && parent.equals(d.optString("cate"))) {
				items.add(item(d));
			}
		}
		return items;
	}

	/** GET：模块的筛选条件和结果按钮；POST method=result：每个选择(filterField的JSON值)都符合的文档 */
	private void filter(HttpExchange ex, Map<String, List<String>> p, int rows) throws Exception {
		String module = param(p, "module");
		JSONObject f = data.getJSONObject("filters").optJSONObject(module);
		if (f == null) {
			notFound(ex);
		} else if ("result".equals(param(p, "method"))) {
			List<String> choices = p.get(f.optString("filterField"));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject d : docs) {
				boolean match = module.equals(d.optString("module"));
				JSONObject fields = d.optJSONObject("fields");
				for (int i = 0; match && choices != null && i < choices.size(); i++) {
					JSONObject c = new JSONObject(choices.get(i));
					match = fields != null && c.optString("selectVal").equals(fields.optString(c.optString("settingId")));
				}
				if (match) { // FilterResultActvity opens a row with no type as a document
					JSONObject it = item(d);
					if (!d.has("type")) {
						it.remove("type");
					}
					items.add(it);
				}
			}
			json(ex, page(items, p, rows));
		} else {
			JSONObject button = obj("name", "筛选", "type", "list",
					"url", "/third/pda/filter.do?method=result&module=" + enc(module),
					"dataField", obj("filterField", f.optString("filterField")));
			json(ex, obj("filters", f.getJSONArray("filters"), "buttons", new JSONArray().put(button)));
		}
	}

	/** doc.do：id=文档页面；method=add新建表单(createUrl)；method=save保存表单并显示新文档 */
	private void document(HttpExchange ex, Map<String, List<String>> p) throws Exception {
		String method = param(p, "method");
		String module = param(p, "module");
		String cate = param(p, "cate");
		if ("add".equals(method)) {
			String title = "新建" + data.getJSONObject("modules").optString(module, module);
			html(ex, title, "<h3>" + esc(title) + "</h3><form method=\"post\" action=\"" + CTX
					+ "/third/pda/doc.do?method=save&amp;module=" + enc(module) + "&amp;cate=" + enc(cate) + "\">"
					+ "<p>标题<br><input name=\"subject\"></p><p>摘要<br><textarea name=\"summary\"></textarea></p>"
					+ "<p><button type=\"submit\">提交</button></p></form>");
		} else if ("save".equals(method)) {
			JSONObject d = obj("id", "new" + newDocs.incrementAndGet(), "module", module, "cate", cate,
					"subject", param(p, "subject"), "summary", param(p, "summary"), "body", param(p, "summary"));
			docs.add(0, d);
			docPage(ex, d);
		} else {
			JSONObject d = doc(param(p, "id"));
			if (d == null) {
				notFound(ex);
			} else {
				docPage(ex, d);
			}
		}
	}

	private void docPage(HttpExchange ex, JSONObject d) throws IOException {
		StringBuilder b = new StringBuilder("<h3>" + esc(d.optString("subject")) + "</h3><p><i>"
				+ esc(d.optString("summary")) + "</i></p>");
		for (String line : d.optString("body").split("\n")) {
			b.append("<p>").append(esc(line)).append("</p>");
		}
		if (!d.optString("attachment").isEmpty()) {
			b.append("<p>附件：<a href=\"").append(CTX).append("/third/pda/att.do?id=").append(enc(d.optString("id")))
					.append("\">").append(esc(d.optString("attachment"))).append("</a></p>");
		}
		html(ex, d.optString("subject"), b.toString());
	}

	private JSONObject doc(String id) {
		for (JSONObject d : docs) {
			if (d.optString("id").equals(id)) {
				return d;
			}
		}
		return null;
	}

	/** 列表中的一项：文档默认type doc、url为doc.do?id=，数据中可写别的type和url(如type list) */
	private static JSONObject item(JSONObject d) throws Exception {
		return obj("subject", d.optString("subject"), "summary", d.optString("summary"),
				"url", d.optString("url", "/third/pda/doc.do?id=" + enc(d.optString("id"))),
				"type", d.optString("type", "doc"));
	}

	/** 分页：行数字段(默认defRows)，起始字段不空时从它开始，否则按页码字段；还有后面的项时给nextPageStart */
	private JSONObject page(List<JSONObject> items, Map<String, List<String>> p, int defRows) throws Exception {
		int rows = Math.max(1, num(param(p, design.optString("list_rowsizeField")), defRows));
		String start = param(p, design.optString("list_startField"));
		int from = Math.max(0, start.isEmpty()
				? (num(param(p, design.optString("list_pagenoField")), 1) - 1) * rows : num(start, 0));
		int to = Math.min(items.size(), from + rows);
		JSONArray list = new JSONArray();
		for (int i = from; i < to; i++) {
			list.put(items.get(i));
		}
		JSONObject o = obj("pageCount", String.valueOf((items.size() + rows - 1) / rows), "docs", list);
		if (to < items.size()) {
			o.put("nextPageStart", String.valueOf(to));
		}
		return o;
	}

	// ---------------------------------------------------------------- push port

	private void acceptPush() {
		while (!push.isClosed()) {
			try {
				Socket s = push.accept();
				pool.execute(() -> answerPush(s));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void answerPush(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(10000);
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine();
			String[] parts = line == null ? new String[0] : line.split(" ", 2);
			boolean ok = parts.length == 2 && parts[0].matches(PUSH_USER_FORMAT)
					&& parts[1].equals(design.optString("apikey"));
			if (ok) {
				pushUsers.add(parts[0]);
			}
			OutputStream out = socket.getOutputStream();
			out.write((ok ? "OK\n" : "ERROR\n").getBytes(UTF_8));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- helpers

	private static boolean has(JSONArray a, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (value.equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private boolean is(String rel, String designKey) {
		String url = design.optString(designKey);
		return !url.isEmpty() && rel.equals(url);
	}

	private String text(String key) {
		return data.optJSONObject("texts").optString(key);
	}

	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? getBaseUrl() : "http://" + host + CTX;
	}

	private static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static String param(Map<String, List<String>> p, String name) {
		List<String> v = p.get(name);
		return v == null ? "" : v.get(0);
	}

	private static String first(String a, String b) {
		return a.isEmpty() ? b : a;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void parseForm(String s, Map<String, List<String>> p) {
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
				String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8);
				p.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
			}
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** JSON回答；数据中的"{base}"换成本服务器的地址(如app的downLoadUrl) */
	private void json(HttpExchange ex, Object json) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", json.toString().replace("{base}", base(ex)).getBytes(UTF_8));
	}

	private static void html(HttpExchange ex, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>";
		send(ex, 200, "text/html;charset=UTF-8", page.getBytes(UTF_8));
	}

	/** files/中的文件；attachment为true时作为附件下载 */
	private void file(HttpExchange ex, String name, boolean attachment) throws IOException {
		String[] names = filesDir.list();
		if (names == null || !Arrays.asList(names).contains(name)) {
			notFound(ex);
			return;
		}
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".txt") ? "text/plain;charset=UTF-8" : "application/octet-stream";
		if (attachment) {
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		}
		send(ex, 200, type, Files.readAllBytes(new File(filesDir, name).toPath()));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
