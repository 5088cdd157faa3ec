package kd.hdtc.hrdt.business.application.service.extendplatform.client;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelAbilityBo;

/**
 * 扩展平台客户端页面应用服务
 */
public interface IExtendPlatformClientServiceApplication {

    /**
     * 构建业务模型树
     *
     * @return {"tree": 根节点（含子节点）, "data": 全部节点}，无业务模型时为空
     */
    Map<String, Object> buildExtendPlatformTree();

    /**
     * 业务模型下可用的能力项
     *
     * @param bizModelId 业务模型id
     * @return 能力项
     */
    List<BizModelAbilityBo> getAbilitiesByBizModel(Long bizModelId);
}
