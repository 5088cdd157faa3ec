/*
 * Builds the descriptor for one link panel on a dynamically painted page: a flex panel holding an
 * icon control for the link and, unless the page is in view status, a delete icon. Keys combine a
 * prefix and a sequence number, so several panels on one page get distinct keys.
 */
package kd.hdtc.hrdt.business.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.AppMenuInfo;
import kd.bos.metadata.form.container.FlexPanelAp;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 页面动态绘制工具
 */
public class PagePaintingUtils {

    private PagePaintingUtils() {
    }

    /**
     * 创建页面链接面板：面板 {prefix}iflexpanel{count}，链接图标 {prefix}iconap{count}，
     * 非查看状态时加删除图标 {prefix}iconap_del{count}
     *
     * @param prefix 控件标识前缀
     * @param urlPair 链接（标题，含 pageUrl/imgUrl 的 JSON），与菜单二选一
     * @param appMenuInfo 应用菜单
     * @param count 序号
     * @param status 页面状态
     */
    public static FlexPanelAp createFlexAp(String prefix, Pair<String, String> urlPair, AppMenuInfo appMenuInfo, int count,
        OperationStatus status) {
        FlexPanelAp flexAp = new FlexPanelAp();
        flexAp.setKey(prefix + "iflexpanel" + count);
        String text;
        String icon = null;
        // A URL pair takes precedence over the menu: its key is the text and its JSON value
        // supplies imgUrl. A menu gives only its localized name with no icon, and having neither
        // gives empty text.
        if (urlPair != null) {
            JSONObject link = JSON.parseObject(urlPair.getValue());
            text = urlPair.getKey();
            icon = link.getString("imgUrl");
        } else {
            text = appMenuInfo == null ? "" : appMenuInfo.getName().getLocaleValue();
        }
        flexAp.getItems().add(control(prefix + "iconap" + count, "vector", text, icon));
        // Any status but VIEW, including null, adds the delete icon. With prefix "t_" and count 2
        // the keys are t_iflexpanel2, t_iconap2 and t_iconap_del2.
        if (status != OperationStatus.VIEW) {
            flexAp.getItems().add(control(prefix + "iconap_del" + count, "vector", null, null));
        }
        return flexAp;
    }

    /**
     * Each control descriptor is an ordered map of key, type, text and icon, with null entries
     * kept.
     */
    private static Map<String, Object> control(String key, String type, String text, String icon) {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("type", type);
        control.put("text", text);
        control.put("icon", icon);
        return control;
    }
}
