/*
 * Sets up the multi-person file tool list. It sorts rows by effective status and then newest
 * first, and refreshes after the effect operation. It restricts the business model pickers in the
 * filter panel: name and number go through a filter the tools application service builds for one
 * fixed model id, and the id picker is limited to entity-type models. Common filter columns take
 * their defaults from the "effectivestatus" and "bizmodel.id" show parameters when the panel is
 * set up.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.list.biztoolsl;

import java.util.Collections;
import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.IToolsApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;

import org.apache.commons.lang3.StringUtils;

/**
 *多人档案维护插件
 */
public class MulPersonFileToolListPlugin extends HDTCDataBaseList {

    /**
     * 应用云应用接口
     */
    private IToolsApplicationService toolsApplicationService = ServiceFactory.getService(IToolsApplicationService.class);

    /**
     * 设置过滤事件
     * @param event
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        // Rows with the same status value sit together, and the newest creation time comes first
        // inside each group.
        event.setOrderBy("effectivestatus asc,createtime desc");
    }

    /**
     * 执行操作后事件
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        //生效工具
        if (StringUtils.equals("effect", operateKey) && operationResult != null) {
            // Any non-null result triggers the refresh, even if the effect operation succeeded on
            // no row.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 单据列表过滤面板中的基础资料F7选择框在弹出基础资料列表前事件。该事件为侦听基础资料过滤字段的单击弹窗事件，在其弹出之前即触发该事件。
     * @param args
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // Only the three bizmodel fields get a custom filter here; every other field keeps the
        // base class behaviour.
        if ("bizmodel.name".equals(args.getFieldName()) || "bizmodel.number".equals(args.getFieldName())) {
            //按指定业务模型构建过滤条件
            QFilter qfilter = toolsApplicationService.buildBizModelQFilter(1827609938260771840L);
            // Both the name and the number picker receive this same one-element filter list.
            args.setCustomQFilters(Collections.singletonList(qfilter));
        } else if ("bizmodel.id".equals(args.getFieldName())) {
            //默认为实体
            QFilter qfilter = new QFilter("bizmodeltype.number", "=", "entity");
            // The id picker shows only models whose type number is "entity".
            args.setCustomQFilters(Collections.singletonList(qfilter));
        }
    }

    /**
     * 过滤面板初始事件
     * @param args
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // An empty or null column list ends setup before the show parameters are read.
        if (CollectionUtils.isEmpty(commonFilterColumns)) {
            return;
        }
        String effectiveStatus = (String) this.getView().getFormShowParameter().getCustomParam("effectivestatus");
        String bizModelId = (String) this.getView().getFormShowParameter().getCustomParam("bizmodel.id");
        // Both parameters are read once and applied to every matching column. For example,
        // effectivestatus "0" and bizmodel.id "55" set the status column to "0" and each column
        // starting with "bizmodel" to "55".
        for (FilterColumn column : commonFilterColumns) {
            if (kd.hdtc.hrdbs.common.util.StringUtils.isNotEmpty(effectiveStatus) && "effectivestatus".equals(column.getFieldName())) {
                column.setDefaultValue(effectiveStatus);
            } else if (column.getFieldName().startsWith("bizmodel")) {
                column.setDefaultValue(bizModelId);
            }
        }
    }
}
