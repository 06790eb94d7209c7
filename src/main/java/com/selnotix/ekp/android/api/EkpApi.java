/*
 * Wraps the app's calls to the EKP server behind one shared object. Each fetch method takes an
 * absolute URL, or the stored base URL plus a relative path, sends it through the static
 * HttpClient and turns the JSON reply into a model bean. Setup runs in order: config info yields
 * the version and design URLs, and the design info held in MainService.sDesignInfo then supplies
 * the login fields and the menu, icon and config-version URLs. Login flags, messages and data URLs
 * are written into EkpApplication's static fields or its shared preferences. Attachments are
 * streamed to a writable storage folder after a canonical path check.
 */
package com.selnotix.ekp.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.selnotix.ekp.android.api.http.HttpAuthException;
import com.selnotix.ekp.android.api.http.HttpClient;
import com.selnotix.ekp.android.api.http.HttpException;
import com.selnotix.ekp.android.api.http.Response;
import com.selnotix.ekp.android.api.http.ResponseException;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.model.ConfigInfo;
import com.selnotix.ekp.android.model.ConfigVersion;
import com.selnotix.ekp.android.model.Count;
import com.selnotix.ekp.android.model.DesignInfo;
import com.selnotix.ekp.android.model.DesignVersion;
import com.selnotix.ekp.android.model.DocInfo;
import com.selnotix.ekp.android.model.FiterInfo;
import com.selnotix.ekp.android.model.IconInfo;
import com.selnotix.ekp.android.model.ListParam;
import com.selnotix.ekp.android.model.MenuInfo;
import com.selnotix.ekp.android.model.OptionsItem;
import com.selnotix.ekp.android.model.SubMenuItem;
import com.selnotix.ekp.android.model.User;
import com.selnotix.ekp.android.ui.FilterActivity;
import com.selnotix.ekp.android.util.NetUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EkpApi
 * 
 * 该类对外公开方法，实现从EKP服务器获取数据并解析为JavaBean对象 约定：每个方法的实现至少包含以下两步
 * 1.根据功能，先用HttpClient从服务器获取到网络数据:HttpResponse对象或者JSONObject对象或者JSONArray对象
 * 2.解析返回的数据成为JavaBean
 * 
 */
public class EkpApi {

    /**
     * Created lazily by getInstance and returned on every later call.
     */
    public static EkpApi sAccessor; // EkpApi的唯一对象

    /**
     * Filled from shared preferences the first time getUser runs; after that the cached values are
     * returned without rereading preferences.
     */
    private static User sUser; // 用户的对象

    /**
     * Shared by every method, including static ones such as getToDoCount; it stays null until the
     * first EkpApi is constructed, so getInstance must run before any request is made.
     */
    protected static HttpClient sHttp = null; // 底层使用的HTTP传输

    /**
     * 获得Api实例
     * 
     * @param context
     *            Application的Context对象
     * @return EkpApi对象的单件
     */
    public static EkpApi getInstance(Context context) {
        // Only the first call builds the instance; the context passed on later calls is ignored.
        if (sAccessor == null) {
            sAccessor = new EkpApi(context);
        }
        return sAccessor;
    }

    /**
     * Constructor Function 初始化HTTP传输
     */
    private EkpApi(Context ctx) {
        // Assigning the static field here is what makes sHttp usable by the static request
        // methods.
        sHttp = new HttpClient();

    }

    /** 获取登陆用户的用户名、密码 */
    public static User getUser() {
        // Missing preference keys leave the fields null, which isValidCredentials then treats as
        // not logged in.
        if (sUser == null) {
            sUser = new User();
            sUser.setLoginName(EkpApplication.sPref.getString(
                    "username", null));
            sUser.setPassword(EkpApplication.sPref.getString(
                    "password", null));
            sUser.setUsername(EkpApplication.sPref.getString(
                    "current_user_screenname", null));
        }
        return sUser;
    }

    /**
     * 检索配置信息 <br />
     * Get pdacfg info
     * 
     * @return JavaBean: ConfigInfo
     */
    public ConfigInfo getConfigInfo() {
        ConfigInfo cf;
        try {
            // Any failure, HTTP or parsing, gives an empty ConfigInfo instead of an exception, so
            // callers always receive an object.
            JSONObject json = sHttp.get(EkpApplication.sPdacfgUrl)
                    .asJSONObject();
            cf = new ConfigInfo(json);
        } catch (HttpException e) {
            cf = new ConfigInfo();
        } catch (Exception e) {
            cf = new ConfigInfo();
        }
        return cf;
    }

    /**
     * 获取设计配置器版本信息 <br />
     * Get DesignVersion Info in EKP
     * 
     * @return JavaBean: DesignVersion
     */
    public DesignVersion getDesignVersion(ConfigInfo cfg) {
        DesignVersion vf;
        try {
            JSONObject json;
            String versionurl = cfg.getVersionUrl();
            // A URL without an http: or https: prefix is taken as relative and appended to the
            // base URL, so a path such as "/a.json" is joined to the stored base with no separator
            // added.
            if (!(versionurl.startsWith("http:") || versionurl
                    .startsWith("https:"))) {
                json = sHttp.get(getBaseURL() + cfg.getVersionUrl())
                        .asJSONObject();
            } else {
                json = sHttp.get(versionurl).asJSONObject();

            }
            System.out.println("json" + json);
            vf = new DesignVersion(json);

        } catch (HttpException e) {
            vf = new DesignVersion();
        }
        return vf;
    }

    /**
     * 获取设计配置器信息 <br />
     * Get DesignInfo Info in EKP
     * 
     * @return JavaBean: DesignInfo
     */
    public DesignInfo getDesignInfo(ConfigInfo cfg) {

        String cfgurl = cfg.getCfgUrl();
        DesignInfo df;

        try {
            JSONObject json;
            // Same relative-or-absolute rule as getDesignVersion; an HTTP failure gives an empty
            // DesignInfo.
            if (!(cfgurl.startsWith("http:") || cfgurl.startsWith("https:"))) {
                json = sHttp.get(getBaseURL() + cfg.getCfgUrl()).asJSONObject();

            } else {
                json = sHttp.get(cfgurl).asJSONObject();
            }
            df = new DesignInfo(json);
        } catch (HttpException e) {
            df = new DesignInfo();
        }
        return df;
    }

    /**
     * 获取设计文件版本信息 <br />
     * Get Config Version Info
     * 
     * @return JavaBean: ConfigVersion
     */
    public ConfigVersion getConfigVersion() {
        ConfigVersion cf;
        try {
            JSONObject json;
            // The URL comes from the design info stored earlier in MainService, so this must run
            // after that has been loaded.
            String url = MainService.sDesignInfo.getConfigVersionUrl();
            if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                json = sHttp.get(
                        getBaseURL()
                                + MainService.sDesignInfo
                                        .getConfigVersionUrl()).asJSONObject();
            } else {
                json = sHttp.get(url).asJSONObject();

            }

            cf = new ConfigVersion(json);
            return cf;

        } catch (HttpException e) {
        } catch (Exception e) {
        }
        // 获取失败时返回默认的icon版本和menu版本
        cf = new ConfigVersion();
        // On any failure the bean gets fixed icon and menu version strings, so later version
        // checks still have a value to compare.
        cf.setIconVersion("20111111195655518");
        cf.setMenuVersion("20120610094314306");
        return cf;
    }

    /**
     * 获取菜单详细信息 <br />
     * Get Menu Detail Info
     * 
     * @return JavaBean: MenuInfo
     */
    public MenuInfo getMenuInfo() {
        MenuInfo mf;
        try {
            // NetUtil.getEkpUrl builds the full address from the relative menu-detail URL in the
            // design info; only HTTP failures become an empty MenuInfo.
            JSONObject json = sHttp.get(
                    NetUtil.getEkpUrl(MainService.sDesignInfo
                            .getMenuDetailUrl())).asJSONObject();
            mf = new MenuInfo(json);
        } catch (HttpException e) {
            mf = new MenuInfo();
        }
        return mf;
    }

    /**
     * Fetches a count JSON and returns its count as a string. It defaults to "0" for an empty URL,
     * an HTTP failure or an errorPage reply. On an errorPage reply it leaves the count alone and
     * instead records whether a new login was requested and stores the reply message in
     * EkpApplication.mainreflesh. Static, but it still needs sHttp to exist.
     */
    public static String getToDoCount(String Url) {

        String counts = "0";

        if (TextUtils.isEmpty(Url)) {
            return counts;
        }
        try {
            JSONObject json;
            if (!(Url.startsWith("http:") || Url.startsWith("https:"))) {
                json = sHttp.get(getBaseURL() + Url).asJSONObject();

            } else {
                json = sHttp.get(Url).asJSONObject();
            }
            if (!json.isNull("errorPage")) {

                String relogin = null;
                if (!json.isNull("relogin")) {
                    try {
                        relogin = json.getString("relogin");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
                // Only the exact string "true" sets relogin to "yes"; a missing key or any other
                // value sets "no".
                if ("true".equals(relogin)) {
                    EkpApplication.relogin = "yes";
                } else {
                    EkpApplication.relogin = "no";
                }
                Count count = new Count(json);
                EkpApplication.mainreflesh = count.getMessage();
            } else {
                Count count = new Count(json);
                counts = count.getCount();
            }

        } catch (HttpException e) {

        }

        return counts;
    }

    /**
     * Sends a GET to the logout URL and ignores the reply; a relative URL is prefixed with
     * EkpApplication.sBaseURL. The result is the URL when it was already absolute and null when it
     * was relative. Errors are printed, not thrown.
     */
    public String getLogout(String url) {
        String strresult = null;
        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            url = EkpApplication.sBaseURL + url;
        } else {
            strresult = url;
        }

        try {

            sHttp.get(url);

        } catch (ResponseException e) {

            e.printStackTrace();
        } catch (HttpException e) {

            e.printStackTrace();
        }

        return strresult;

    }

    /**
     * 检查地址返回的数据是否包含versionUrl和cfgUrl
     * 
     * @return 包含时返回"success"，否则返回"error"，请求失败时返回null
     */
    public String getDetailUrl(String url) {
        String strresult = null;
        try {
            Response res;
            res = sHttp.get(url);

            JSONObject json = res.asJSONObject();

            // isNull is true for a missing key and for a JSON null alike, so both keys must hold
            // real values for "success".
            if ((!json.isNull("versionUrl")) && (!json.isNull("cfgUrl"))) {

                strresult = "success";

            }

            else {

                strresult = "error";

            }

        } catch (ResponseException e) {

            e.printStackTrace();
        } catch (HttpException e) {

            e.printStackTrace();
        }

        return strresult;

    }

    /**
     * 判断文档的状态是否List或者login
     */

    public String getDocDetailUrl(String url) throws JSONException {
        String strresult = null;
        try {
            Response res;
            res = sHttp.get(url);

            JSONObject json = res.asJSONObject();

            // Only when both errorPage and message are present does doclogin become "yes" and the
            // message get returned. Otherwise, and on HTTP failure, the result is null. A
            // JSONException from reading message propagates to the caller.
            if ((!json.isNull("errorPage")) && (!json.isNull("message"))) {
                EkpApplication.doclogin = "yes";

                String message = json.getString("message");
                strresult = message;
            } else {
                strresult = null;
            }

        } catch (ResponseException e) {

            e.printStackTrace();
        } catch (HttpException e) {

            e.printStackTrace();
        }

        return strresult;

    }

    /**
     * 获取筛选信息
     */
    public FiterInfo getFiterInfo(String Url) {
        // The URL is used as given, with no base-URL prefix, unlike most fetch methods here; on
        // failure an empty FiterInfo is returned.
        try {
            JSONObject json;
            json = sHttp.get(Url).asJSONObject();
            return new FiterInfo(json);

        } catch (ResponseException e) {

            e.printStackTrace();
        } catch (HttpException e) {

            e.printStackTrace();
        }

        return new FiterInfo();
    }

    /**
     * 判断推送的文档是否存在
     * 
     * msgStatus json 参数
     * 
     * @throws HttpException
     */

    public String getMessageDetailUrl(String deviceToken, String msgStatus)
            throws HttpException {
        String result = null;
        // The endpoint is read from preferences on each call; an absent key gives an empty string,
        // which counts as relative and so becomes the base URL alone.
        String url = EkpApplication.sPref.getString("requestMsgUrl",
                "");

        BasicNameValuePair deviceTokenParam = new BasicNameValuePair("deviceToken", deviceToken);
        BasicNameValuePair msgStatusParam = new BasicNameValuePair("msgStatus", msgStatus);

        ArrayList<BasicNameValuePair> params = createParams(deviceTokenParam, msgStatusParam);
        JSONObject resultjson;

        // Both branches POST the same two parameters, and only the relative case adds the base
        // URL; HttpException from the request is thrown to the caller, not caught.
        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            url = getBaseURL() + url;
            resultjson = sHttp.httpRequest(url, params, false, "POST")
                    .asJSONObject();
        } else {
            resultjson = sHttp.httpRequest(url, params, false, "POST")
                    .asJSONObject();
        }
        try {

            // The errorPage value becomes the return value, so null means the reply had no
            // errorPage entry.
            if (!resultjson.isNull("errorPage")) {
                result = resultjson.getString("errorPage");
            }

            // A dataUrl in the reply is saved under the preference key "dataurl"; commit writes it
            // before returning.
            if (!resultjson.isNull("dataUrl")) {

                String dataurl = resultjson.getString("dataUrl");

                SharedPreferences.Editor pref = EkpApplication.sPref.edit();
                pref.putString("dataurl", dataurl);
                pref.commit();
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return result;

    }

    /**
     * 获取图标配置详细信息 <br />
     * Get Icon Detail Info
     * 
     * @return JavaBean: IconInfo
     */
    public IconInfo getIconInfo() {
        IconInfo icf;
        try {
            // Built like getMenuInfo, from the relative icon-detail URL in the design info; only
            // HTTP failures become an empty IconInfo.
            JSONObject json = sHttp.get(
                    NetUtil.getEkpUrl(MainService.sDesignInfo
                            .getIconDetailUrl())).asJSONObject();
            icf = new IconInfo(json);
        } catch (HttpException e) {
            icf = new IconInfo();
        }
        return icf;
    }

    /**
     * 获取文档信息 <br />
     * Get DocInfo Info
     * 
     * @return JavaBean: DocInfo
     * @throws HttpException
     */
    public DocInfo getDocInfo(ListParam lp) throws HttpException {
        // pageno and rowsize are always sent; start, keyword and modelName are added together only
        // when lp.start is set. A search-style list therefore posts five parameters and a plain
        // list posts two.
        BasicNameValuePair startParam = null, keywordParam = null, modelNameParam = null;
        BasicNameValuePair pagenoParam = new BasicNameValuePair("pageno", lp.getPagenoField());
        BasicNameValuePair rowsizeParam = new BasicNameValuePair("rowsize", lp.getRowsizeField());
        if (lp.start != null) {
            startParam = new BasicNameValuePair("start", lp.start);
            keywordParam = new BasicNameValuePair("keyword", lp.keyword);
            modelNameParam = new BasicNameValuePair("modelName",
                    lp.modelName);
        }
        ArrayList<BasicNameValuePair> params;
        if (startParam == null) {
            params = createParams(pagenoParam, rowsizeParam);
        } else {
            params = createParams(pagenoParam, rowsizeParam, startParam, keywordParam, modelNameParam);
        }

        JSONObject json;
        // A relative document URL is appended to the base URL; HttpException from either branch
        // propagates.
        if (!(lp.getDocUrl().startsWith("http:") || lp.getDocUrl().startsWith(
                "https:"))) {
            String url = getBaseURL() + lp.getDocUrl();
            json = sHttp.httpRequest(url, params, false, "POST").asJSONObject();
        } else {
            json = sHttp.httpRequest(lp.getDocUrl(), params, false, "POST")
                    .asJSONObject();
        }
        return new DocInfo(json);
    }

    /**
     * 解析筛选条件通过url和字段
     */

    public DocInfo fileter(List<OptionsItem> op, String url, String FilterField)
            throws HttpException {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        BasicNameValuePair pa = null;
        JSONObject json;

        // The loop is bounded by FilterActivity.chosenOptions, not op, and index i is also used
        // into op and sCruuentfilterinfo, so all three lists must line up by position and be at
        // least as long as chosenOptions.
        for (int i = 0; i < FilterActivity.chosenOptions.size(); i++) {
            if (FilterActivity.chosenOptions.get(i) != null) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("selectVal", op.get(i).getValue());
                    o.put("settingId", EkpApplication.sCruuentfilterinfo.get(i)
                            .getSettingId());
                    String data = o.toString();
                    // Each chosen option adds one pair under the same FilterField name, so the
                    // name repeats once per selection. Each value is a JSON object carrying
                    // selectVal and settingId.
                    pa = new BasicNameValuePair(FilterField, data);
                    params.add(pa);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }

        // Relative filter URLs are joined to the base URL; with no options chosen the POST goes
        // out with an empty parameter list.
        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            String BaseUrl = getBaseURL();
            BaseUrl = BaseUrl + url;
            json = sHttp.httpRequest(BaseUrl, params, false, "POST")
                    .asJSONObject();

        } else {
            json = sHttp.httpRequest(url, params, false, "POST").asJSONObject();
        }

        return new DocInfo(json);
    }

    /**
     * 
     * 功能：实现搜索的数据byurl
     * 
     * @param url 搜索地址
     * @param keywordField 关键字字段
     * @param modelNameField 模块名字段
     * @param keyword 关键字字段值
     * @param modelName 模块名字段值
     * 
     * 
     * @return DocInfo
     */

    public DocInfo getSearch(String url, String keywordField,
            String modelNameField, String keyword, String modelName)
            throws HttpException {

        // The parameter names are passed in by the caller, so only these two pairs, keyword then
        // model name, are posted.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        BasicNameValuePair keywordParam = new BasicNameValuePair(keywordField, keyword);
        BasicNameValuePair modelNameParam = new BasicNameValuePair(modelNameField, modelName);

        params.add(keywordParam);
        params.add(modelNameParam);

        JSONObject json;

        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            url = getBaseURL() + url;
            json = sHttp.httpRequest(url, params, false, "POST").asJSONObject();
        } else {
            json = sHttp.httpRequest(url, params, false, "POST").asJSONObject();
        }
        return new DocInfo(json);
    }

    /**
     * 获取网络中的submenuitem项 <br />
     * Get Subsystems from an url
     * 
     * @return List<SubMenuItem>
     * @throws HttpException
     */
    public List<SubMenuItem> getSubMenuItem(String url) throws HttpException {
        // Expects a JSON array, and each element becomes one SubMenuItem in the same order. A
        // JSONException partway through is printed, and the items built before it are returned.
        List<SubMenuItem> submenuitems = null;
        JSONArray json;
        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            url = getBaseURL() + url;
            json = sHttp.get(url).asJSONArray();
        } else {
            json = sHttp.get(url).asJSONArray();
        }

        try {
            int size = json.length();
            submenuitems = new ArrayList<SubMenuItem>(size);
            for (int i = 0; i < size; i++) {
                submenuitems.add(new SubMenuItem(json.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return submenuitems;

    }

    /**
     * 根据登录url获取baseurl
     * 
     * @return
     */
    public static String getBaseURL() {
        // Every relative URL in this class is appended to this value with no separator added, so
        // the stored base and the relative paths must agree on slashes.
        return EkpApplication.sBaseURL;
    }

    /**
     * 创建HttpRequest传递的参数
     * 
     * @param nameValuePair
     * @return
     */
    public static ArrayList<BasicNameValuePair> createParams(
            BasicNameValuePair... nameValuePair) {
        // Keeps the arguments in the given order; calling it with no arguments gives an empty
        // list.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        for (BasicNameValuePair parameter : nameValuePair) {
            params.add(parameter);
        }
        return params;
    }

    /**
     * 是否已经登录
     * 
     * @return boolean
     */
    public boolean isLoggedIn() {
        // Only checks that a login name is stored locally; no server call is made.
        return isValidCredentials();
    }

    /**
     * 用户凭证验证，看看用户是通过验证过
     * 
     * @return true if credentials has been verified.
     */
    public static boolean isValidCredentials() {
        String username = getUser().getLoginName();
        return !TextUtils.isEmpty(username);
    }

    /**
     * 获得HttpClient对象
     */
    public HttpClient getHttpClient() {
        return sHttp;
    }

    public DefaultHttpClient getDefaultHttpClient() {
        // Exposes the Apache client wrapped by the shared HttpClient.
        return sHttp.getDefaultHttpClient();
    }

    /**
     * 根据用户名密码进行后台登录
     * 
     * @param username
     *            用户名
     * @param password
     *            密码
     * @return 解析登录返回返回来的数据
     * @throws JSONException
     * @throws Exception
     */
    public User login(String username, String password) throws JSONException,
            Exception {

        // Delegates entirely to verifyCredentials; exceptions, including HttpAuthException for a
        // rejected login, pass straight through.
        User user = verifyCredentials(username, password);

        return user;
    }

    /**
     * 将特殊字符转换为URL编码形式
     * 
     * @param sSrc
     * @return
     */
    private String TranSpecChar(String sSrc) {

        // Percent-encodes each listed reserved character and turns a space into '+', copying every
        // other character unchanged; for example "a b&c" becomes "a+b%26c". Characters not in the
        // switch, non-ASCII ones included, are left as they are.
        String sRst = "";

        for (int i = 0; i < sSrc.length(); i++) {

            String sOne = sSrc.substring(i, i + 1);

            char zOne = sOne.charAt(0);

            switch (zOne) {

            case '!':

                sOne = "%21";

                break;

            case '"':

                sOne = "%22";

                break;

            case '#':

                sOne = "%23";

                break;

            case '$':

                sOne = "%24";

                break;

            case '%':

                sOne = "%25";

                break;

            case '&':

                sOne = "%26";

                break;

            case '\'':

                sOne = "%27";

                break;

            case '(':

                sOne = "%28";

                break;

            case ')':

                sOne = "%29";

                break;

            case '+':

                sOne = "%2B";

                break;

            case ',':

                sOne = "%2C";

                break;

            case '/':

                sOne = "%2F";

                break;

            case ':':

                sOne = "%3A";

                break;

            case ';':

                sOne = "%3B";

                break;

            case '<':

                sOne = "%3C";

                break;

            case '=':

                sOne = "%3D";

                break;

            case '>':

                sOne = "%3E";

                break;

            case '?':

                sOne = "%3F";

                break;

            case '[':

                sOne = "%5B";

                break;

            case '\\':

                sOne = "%5C";

                break;

            case ']':

                sOne = "%5D";

                break;

            case '^':

                sOne = "%5E";

                break;

            case ' ':

                sOne = "+";

                break;

            case '{':

                sOne = "%7B";

                break;

            case '|':

                sOne = "%7C";

                break;

            case '}':

                sOne = "%7D";

                break;

            case '~':

                sOne = "%7E";

                break;

            }

            sRst = sRst + sOne;

        }

        return sRst;

    }

    /**
     * 用户凭证验证
     * 
     * @param username
     *            用户名
     * @param mpassword
     *            用户输入的密码(明文)
     * @return User JavaBean: User
     * @throws JSONException
     * @throws Exception
     */
    public User verifyCredentials(String username, String mpassword)
            throws JSONException, Exception {
        JSONObject json = null;
        // Config info is refreshed and MainService is asked to load design version info first, so
        // the login field names come from the server's current design.
        if (MainService.getConfigInfo() != null) {
            MainService.sCfg = MainService.getConfigInfo();
            MainService.getEKPDesignVersionInfo(MainService.sCfg);
        }

        // sDesignInfo is dereferenced here before the null check below, so the fallback branch
        // below is never reached with a null sDesignInfo.
        String loginfield = MainService.sDesignInfo
                .getLoginNameField();
        String passwordfield = MainService.sDesignInfo
                .getLoginPasswordField();
        // The parameter names for login name and password are server-defined; the password is sent
        // as given.
        BasicNameValuePair loginNameParam = new BasicNameValuePair(loginfield, username);
        BasicNameValuePair passwordParam = new BasicNameValuePair(passwordfield, mpassword);

        ArrayList<BasicNameValuePair> params = createParams(loginNameParam, passwordParam);
        String Url;
        String LoginRedirectto = null;
        String cookiesUrl = null;

        String BaseUrl = getBaseURL();

        if (MainService.sDesignInfo != null) {
            Url = MainService.sDesignInfo.getLoginUrl();
            // A missing or empty login URL falls back to the default security-check path.
            if (Url == null || "".equals(Url)) {
                Url = "/j_acegi_security_check";
            }
            LoginRedirectto = MainService.sDesignInfo
                    .getLoginRedirectto();
            cookiesUrl = MainService.sDesignInfo.getLoginCookieUrl();
        } else {
            Url = "/j_acegi_security_check";
        }

        BaseUrl = getBaseURL();
        // A relative login URL is joined to the base URL; HttpException from this first POST
        // propagates unchanged.
        if (!(Url.startsWith("http:") || Url.startsWith("https:"))) {
            BaseUrl = BaseUrl + Url;
            json = sHttp.httpRequest(BaseUrl, params, false, "POST")
                    .asJSONObject();
        } else {
            json = sHttp.httpRequest(Url, params, false, "POST").asJSONObject();
        }

        // A redirect value of "true" triggers a second POST to the cookie URL with the same
        // credentials plus redirectto. Its reply replaces json and must contain success, or
        // getString throws JSONException to the caller. Any other redirect value keeps the first
        // reply.
        if (!json.isNull("redirect")) {
            try {
                String str = json.getString("redirect");
                if (str.equalsIgnoreCase("true")) {
                    BaseUrl = getBaseURL();
                    BasicNameValuePair redirectLoginNameParam = new BasicNameValuePair(loginfield, username);
                    BasicNameValuePair redirectPasswordParam = new BasicNameValuePair(passwordfield, mpassword);
                    BasicNameValuePair redirecttoParam = new BasicNameValuePair("redirectto", LoginRedirectto);
                    ArrayList<BasicNameValuePair> redirectParams = createParams(redirectLoginNameParam, redirectPasswordParam,
                            redirecttoParam);
                    // The cookie URL is always treated as relative here and appended to the base
                    // URL.
                    json = sHttp.post(BaseUrl + cookiesUrl, redirectParams, false)
                            .asJSONObject();

                    json.getString("success");
                }
            } catch (HttpException e) {
                String errInfo = e.getLocalizedMessage();
                e.printStackTrace();
                throw new HttpAuthException(errInfo);
            }
        } else {
            try {
                // Without a redirect key, the login fails with HttpAuthException carrying the
                // server message when success is "false" in any letter case, or when an errorPage
                // key is present.
                if (!json.isNull("success")) {
                    String str = json.getString("success");

                    if (str.equalsIgnoreCase("false")) {
                        String errInfo = json.getString("message");
                        throw new HttpAuthException(errInfo);
                    }
                }

                if (!json.isNull("errorPage")) {
                    String errInfo = json.getString("message");
                    throw new HttpAuthException(errInfo);
                }
            } catch (HttpException e) {
                String errInfo = e.getLocalizedMessage();
                throw new HttpAuthException(errInfo);
            }
        }

        // return user.
        return new User(json);
    }

    /**
     * 功能：下载附件
     * 
     * @param context
     *            上下文
     * @param url
     *            :下载的url地址
     * @param filename
     * 
     * @return File 保存的文件，失败时为null
     */
    public File DownloadAttchment(Context context, String url, String filename) {
        // Tries external storage first, under an ekp folder, then the app's internal files
        // directory. If neither is writable, or the request or write fails, null is returned.
        File destfile = null;
        try {
            Response r = sHttp.get(url);
            InputStream input = r.asStream();
            if (Environment.getExternalStorageDirectory().canWrite()) {
                destfile = writeToSDCard(Environment
                        .getExternalStorageDirectory().toString()
                        + "/ekp/", filename, input);
            } else if (context.getFilesDir().canWrite()) {
                destfile = writeToSDCard(context.getFilesDir().toString()
                        + "/files/", filename, input);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return destfile;
    }

    /**
     * 保存文件
     * 
     * @param filePath
     * @param fileName
     * @param inputStream
     * @return
     */
    public File writeToSDCard(String filePath, String fileName,
            InputStream inputStream) {

        File destfile = null;
        // Missing folders are created here; the mkdirs result is not checked, so a failure shows
        // up when the output stream is opened.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        destfile = new File(file, fileName);

        try {
            // A name with ".." or separators could resolve outside the folder; such a target gives
            // null before any file is opened.
            if (!isInsideFolder(file, destfile)) {
                return null;
            }
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(destfile));
            // Copies in chunks of 7 KB until read returns -1.
            byte[] b = new byte[1024 * 7];
            int j = 0;
            while ((j = inputStream.read(b)) != -1) {
                bos.write(b, 0, j);
            }
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {

            // A write failure gives null, the same result callers get for a rejected path.
            e.printStackTrace();
            destfile = null;
        } catch (IOException e) {

            e.printStackTrace();
            destfile = null;
        }
        return destfile;
    }

    /**
     * 判断目标文件是否位于指定目录之内
     */
    private static boolean isInsideFolder(File folder, File target)
            throws IOException {
        // Canonical paths resolve ".." and symbolic links; the trailing separator keeps a sibling
        // such as /data/ekp2 from matching the folder /data/ekp.
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }
}
