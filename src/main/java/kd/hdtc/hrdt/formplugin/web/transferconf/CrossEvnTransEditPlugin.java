/*
 * Drives the cross-environment migration workbench form. After data binding it embeds the count
 * card and the quick-open card into containers and shows the panels that match the two radio
 * groups; any property change re-evaluates those panels. Clicks on the buttons in BTN_LIST open
 * lists in the hrdt app or open the instruction document. The document address is read from base
 * configuration, with a built-in fallback when none is configured.
 */
package kd.hdtc.hrdt.formplugin.web.transferconf;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.config.IHRDTBaseConfigDomainService;
import kd.hdtc.hrdt.formplugin.web.utils.CommonPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 迁移配置-工作台-跨环境迁移卡片插件
 */
public class CrossEvnTransEditPlugin extends HDTCDataBaseEdit {

    private static final String INSTRUCTION = "instruction";
    // 跨环境迁移指引文档离线链接
    private static final String OFF_LINE_INSTRUCTION = "https://docs.example/article/517349359789209600";
    // 跨环境迁移指引文档在线链接
    private static final String ON_LINE_INSTRUCTION = "https://docs.example/article/517349677683956736";
    // 迁移方式单选框（0 离线，1 在线）
    private static final String RADIO_GROUP = "radiogroup";
    // 环境类型单选框
    private static final String ENV_RADIO_GROUP = "envradiogroup";
    // 离线迁移配置面板
    private static final String OUT_CONFIG_AP = "outconfigap";
    // 离线迁移目标面板
    private static final String OUT_TARGET_AP = "outtargetap";
    // 在线迁移配置面板
    private static final String ONLINE_CONFIG_AP = "onlineconfigap";
    // 在线迁移目标面板
    private static final String ONLINE_TARGET_AP = "onlinetargetap";
    /**
     * Container refreshed at the end of changeShowAp so the visibility changes reach the client.
     */
    private static final String OPERATE_STEP_AP = "operatestepap";
    // 离线迁移操作流程
    private static final String OFF_LINE_TRANS_PROCESS = "offlinetransprocess";
    // 在线迁移操作流程
    private static final String ONLINE_TRANS_PROCESS = "onlinetransprocess";
    /**
     * Same key as RADIO_GROUP; this constant is the one used when reading the model.
     */
    private static final String RADIOGROUP = "radiogroup";
    private static final String CONF_ITEM_COUNT_CARD = "confitemcountcard";
    private static final String CONF_QUICK_OPEN = "confquickopen";
    private static final String BASIC_CONFIG_CENTER = "basicconfigcenter";

    private static final String TRANSFER_PACKAGE_MANAGE = "transterpackagemanage";
    /**
     * Appending an int forms keys such as "basicconfigcenter1" and "transterpackagemanage3".
     * Several buttons lead to the same page because click matches these by prefix.
     */
    private static final List<String> BTN_LIST = Lists.newArrayList(INSTRUCTION, BASIC_CONFIG_CENTER + 1,
            BASIC_CONFIG_CENTER + 2, "linkdatamanagecenter", "thirdpartyapp", "transconfigscheme",
            "transconfigscheme" + 1, TRANSFER_PACKAGE_MANAGE + 1, TRANSFER_PACKAGE_MANAGE + 2,
            TRANSFER_PACKAGE_MANAGE + 3);
    /**
     * Reads the instruction addresses from base configuration in openInstructionUrl.
     */
    IHRDTBaseConfigDomainService ihrdtBaseConfigDomainService = ServiceFactory.getService(IHRDTBaseConfigDomainService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_LIST.toArray(new String[0]));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both cards open inside containers on every bind, so the target keys must exist as
        // containers in this form's layout.
        showCardPage(CONF_ITEM_COUNT_CARD, "hrdt_confitemcountcard");
        showCardPage(CONF_QUICK_OPEN, "hrdt_confquickopen");
        // Applies the panel visibility for the values loaded with the form, before any user
        // change.
        changeShowAp();
    }

    private void showCardPage(String targetKey, String formId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        this.getView().showForm(showParameter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The source is cast without a check; every registered key in BTN_LIST is a control.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, INSTRUCTION)) {
            openInstructionUrl();
        } else if (key.startsWith(BASIC_CONFIG_CENTER)) {
            CommonPageUtils.showFormInHrdtApp(getView(), "ricc_templatetreelist",
                    "ricc_configitems", BASIC_CONFIG_CENTER);
        } else if (HRStringUtils.equals(key, "linkdatamanagecenter")) {
            CommonPageUtils.showFormInHrdtApp(this.getView(), "bos_list",
                    "ricc_destaccount",
                    key);
        } else if (HRStringUtils.equals(key, "thirdpartyapp")) {
            CommonPageUtils.showFormInHrdtApp(this.getView(), "bos_list", "third_app",
                    key);
        } else if (key.startsWith(TRANSFER_PACKAGE_MANAGE)) {
            // All three package buttons reach this branch and pass the same base key.
            CommonPageUtils.showFormInHrdtApp(this.getView(), "bos_list", "ricc_datapacket",
                    TRANSFER_PACKAGE_MANAGE);
        } else if (key.startsWith("transconfigscheme")) {
            CommonPageUtils.showFormInHrdtApp(this.getView(), "bos_templatetreelist",
                    "hrdt_configitems", key);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 单选值变化后切换面板显示
        changeShowAp();
        super.propertyChanged(e);
    }

    // 根据迁移方式和环境类型切换面板显示
    private void changeShowAp() {
        DynamicObject modelValue = this.getModel().getDataEntity();
        // Both fields are compared as strings "0" or "1". For example, mode "1" with environment
        // "0" shows the online config panel and online process and hides the other four.
        String radioGroupVal = modelValue.getString(RADIOGROUP);
        String envRadioGroupVal = modelValue.getString(ENV_RADIO_GROUP);
        // 离线迁移，环境类型为0
        if (StringUtils.equals("0", radioGroupVal) && StringUtils.equals("0", envRadioGroupVal)) {
            this.getView().setVisible(Boolean.TRUE, OUT_CONFIG_AP, OFF_LINE_TRANS_PROCESS);
            this.getView().setVisible(Boolean.FALSE, OUT_TARGET_AP, ONLINE_CONFIG_AP, ONLINE_TARGET_AP, ONLINE_TRANS_PROCESS);
        } else if (StringUtils.equals("0", radioGroupVal) && StringUtils.equals("1", envRadioGroupVal)) {
            this.getView().setVisible(Boolean.TRUE, OUT_TARGET_AP, OFF_LINE_TRANS_PROCESS);
            this.getView().setVisible(Boolean.FALSE, OUT_CONFIG_AP, ONLINE_CONFIG_AP, ONLINE_TARGET_AP, ONLINE_TRANS_PROCESS);
        } else if (StringUtils.equals("1", radioGroupVal) && StringUtils.equals("0", envRadioGroupVal)) {
            this.getView().setVisible(Boolean.TRUE, ONLINE_CONFIG_AP, ONLINE_TRANS_PROCESS);
            this.getView().setVisible(Boolean.FALSE, OUT_CONFIG_AP, OUT_TARGET_AP, ONLINE_TARGET_AP, OFF_LINE_TRANS_PROCESS);
        } else if (StringUtils.equals("1", radioGroupVal) && StringUtils.equals("1", envRadioGroupVal)) {
            this.getView().setVisible(Boolean.TRUE, ONLINE_TARGET_AP, ONLINE_TRANS_PROCESS);
            this.getView().setVisible(Boolean.FALSE, OUT_CONFIG_AP, OUT_TARGET_AP, ONLINE_CONFIG_AP, OFF_LINE_TRANS_PROCESS);
        }
        // The container is refreshed even when no branch matched.
        this.getView().updateView(OPERATE_STEP_AP);
    }

    private void openInstructionUrl() {
        // toString requires the radio group to hold a value.
        String radioGroupField = getModel().getValue(RADIOGROUP).toString();
        // 离线迁移
        if (HRStringUtils.equals(radioGroupField, "0")) {
            String offLineInstruction = ihrdtBaseConfigDomainService.queryBaseConfigValueByNumber("off_line_instruction");
            // A configured address takes precedence; the constant is used only when the configured
            // value is null or empty.
            if (HRStringUtils.isEmpty(offLineInstruction)) {
                this.getView().openUrl(OFF_LINE_INSTRUCTION);
            } else {
                this.getView().openUrl(offLineInstruction);
            }
        } else {
            // 在线迁移
            String onLineInstruction = ihrdtBaseConfigDomainService.queryBaseConfigValueByNumber("on_line_instruction");
            if (HRStringUtils.isEmpty(onLineInstruction)) {
                this.getView().openUrl(ON_LINE_INSTRUCTION);
            } else {
                this.getView().openUrl(onLineInstruction);
            }
        }
    }

}
