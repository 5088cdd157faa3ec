/*
 * Configures a list of business-model tool records. Rows are sorted by effective status and then
 * by newest creation time. The business-model pickers in the filter panel are narrowed, and quick
 * filters are pre-filled from parameters passed when the list is opened. The list reloads after an
 * "effect" operation. The tools application service is fetched once per plugin instance and builds
 * one of the picker filters.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.list.commontools;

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
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.IToolsApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;

public class BizModelToolListPlugin extends HDTCDataBaseList {
   /**
    * Obtained from ServiceFactory when the plugin is constructed; filterContainerBeforeF7Select is
    * its only user.
    */
   private IToolsApplicationService toolsApplicationService = ServiceFactory.getService(IToolsApplicationService.class);

    @Override
    public void setFilter(SetFilterEvent event) {
        // 列表默认按照状态、创建时间排序
        event.setOrderBy("effectivestatus asc,createtime desc");
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // The base class handles the event first. Only the two field names below get custom
        // filters; any other picker keeps what the base class set.
        super.filterContainerBeforeF7Select(args);
        // 业务模型二级过滤
        if ("bizmodel.fullname".equals(args.getFieldName())) {
            // 通过工具服务按业务模型类型构建过滤条件
            QFilter qfilter = toolsApplicationService.buildBizModelQFilter(1692173864764765184L);
            args.setCustomQFilters(Collections.singletonList(qfilter));
        } else if ("bizmodel.id".equals(args.getFieldName())) {
            // 仅查询业务单元模型
            QFilter qfilter = new QFilter("bizmodeltype.number", "=", "bizunit");
            args.setCustomQFilters(Collections.singletonList(qfilter));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 获取快速过滤字段
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // With no quick filter columns there is nothing to pre-fill, so the open parameters are
        // not read.
        if (CollectionUtils.isEmpty(commonFilterColumns)) {
            return;
        }
        // 获取默认过滤的状态
        String effectiveStatus = (String) this.getView().getFormShowParameter().getCustomParam("effectivestatus");
        // 获取过滤的业务模型ID
        String bizModelId = (String) this.getView().getFormShowParameter().getCustomParam("bizmodel.id");
        for (FilterColumn column : commonFilterColumns) {
            // The status default is applied only when a non-empty status was passed. Every column
            // whose name starts with "bizmodel", such as bizmodel.id and bizmodel.fullname,
            // receives bizModelId even when it is null.
            if (StringUtils.isNotEmpty(effectiveStatus) && "effectivestatus".equals(column.getFieldName())) {
                // 默认过滤生效状态
                column.setDefaultValue(effectiveStatus);
            } else if (column.getFieldName().startsWith("bizmodel")) {
                // 带入业务模型基础资料
                column.setDefaultValue(bizModelId);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 生效后刷新页面
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only the operation key and the presence of a result object are checked before the list
        // is refreshed.
        if (StringUtils.equals("effect", operateKey) && operationResult != null) {
            getView().invokeOperation("refresh");
        }
    }
}
