/*
 * Quick-entry card whose three image controls each open a list page in the hrdt app through
 * CommonPageUtils. registerListener subscribes whichever images exist in the layout, and click
 * maps the clicked key to a list form and entity.
 */
package kd.hdtc.hrdt.formplugin.web.transferconf;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.hdtc.hrdt.formplugin.web.utils.CommonPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 迁移配置-工作台-快速入口卡片插件
 */
public class ConfQuickOpenCardPlugin extends GridCardPlugin {
    private static final String BASIC_CONFIG_CENTER = "basicconfigcenter";
    private static final String TRANSTER_PACKAGE_MANAGE = "transterpackagemanage";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Image transConfigSchemeImage = getControl("transconfigscheme");
        // The null checks let the card work when a layout leaves out any of the images.
        if (transConfigSchemeImage != null) {
            transConfigSchemeImage.addClickListener(this);
        }
        Image basicConfigCenter = getControl(BASIC_CONFIG_CENTER);
        if (basicConfigCenter != null) {
            basicConfigCenter.addClickListener(this);
        }
        Image transterPackageManage = getControl(TRANSTER_PACKAGE_MANAGE);
        if (transterPackageManage != null) {
            transterPackageManage.addClickListener(this);
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String opKey = "";
        Object source = e.getSource();
        if (source instanceof Control) {
            opKey = ((Control) source).getKey();
        }
        // opKey is empty when the source is not a Control, and unknown keys open nothing. The
        // clicked key itself is passed as the last argument.
        if (HRStringUtils.equals(opKey, "transconfigscheme")) {
            CommonPageUtils.showFormInHrdtApp(this.getView(), "bos_templatetreelist",
                    "hrdt_configitems", opKey);
        } else if (HRStringUtils.equals(opKey, BASIC_CONFIG_CENTER)) {
            CommonPageUtils.showFormInHrdtApp(this.getView(), "ricc_templatetreelist",
                    "ricc_configitems", opKey);
        } else if (HRStringUtils.equals(opKey, TRANSTER_PACKAGE_MANAGE)) {
            // Package management opens a plain bos_list instead of a tree list.
            CommonPageUtils.showFormInHrdtApp(this.getView(), "bos_list",
                    "ricc_datapacket", opKey);
        }
    }
}
