package kd.hdtc.hrdt.business.application.service.extendplatform.base;

import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelMainEntityBo;

/**
 * 业务模型应用服务
 */
public interface IBizModelApplicationService {

    /**
     * 业务模型主实体信息，字段按元数据顺序
     *
     * @param bizModelId 业务模型id
     * @param withInherited 是否包含继承自父表单的字段
     * @return 主实体信息，无该业务模型时为 null
     */
    BizModelMainEntityBo getMainEntityInfoByBizModelId(Long bizModelId, boolean withInherited);
}
