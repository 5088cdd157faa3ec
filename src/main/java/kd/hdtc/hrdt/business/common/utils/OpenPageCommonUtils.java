/*
 * Opens pages from configured links in the current view. A link carrying the local marker becomes
 * a form or list show parameter built from its query string. A tool address is resolved through
 * the application menu cache, and anything else opens as a URL. Every path ends in show or
 * openUrl, which first pass the show parameter, or the URL's query map, to the caller's callback.
 */
package kd.hdtc.hrdt.business.common.utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 打开页面公共工具：本环境链接打开表单，其余链接按 URL 打开
 */
public class OpenPageCommonUtils {

    /**
     * 本环境链接的标记
     */
    private static final String CURRENT_ENV = "${current_env.}";

    private OpenPageCommonUtils() {
    }

    /**
     * 打开链接：本环境链接（含 formid/billformid/type）在新页签打开表单，并带上调用方的自定义参数；其余按 URL 打开
     *
     * @param view 当前视图
     * @param link 链接
     * @param fn 打开前处理显示参数（或 URL 的参数）
     */
    public static void openLine(IFormView view, String link, Function<Object, Object> fn) {
        if (HRStringUtils.isEmpty(link)) {
            return;
        }
        // The link is lower-cased before matching, so "${CURRENT_ENV.}" also counts as local.
        // Links without the marker go to openUrl.
        if (!link.toLowerCase(Locale.ROOT).contains(CURRENT_ENV)) {
            openUrl(view, link, fn);
            return;
        }
        // queryParams lower-cases keys, so formId and FORMID both land under formid, while values
        // keep their case.
        Map<String, String> query = queryParams(link);
        String formId = query.get("formid");
        String billFormId = query.get("billformid");
        FormShowParameter parameter;
        // type=list opens a list on billformid, falling back to formid. Any other type opens a
        // form on formid, falling back to billformid. For example, ?formid=a&type=list lists a.
        if ("list".equals(query.get("type"))) {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setBillFormId(HRStringUtils.isEmpty(billFormId) ? formId : billFormId);
            parameter = listParameter;
        } else {
            parameter = new FormShowParameter();
            parameter.setFormId(HRStringUtils.isEmpty(formId) ? billFormId : formId);
        }
        parameter.setAppId(query.get("app"));
        // Hands on the custom params of the current page's own show parameter.
        parameter.setCustomParams(view.getFormShowParameter().getCustomParams());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        show(view, parameter, fn);
    }

    /**
     * 打开工具页面：地址为 {key, value}，value 为菜单时打开菜单的表单，为 URL（pageUrl）时打开 URL
     */
    public static void openToolPageLine(IFormView view, String address, Function<Object, Object> fn) {
        FormShowParameter parameter = toolPageParameter(view, address, fn);
        if (parameter != null) {
            // Tool pages open in a new main tab, the same as local links.
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            show(view, parameter, fn);
        }
    }

    /**
     * 在容器内打开工具页面
     */
    public static void openPageInContainer(IFormView view, String targetKey, String address, CloseCallBack closeCallBack,
        Function<Object, Object> fn) {
        FormShowParameter parameter = toolPageParameter(view, address, fn);
        if (parameter != null) {
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey(targetKey);
            parameter.setCloseCallBack(closeCallBack);
            // The page in the container gets this page's cached bizmodel.id as a custom param
            // under the same name.
            parameter.setCustomParam("bizmodel.id", view.getPageCache().get("bizmodel.id"));
            show(view, parameter, fn);
        }
    }

    /**
     * 工具地址的表单参数；URL 地址直接打开并返回 null
     */
    private static FormShowParameter toolPageParameter(IFormView view, String address, Function<Object, Object> fn) {
        if (HRStringUtils.isEmpty(address)) {
            return null;
        }
        // The address is JSON with key and value. Both are passed to the menu cache lookup unless
        // value points to a URL.
        JSONObject json = JSON.parseObject(address);
        String value = json.getString("value");
        if (HRStringUtils.isEmpty(value)) {
            return null;
        }
        // A value containing the text pageUrl is parsed again as JSON, and its pageUrl is opened.
        // The null return then tells both callers there is nothing left to show.
        if (value.contains("pageUrl")) {
            openUrl(view, JSON.parseObject(value).getString("pageUrl"), fn);
            return null;
        }
        AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(json.getString("key"), value);
        // An unknown menu opens nothing.
        if (menu == null) {
            return null;
        }
        FormShowParameter parameter;
        // List menus open as a list on the menu's form, and others as a form. The caption is the
        // menu name in the current locale.
        if (menu.isList()) {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setBillFormId(menu.getFormId());
            parameter = listParameter;
        } else {
            parameter = new FormShowParameter();
            parameter.setFormId(menu.getFormId());
        }
        parameter.setAppId(menu.getAppId());
        parameter.setCaption(menu.getName().getLocaleValue());
        return parameter;
    }

    private static void show(IFormView view, FormShowParameter parameter, Function<Object, Object> fn) {
        if (fn != null) {
            // The callback's return value is ignored; it can act only by changing the parameter it
            // receives.
            fn.apply(parameter);
        }
        view.showForm(parameter);
    }

    private static void openUrl(IFormView view, String url, Function<Object, Object> fn) {
        if (fn != null) {
            // For URLs the callback sees a fresh map of the query params, so changing the map does
            // not change what is opened.
            fn.apply(queryParams(url));
        }
        view.openUrl(url);
    }

    private static Map<String, String> queryParams(String link) {
        Map<String, String> params = new LinkedHashMap<>();
        // Only the text after the first '?' counts. "p?FormId=a&x&=b&type=list" gives {formid=a,
        // type=list}: pairs without '=' or with an empty key are skipped, a later duplicate key
        // replaces the earlier value, and nothing is URL-decoded.
        int start = link.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : link.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).toLowerCase(Locale.ROOT), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
