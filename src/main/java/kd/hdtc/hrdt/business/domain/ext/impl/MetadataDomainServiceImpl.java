/*
 * Reads an entity's runtime metadata and returns its items filtered by two switches: whether items
 * inherited from the parent form stay, and whether entry-level items stay. A missing entity gives
 * an empty result.
 */
package kd.hdtc.hrdt.business.domain.ext.impl;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdt.business.common.model.MetadataBo;
import kd.hdtc.hrdt.business.domain.ext.IMetadataDomainService;

/**
 * 元数据领域服务实现
 */
public class MetadataDomainServiceImpl implements IMetadataDomainService {

    @Override
    public MetadataBo getMetaInfoByNumber(String number, boolean includeInherited, boolean includeEntries) {
        MetadataBo metadataBo = new MetadataBo();
        EntityMetadata entity = (EntityMetadata) MetadataDao.readRuntimeMeta(number, MetaCategory.Entity);
        if (entity == null) {
            return metadataBo;
        }
        String parentId = entity.getParentId();
        // The parent is read only when inherited items must be removed and a parent id exists.
        // Otherwise the key set stays empty and no item is dropped as inherited.
        EntityMetadata parent = includeInherited || StringUtils.isEmpty(parentId) ? null
            : (EntityMetadata) MetadataDao.readRuntimeMeta(parentId, MetaCategory.Entity);
        Set<String> inheritedKeys = parent == null ? Set.of()
            : parent.getItems().stream().map(EntityItem::getKey).collect(Collectors.toSet());
        for (EntityItem<?> item : entity.getItems()) {
            // 表头字段的上级为空；分录元素不是字段
            boolean header = item.getParentId() == null && item instanceof Field;
            // Any item whose key also appears in the parent is dropped. With includeEntries false,
            // only fields without a parent stay, so entries and the fields inside them are left
            // out.
            if ((includeEntries || header) && !inheritedKeys.contains(item.getKey())) {
                metadataBo.getItems().add(item);
            }
        }
        return metadataBo;
    }
}
