/*
 * Base edit page for standard basic-data records that keeps every form not opened for creation
 * read-only. preOpenForm switches any non-ADDNEW status to VIEW before the page is built.
 * afterBindData then hides the bar_modify button for preset records or records whose enable field
 * holds "0".
 */
package kd.hdtc.hrdt.formplugin.web.common.form;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * 基础资料标准单据编辑页基类
 */
public class BaseDataCommonEditPlugin extends HDTCDataBaseEdit {

    public BaseDataCommonEditPlugin() {
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // Only ADDNEW keeps its status, so an opened existing record (EDIT or any other status)
        // starts in VIEW.
        if (!OperationStatus.ADDNEW.equals(formShowParameter.getStatus())) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The check runs after binding because it reads the loaded record. For example,
        // issyspreset false with enable "1" leaves bar_modify visible.
        if (dataEntity.getBoolean("issyspreset") || "0".equals(dataEntity.getString("enable"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modify"});
        }

    }
}
