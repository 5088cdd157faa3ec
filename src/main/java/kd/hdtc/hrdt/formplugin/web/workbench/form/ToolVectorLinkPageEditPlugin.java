/*
 * Lets a form hold one page link per configured slot, chosen on the platform quick-launch config
 * page and drawn as a dynamic panel. Each slot is a ToolVectorLinkBo in the static linkContext,
 * which maps a slot key to its vector button, link panel, page-cache key, callback action id and
 * data field. Clicking a vector button opens bos_quicklaunchconfig modally. closedCallBack turns
 * the returned rows into key/value pairs, addLinkPanel draws them through checkRetData, stores the
 * JSON in the page cache and the field, and hides the vector button. afterBindData rebuilds the
 * panels from saved field values. Clicking a panel icon opens the linked page and closes this
 * view, and its delete icon removes the panel and clears the stored value.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.common.utils.OpenPageCommonUtils;
import kd.hdtc.hrdt.business.common.utils.PagePaintingUtils;
import kd.hdtc.hrdt.formplugin.web.workbench.form.handler.ToolVectorLinkBo;
import kd.hdtc.hrdt.formplugin.web.workbench.form.handler.ToolVectorLinkContext;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 工具矢量页面链接编辑插件，通过快速启动配置页面选择页面链接并组装链接面板
 */
public class ToolVectorLinkPageEditPlugin extends HDTCDataBaseEdit {

    private static final String BOS_QUICK_LAUNCH_CONFIG_PAGE = "bos_quicklaunchconfig";
    /**
     * Only one link per panel. The value is used both as the suffix of the dynamic panel key
     * ("iflexpanel" + 1 gives "iflexpanel1", deleted by removeQuickLaunchFromView and
     * checkRetData) and as the trim length in checkRetData.
     */
    private static final int MAX_COUNT = 1;

    /**
     * 页面链接使用上下文对象
     */
    private static ToolVectorLinkContext linkContext = new ToolVectorLinkContext(Arrays.asList(
        new ToolVectorLinkBo("linklist","toolvectorap", "toollinkpanel", "toolMenuPageCache", "toolpageaddr"),
        new ToolVectorLinkBo("linkform", "formtoolvectorap", "formtoollinkpanel", "formtoolMenuPageCache", "formtoolpageaddr")));

    /**
     * Builds a Button on demand for any key that starts with a slot key and contains "iconap", and
     * binds this plugin as its click listener, so clicks on icons inside panels added at runtime
     * reach click().
     */
    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        if (StringUtils.isEmpty(key)) {
            return;
        }
        Set<String> linkKeys = linkContext.getKeys();
        if (CollectionUtils.isNotEmpty(linkKeys)) {
            for (String linkKey : linkKeys) {
                // The first matching slot wins and the method returns, so a key that matches two
                // slot keys still gets only one button.
                if (key.startsWith(linkKey) && key.contains("iconap")) {
                    Button button = new Button();
                    button.setKey(key);
                    button.setView(this.getView());
                    button.addClickListener(this);
                    args.setControl(button);
                    return;
                }
            }
        }
    }

    /**
     * Only the vector buttons are bound here; the icons inside link panels are bound lazily in
     * onGetControl.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Set<String> aps = linkContext.getToolVectorAps();
        if (CollectionUtils.isNotEmpty(aps)) {
            this.addClickListeners(aps.toArray(new String[0]));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Set<String> linkKeys = linkContext.getKeys();
        if (CollectionUtils.isNotEmpty(linkKeys)) {
            // For each slot, the saved link JSON is read from that slot's field; an empty field
            // draws nothing and leaves the vector button visible.
            linkKeys.stream().forEach(linkKey -> loadLinkPage(linkKey, dataEntity.getString(linkContext.getToolPageAddressByKey(linkKey))));
        }
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        // opKey starts empty, so a source that is not a Control matches none of the branches
        // below.
        String opKey = "";
        if (source instanceof Control) {
            opKey = ((Control) source).getKey();
        }
        // Branch order matters: exact vector-button keys are tested first, then "iconap_del"
        // before "iconap", because a delete key also contains "iconap" and would otherwise open
        // the page.
        Set<String> aps = linkContext.getToolVectorAps();
        if (CollectionUtils.isNotEmpty(aps) && aps.contains(opKey)) {
            showQuickLaunchConfigPage(linkContext.getKeyByToolVectorAp(opKey));
        } else if (opKey.contains("iconap_del")) {
            String linkKey = linkContext.getKeyByStart(opKey);
            // Removes the panel, clears the cache and the field, then shows the vector button
            // again so a new link can be chosen.
            removeQuickLaunchFromView(linkKey, linkContext.getToolLinkPanelByKey(linkKey));
            showToolVectorAp(linkKey);
        } else if (opKey.contains("iconap")) {
            String linkKey = linkContext.getKeyByStart(opKey);
            showToolVectorAp(linkKey);
            // Opens the page from the JSON cached for this slot, then closes the current view.
            OpenPageCommonUtils.openToolPageLine(this.getView(), getPageCache().get(linkContext.getToolMenuPageCacheKeyByKey(linkKey)), null);
            this.getView().close();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Restores the app id that showQuickLaunchConfigPage cleared before opening the config
        // page.
        this.getView().getFormShowParameter().setAppId("hrdt");
        String actionId = event.getActionId();
        // Only callbacks whose action id carries the shared prefix are handled; the slot is then
        // recovered from that action id.
        if (HRStringUtils.isNotEmpty(actionId) && actionId.startsWith(ToolVectorLinkContext.actionPrefix)) {
            List<Map<String, String>> retData = (List)event.getReturnData();
            if (CollectionUtils.isNotEmpty(retData)) {
                List<Pair<String, String>> menuList = Lists.newArrayListWithExpectedSize(retData.size());
                retData.forEach(data -> {
                    // A row with cache_linkUrl is an external link and becomes (title, JSON
                    // holding pageUrl/imgUrl); any other row becomes (app id, menu id).
                    if (data.containsKey("cache_linkUrl")) {
                        menuList.add(Pair.of(data.get("cache_linkTitle"), generateLinkUrlData(data)));
                    } else {
                        menuList.add(Pair.of(data.get("cache_sel_appId"), data.get("cache_sel_menuId")));
                    }
                });
                // An empty return leaves the panel, cache and field unchanged.
                addLinkPanel(linkContext.getKeyByActionId(actionId), menuList);
                hideToolVectorAp(linkContext.getKeyByActionId(actionId));
            }
        }
    }

    /**
     * 编辑界面初始化系统链接页面
     *
     * @param opKey 操作唯一标识
     * @param pageAddress 页面链接
     */
    private void loadLinkPage(String opKey, String pageAddress) {
        if (HRStringUtils.isNotEmpty(pageAddress)) {
            // The cache is seeded before addLinkPanel, so checkRetData finds the saved link. For
            // example, stored {"key":"A","value":"M"} gives menuList [(A,M)], checkRetData builds
            // [(A,M),(A,M)] and trims it to [(A,M)].
            this.getPageCache().put(linkContext.getToolMenuPageCacheKeyByKey(opKey), pageAddress);
            Map<String, String> linkPageMaps = SerializationUtils.fromJsonString(pageAddress, Map.class);
            List<Pair<String, String>> menuList = new ArrayList<>();
            menuList.add(Pair.of(linkPageMaps.get("key"), linkPageMaps.get("value")));
            addLinkPanel(opKey, menuList);
            hideToolVectorAp(opKey);
        }
    }

    private void hideToolVectorAp(String opKey) {
        String ap = linkContext.getToolVectorApByKey(opKey);
        // Each vector button has a companion control keyed ap + "text", and the two are hidden or
        // shown together.
        this.getView().setVisible(Boolean.FALSE, ap, ap + "text");
    }

    private void showToolVectorAp(String opKey) {
        String ap = linkContext.getToolVectorApByKey(opKey);
        this.getView().setVisible(Boolean.TRUE, ap, ap + "text");
    }

    /**
     * 从视图中移除已配置的页面链接，并清空缓存和字段值
     *
     * @param opKey 操作唯一标识
     * @param panel 面板
     */
    private void removeQuickLaunchFromView(String opKey, String panel) {
        // Deletes the same panel key that checkRetData deletes, then nulls the cache and field so
        // later checks treat the slot as unset.
        Container c = (Container)this.getView().getControl(panel);
        c.deleteControls(new String[]{linkContext.getLinkPrefixByKey(opKey) + "iflexpanel" + MAX_COUNT});
        this.getPageCache().put(linkContext.getToolMenuPageCacheKeyByKey(opKey), null);
        this.getModel().setValue(linkContext.getToolPageAddressByKey(opKey), null);
    }

    private void addLinkPanel(String opKey, List<Pair<String, String>> menuList) {
        if (CollectionUtils.isNotEmpty(menuList)) {
            // pageMap keeps only the key and value of the last pair drawn; with MAX_COUNT at 1,
            // checkRetData leaves just one pair.
            Map<String, String> pageMap = Maps.newHashMapWithExpectedSize(4);
            List<Map<String, Object>> list = new ArrayList<>(menuList.size());
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // checkRetData must run before drawing, because it removes the old panel and trims the
            // list to MAX_COUNT.
            menuList = checkRetData(opKey, menuList);
            menuList.forEach(menuPair -> {
                FlexPanelAp flexAp;
                // A value containing "pageUrl" is link JSON from generateLinkUrlData; any other
                // value is a menu id resolved through getAppMenuInfo.
                if (menuPair.getValue().contains("pageUrl")) {
                    flexAp = PagePaintingUtils.createFlexAp(linkContext.getLinkPrefixByKey(opKey), menuPair, null, MAX_COUNT, status);
                } else {
                    AppMenuInfo appMenuInfo = getAppMenuInfo(menuPair);
                    flexAp = PagePaintingUtils.createFlexAp(linkContext.getLinkPrefixByKey(opKey), null, appMenuInfo, MAX_COUNT, status);
                }
                pageMap.put("key", menuPair.getKey());
                pageMap.put("value", menuPair.getValue());
                list.add(flexAp.createControl());
            });
            Container c = (Container)this.getView().getControl(linkContext.getToolLinkPanelByKey(opKey));
            c.addControls(list);
            createOrUpdateCacheAndDb(opKey, pageMap);
        }
    }

    /**
     * 保存系统菜单信息到pageCache和DB中
     *
     * @param opKey 操作唯一标识
     * @param pageMap 页面信息
     */
    private void createOrUpdateCacheAndDb(String opKey, Map<String, String> pageMap) {
        String dataStr = SerializationUtils.toJsonString(pageMap);
        // An empty map serialises to "{}", which is stored as null in both places so empty checks
        // elsewhere see the slot as unset.
        this.getPageCache().put(linkContext.getToolMenuPageCacheKeyByKey(opKey), HRStringUtils.equals(dataStr, "{}") ? null : dataStr);
        this.getModel().setValue(linkContext.getToolPageAddressByKey(opKey), HRStringUtils.equals(dataStr, "{}") ? null : dataStr);
        // Writing the field would otherwise mark the form as changed.
        this.getModel().setDataChanged(false);
    }

    private AppMenuInfo getAppMenuInfo(Pair<String, String> menuPair) {
        // Tries the menu id upper-cased, then lower-cased, then as given; the result is null if no
        // form matches.
        AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfo(menuPair.getKey(), menuPair.getValue().toUpperCase(Locale.ROOT));
        if (appMenuInfo == null) {
            appMenuInfo = AppMetadataCache.getAppMenuInfo(menuPair.getKey(), menuPair.getValue().toLowerCase(Locale.ROOT));
        }
        if (appMenuInfo == null) {
            appMenuInfo = AppMetadataCache.getAppMenuInfo(menuPair.getKey(), menuPair.getValue());
        }
        return appMenuInfo;
    }

    /**
     * 将本次弹出页面返回的菜单和页脚页面设置和缓存中的比较，不一样则替换
     * 
     * @param opKey 操作唯一标识
     * @param menuList 菜单信息
     * @return 返回最多 MAX_COUNT 个菜单信息，缓存中已设置且本次仍返回的菜单优先
     */
    private List<Pair<String, String>> checkRetData(String opKey, List<Pair<String, String>> menuList) {
        // Whenever the cache holds a link, the old panel, cache entry and field are cleared first.
        // Example: cache (A,M) and returned [(B,N),(A,m)] give the id set {N,M}; M is in it, so
        // the target is [(A,M),(B,N),(A,m)], trimmed to [(A,M)], and a confirm is shown because 2
        // > 1.
        String cacheValue = this.getPageCache().get(linkContext.getToolMenuPageCacheKeyByKey(opKey));
        Map<String, String> linkPageMaps = new HashMap<>(16);
        if (HRStringUtils.isNotEmpty(cacheValue)) {
            linkPageMaps = SerializationUtils.fromJsonString(cacheValue, Map.class);
        }
        // menuList must be non-empty, or subList(0, MAX_COUNT) throws; addLinkPanel checks this
        // before calling.
        List<Pair<String, String>> targetMenuList = Lists.newArrayListWithCapacity(menuList.size());
        // 找出缓存中之前设置的且本次弹出页面返回的菜单页
        if (CollectionUtils.isNotEmpty(linkPageMaps)) {
            Container container = (Container)this.getView().getControl(linkContext.getToolLinkPanelByKey(opKey));
            container.deleteControls(new String[]{linkContext.getLinkPrefixByKey(opKey) + "iflexpanel" + MAX_COUNT});
            this.getPageCache().remove(linkContext.getToolMenuPageCacheKeyByKey(opKey));
            this.getModel().setValue(linkContext.getToolPageAddressByKey(opKey), null);
            Set<String> menuIdSet = menuList.stream().map(menu -> menu.getValue().toUpperCase(Locale.ROOT)).collect(Collectors.toSet());
            if (menuIdSet.contains(linkPageMaps.get("value").toUpperCase(Locale.ROOT))) {
                targetMenuList.add(Pair.of(linkPageMaps.get("key"), linkPageMaps.get("value")));
            }
        }
        targetMenuList.addAll(menuList);
        // The warning counts only the newly returned entries, not the kept cached one.
        if (menuList.size() > MAX_COUNT) {
            this.getView().showConfirm(ResManager.loadKDString("页面链接最多可配置一个，超出部分已自动忽略，如需调整，请重新选择。", "ToolVectorLinkPageEditPlugin_0", "hdtc-hrdt-formplugin"), MessageBoxOptions.OK);
        }
        return targetMenuList.subList(0, MAX_COUNT);
    }

    private String generateLinkUrlData(Map<String, String> dataMap) {
        // Produces JSON with "pageUrl" and/or "imgUrl"; an empty key is omitted.
        Map<String, String> linkUrlDataMap = Maps.newHashMapWithExpectedSize(dataMap.size());
        String cacheLinkUrl = dataMap.get("cache_linkUrl");
        String cacheLinkIcon = dataMap.get("cache_linkIcon");
        if (HRStringUtils.isNotEmpty(cacheLinkUrl)) {
            linkUrlDataMap.put("pageUrl", cacheLinkUrl);
        }
        if (HRStringUtils.isNotEmpty(cacheLinkIcon)) {
            linkUrlDataMap.put("imgUrl", cacheLinkIcon);
        }
        // Empty url or icon values are omitted. Without "pageUrl", addLinkPanel treats the value as a
        // menu id.
        return JSONObject.toJSONString(linkUrlDataMap);
    }

    private void showQuickLaunchConfigPage(String opKey) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The current link is passed as "menuMap" only when the slot has a cached value.
        if (!HRStringUtils.isEmpty(this.getPageCache().get(linkContext.getToolMenuPageCacheKeyByKey(opKey)))) {
            formShowParameter.setCustomParam("menuMap", SerializationUtils.toJsonString(this.getCurrConfigMap(opKey)));
        }
        formShowParameter.setShowTitle(true);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("bos_quicklaunchconfig");
        // A per-slot action id lets closedCallBack map the result back to this slot.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, linkContext.getCallBackActionIdByKey(opKey)));
        // The app id is cleared while the config page is shown and restored to "hrdt" in
        // closedCallBack.
        this.getView().getFormShowParameter().setAppId(null);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Returns null when nothing is cached; otherwise it maps the lower-cased menu id to its app
     * id, and the map stays empty when the value contains "http".
     */
    private Map<String, String> getCurrConfigMap(String opKey) {
        String pageCache = this.getPageCache().get(linkContext.getToolMenuPageCacheKeyByKey(opKey));
        if (HRStringUtils.isEmpty(pageCache)) {
            return null;
        } else {
            HashMap<String, String> currConfigMap = new HashMap<>(16);
            Map<String, String> linkPageMaps = SerializationUtils.fromJsonString(pageCache, Map.class);
            if (!linkPageMaps.get("value").toLowerCase().contains("http")) {
                currConfigMap.put(linkPageMaps.get("value").toLowerCase(), linkPageMaps.get("key"));
            }
            return currConfigMap;
        }
    }
}
