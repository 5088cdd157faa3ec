/*
 * After the list binds its data, hides the toolbar buttons named by needHideButtons whenever
 * ISVServiceHelper reports that the environment is not the Kingdee ISV one.
 */
package kd.hdtc.hrdt.formplugin.web.common.list;

import java.util.EventObject;

import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 非金蝶ISV环境下隐藏指定按钮的列表插件
 */
public class ISVButtonControlListPlugin extends HDTCDataBaseList {
    @Override
    public void afterBindData(EventObject e) {
        // The base binding runs first, so the hiding is applied on top of whatever it set up.
        super.afterBindData(e);
        if (!ISVServiceHelper.isKingdeeISV()) {
            hideButtons();
        }
    }

    private void hideButtons() {
        this.getView().setVisible(false, needHideButtons());
    }

    /**
     * Subclasses override this to hide a different set of button keys; the default hides the new
     * and delete buttons.
     */
    protected String[] needHideButtons() {
        return new String[]{"tblnew","tbldel"};
    }
}
