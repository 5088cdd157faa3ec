/*
 * Runs the business model version record list. Whether the list was opened with a "menulist" show
 * parameter decides which of the download and rollback buttons stays visible. The list handles the
 * view-detail, download-code-package and rollback operations. The view and rollback operations and
 * the ability_name hyperlink all open a modal record detail form through showRecordDetail.
 * Downloading is done by the record application service, and its boolean result picks the notice
 * that is shown.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.list;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.IBizModelRecordApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hr.hbp.common.util.HRStringUtils;

public class BizModelRecordListPlugin extends HDTCDataBaseList {
    /**
     * 应用云应用接口
     */
    IBizModelRecordApplicationService bizModelRecordApplicationService = ServiceFactory.createInstance(IBizModelRecordApplicationService.class);

    /**
     * 绑定数据后事件
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // In menu-list mode the rollback button is hidden and download stays; any other opening
        // hides download and leaves rollback.
        if (this.getView().getFormShowParameter().getCustomParams().containsKey("menulist")) {
            this.getView().setVisible(false, new String[]{"rollbackdata"});
        } else {
            this.getView().setVisible(false, new String[]{"downcodepackage"});
        }
    }

    /**
     * 执行操作后事件
     *
     * @param arg
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        // Each branch works on the ids that succeeded in the operation. View detail opens only the
        // first one and passes no entry id.
        if (HRStringUtils.equals(arg.getOperateKey(), "viewdetail")) {
            //扩展平台版本记录查看详情
            showRecordDetail(ConvertUtils.toLong(arg.getOperationResult().getSuccessPkIds().get(0)), null, "viewdetail");
        } else if (HRStringUtils.equals(arg.getOperateKey(), "downcodepackage")) {
            //下载代码包
            List<Object> ids = arg.getOperationResult().getSuccessPkIds();
            //下载文件
            if (bizModelRecordApplicationService.downloadRecordByIds(ids, this.getView())) {
                //页面缓存中无数据编号时才提示下载成功，否则清除该缓存
                if (HRStringUtils.isEmpty(this.getView().getPageCache().get("datanumber"))) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("下载成功", "BizModelRecordListPlugin_0", "hdtc-hrdt-formplugin", new Object[0]));
                } else {
                    this.getView().getPageCache().remove("datanumber");
                }
            } else {
                // Shown whenever the service returns false for the selected ids.
                this.getView().showErrorNotification(ResManager.loadKDString("下载失败", "BizModelRecordListPlugin_1", "hdtc-hrdt-formplugin", new Object[0]));
            }
        } else if (HRStringUtils.equals(arg.getOperateKey(), "rollbackdata")) {
            //版本记录回滚
            if (arg.getOperationResult().getSuccessPkIds().size() > 1) {
                // Rollback takes one record at a time, so more than one successful id stops here
                // without opening anything.
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条回滚", "BizModelRecordListPlugin_2", "hdtc-hrdt-formplugin", new Object[0]));
                return;
            }
            // A single id opens in the same detail form, flagged "viewdetail" just like the view
            // operation.
            showRecordDetail(ConvertUtils.toLong(arg.getOperationResult().getSuccessPkIds().get(0)), null, "viewdetail");
        }
    }

    /**
     * 设置过滤事件
     *
     * @param e
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Newest records come first, and records with the same creation time are ordered by
        // business model id.
        e.setOrderBy("createtime desc,bizmodel.id asc");
    }

    /**
     * 版本记录明细页面跳转
     *
     * @param pkValue
     * @param entryPkValue
     * @param sign
     */
    private void showRecordDetail(Long pkValue, Long entryPkValue, String sign) {
        // Every path opens the same form id, "hrdt_recorddetail", as a modal dialog.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrdt_recorddetail");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", pkValue);
        parameter.setCustomParam("entryentity", entryPkValue);
        // The sign becomes the name of a parameter set to "1". Operations pass "viewdetail" and
        // the hyperlink passes "ability_name", so the detail form receives a different parameter
        // for each path.
        parameter.setCustomParam(sign, "1");
        // The menu-list marker is passed on only when this list was itself opened with it.
        if (this.getView().getFormShowParameter().getCustomParams().containsKey("menulist")) {
            parameter.setCustomParam("menulist", "menulist");
        }
        this.getView().showForm(parameter);
    }

    /**
     * BillList超链接点击事件
     *
     * @param args
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 取消超链事件 把超链事件改为普通事件，用于处理行主键
        args.setCancel(true);
        // Every hyperlink click has already been cancelled, so clicks on fields other than
        // ability_name open nothing.
        String fieldName = args.getFieldName();
        if (HRStringUtils.equals(fieldName, "ability_name")) {
            // The entry key comes from the row at the clicked index and the record key from the
            // focused row. For example, clicking ability_name opens the detail with id set to that
            // record and entryentity set to that entry.
            Long entryPrimaryKeyValue = ConvertUtils.toLong(((BillList) args.getHyperLinkClickEvent().getSource())
                    .getCurrentListAllRowCollection().get(args.getRowIndex()).getEntryPrimaryKeyValue());
            Long pkValue = ConvertUtils.toLong(((BillList) args.getHyperLinkClickEvent().getSource()).getFocusRowPkId());
            showRecordDetail(pkValue, entryPrimaryKeyValue, "ability_name");
        }
    }
}
