package kd.hdtc.hrdt.business.domain.ext;

import kd.hdtc.hrdt.business.common.model.MetadataBo;

/**
 * 元数据领域服务
 */
public interface IMetadataDomainService {

    /**
     * 按表单编码取实体元素；includeInherited 为 false 时去掉从父表单继承的元素，includeEntries 为 false 时去掉分录及其字段。
     * 无该表单时元素为空
     */
    MetadataBo getMetaInfoByNumber(String number, boolean includeInherited, boolean includeEntries);
}
