/*
 * Drives a dashboard card showing three counts of configuration items: not synchronized, extended
 * and preset. Each category has a number label, a name label, an image and a jump control, held at
 * the same index in four parallel lists. Clicking any of the three clickable controls for a
 * category opens the configuration item list narrowed to that category. Counts load after data
 * binding and again when the refresh vector is clicked. That click hides the numbers, shows
 * loading images and queues an asynchronous client callback, and the callback handler recomputes
 * the counts and restores visibility. All counting and ID lookups go through the configuration
 * item domain service.
 */
package kd.hdtc.hrdt.formplugin.web.transferconf;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.transfer.configitem.IConfigItemDomainService;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 迁移配置-工作台-配置概览卡片插件
 */
public class ConfItemCountCardPlugin extends GridCardPlugin {
    /**
     * Metadata property key passed to updateControlMetadata to show or hide a control.
     */
    private static final String VI = "vi";
    private static final String WAITING_IMAGE = "/images/pc/other/xtfw_loading_32_32.gif";
    private static final String REFRESHCOUNT = "refreshcount";
    /**
     * Callback name sent by sendActionReFresh and matched in clientCallBack; both sides must use
     * the same value.
     */
    private static final String REFRESH_CARD = "refreshCard";
    private static final String CONTENT = "content";
    /**
     * The four lists are parallel: index 0 is not synchronized, 1 is extended and 2 is preset.
     * click, setLabelNum and the visibility helpers depend on this order, so a new category must
     * be added at the same index in all four lists.
     */
    private static final List<String> COUNT_NUM_LIST = ImmutableList.of("notsynccount", "extcount", "presetcount");
    private static final List<String> COUNT_NAME_LIST = ImmutableList.of("notsyncname", "extname", "presetname");
    private static final List<String> COUNT_IMG_LIST = ImmutableList.of("notsyncimg", "extimg", "presetimg");
    private static final List<String> COUNT_JUMP_LIST = ImmutableList.of("jumpnosync", "jumpext", "jumpreset");

    private IConfigItemDomainService configItemDomainService = ServiceFactory.getService(IConfigItemDomainService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each control is cast to Label, so a control with one of these keys but a different type
        // would throw ClassCastException here.
        COUNT_NUM_LIST.forEach(count -> ((Label) getControl(count)).addClickListener(this));
        COUNT_NAME_LIST.forEach(name -> ((Label) getControl(name)).addClickListener(this));
        COUNT_JUMP_LIST.forEach(jump -> this.addClickListeners(jump));
        ((Vector) getControl(REFRESHCOUNT)).addClickListener(this);
        this.addClickListeners(CONTENT);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The loading images start hidden, and the counts are queried in this same request.
        setLoadingImageVisible(Boolean.FALSE);
        setLabelNum();
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // Stays empty when the event source is not a Control, so none of the branches below match.
        String opKey = "";
        Object source = e.getSource();
        if (source instanceof Control) {
            opKey = ((Control) source).getKey();
        }
        // This filter is used only in the not-synchronized branch; the other two categories rely
        // on a filter scheme instead.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // 基础配置未同步
        if (HRStringUtils.equals(opKey, COUNT_NUM_LIST.get(0))
            || HRStringUtils.equals(opKey, COUNT_NAME_LIST.get(0))
            || HRStringUtils.equals(opKey, COUNT_JUMP_LIST.get(0))) {
            // The IDs of not-synchronized items become an "in" filter on id, combined with enable
            // = 1. For example, IDs {10, 11} give id in (10, 11) and enable = 1.
            Set<Long> notSyncPlatIdList = configItemDomainService.queryNotSyncConfigNumber();
            List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(1);
            qFilterList.add(new QFilter("id", "in", notSyncPlatIdList).and(enableFilter));
            // A null scheme ID means no filter scheme is set for this category.
            this.showConfigForm(opKey, qFilterList, null);
        }
        // 扩展配置
        if (HRStringUtils.equals(opKey, COUNT_NUM_LIST.get(1))
            || HRStringUtils.equals(opKey, COUNT_NAME_LIST.get(1))
            || HRStringUtils.equals(opKey, COUNT_JUMP_LIST.get(1))) {
            // No QFilters are passed here, so the opened list is narrowed by the filter scheme ID
            // alone.
            this.showConfigForm(opKey, null, "3RU=AK0CF5/E");
        }
        // 预置配置
        if (HRStringUtils.equals(opKey, COUNT_NUM_LIST.get(2))
            || HRStringUtils.equals(opKey, COUNT_NAME_LIST.get(2))
            || HRStringUtils.equals(opKey, COUNT_JUMP_LIST.get(2))) {
            this.showConfigForm(opKey, null, "3RU=H2LIW/=Y");
        }
        // 刷新
        if (HRStringUtils.equals(opKey, REFRESHCOUNT)) {
            sendActionReFresh();
        }
    }

    private void showConfigForm(String opkey, List<QFilter> qFilterList, String schemeId) {
        ListShowParameter showParameter;
        // The session key is this card's page ID plus the clicked control key. Each control
        // therefore reuses its own tab, and the number and name labels of one category keep
        // separate tabs.
        String pageId = SessionManager.getCurrent().get(getView().getPageId() + opkey);
        // The stored page is reused only while it still maps to a live view. Otherwise a new
        // parameter is built and its page ID replaces the stale session entry.
        if (!HRStringUtils.isEmpty(pageId) && SessionManager.getCurrent().getView(pageId) != null) {
            showParameter = (ListShowParameter) SessionManager.getCurrent().getFormShowParameter(pageId);
        } else {
            showParameter = new ListShowParameter();
            showParameter.setFormId("bos_templatetreelist");
            SessionManager.getCurrent().put(getView().getPageId() + opkey, showParameter.getPageId());
        }
        if (HRStringUtils.isNotEmpty(schemeId)) {
            showParameter.setFilterSchemeId(schemeId);
        }
        if (CollectionUtils.isNotEmpty(qFilterList)) {
            showParameter.getListFilterParameter().setQFilters(qFilterList);
            // Set only when QFilters were supplied, which happens only in the not-synchronized
            // branch; it tells the opened list that its rows were restricted to those IDs.
            showParameter.setCustomParam("notSyncConfigItem", Boolean.TRUE.toString());
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setHasRight(false);
        showParameter.setBillFormId("hrdt_configitems");
        showParameter.setAppId("hrdt");
        this.getView().showForm(showParameter);
    }

    // 发送回调事件刷新数字
    private void sendActionReFresh() {
        // The numbers are hidden and the spinners shown in this request; the actual requery
        // happens later in clientCallBack.
        setlabelNumVisible(Boolean.FALSE);
        setLoadingImageVisible(Boolean.TRUE);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        Map<String, Object> param = new HashMap<>();
        param.put("name", REFRESH_CARD);
        // The client is asked to call back under REFRESH_CARD asynchronously with zero delay.
        param.put("duration", 0);
        param.put("async", true);
        proxy.addAction("addClientCallBack", param);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        // Other callbacks pass through to the base class untouched.
        if (e != null && HRStringUtils.equals(e.getName(), REFRESH_CARD) && e.getName().startsWith(REFRESH_CARD)) {
            setLabelNum();
            setLoadingImageVisible(Boolean.FALSE);
            setlabelNumVisible(Boolean.TRUE);
        }
    }

    private void setLabelNum() {
        // The not-synchronized count is the size of the returned ID set; the other two counts come
        // back as ints.
        Set<Long> notSyncPlatIdList = configItemDomainService.queryNotSyncConfigNumber();
        ((Label) getView().getControl(COUNT_NUM_LIST.get(0))).setText(notSyncPlatIdList.size() + "");
        int extConfCount = configItemDomainService.queryExtendConfigNumber();
        ((Label) getView().getControl(COUNT_NUM_LIST.get(1))).setText(extConfCount + "");
        int presetConfCount = configItemDomainService.queryPresetConfigNumber();
        ((Label) getView().getControl(COUNT_NUM_LIST.get(2))).setText(presetConfCount + "");
    }

    private void setLoadingImageVisible(Boolean isVisible) {
        Map<String, Object> prop = new HashMap<String, Object>(1);
        prop.put(VI, isVisible);
        COUNT_IMG_LIST.forEach(img -> {
            this.getView().updateControlMetadata(img, prop);
            // The loading image URL is set only when showing; hiding changes only visibility.
            if (isVisible) {
                ((Image) this.getControl(img)).setUrl(WAITING_IMAGE);
            }
        });
    }

    /**
     * Only the number labels are toggled; the name labels stay visible throughout a refresh.
     */
    private void setlabelNumVisible(Boolean isVisible) {
        Map<String, Object> prop = new HashMap<String, Object>(1);
        prop.put(VI, isVisible);
        COUNT_NUM_LIST.forEach(count -> this.getView().updateControlMetadata(count, prop));
    }
}
