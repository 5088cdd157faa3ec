/*
 * Builds a filter on business model ids. It queries the enabled hrdt_bizmodelability rows that
 * point at the given tool and returns an id-in filter over their models.
 */
package kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.impl;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.IToolsApplicationService;

/**
 * 工具应用服务实现
 */
public class ToolsApplicationServiceImpl implements IToolsApplicationService {

    @Override
    public QFilter buildBizModelQFilter(long toolId) {
        QFilter filter = new QFilter("tool.id", "=", toolId).and(new QFilter("enable", "=", "1"));
        Set<Long> bizModelIds = QueryServiceHelper.query("hrdt_bizmodelability", "bizmodel.id as bizmodelid",
            new QFilter[] {filter}).stream().map(row -> row.getLong("bizmodelid")).collect(Collectors.toSet());
        return new QFilter("id", "in", bizModelIds);
    }
}
