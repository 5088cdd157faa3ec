package kd.hdtc.hrdt.business.application.service.extendplatform.tools.common;

import kd.bos.orm.query.QFilter;

/**
 * 工具应用服务
 */
public interface IToolsApplicationService {

    /**
     * 业务模型过滤条件：只保留启用了该工具能力项的业务模型
     */
    QFilter buildBizModelQFilter(long toolId);
}
