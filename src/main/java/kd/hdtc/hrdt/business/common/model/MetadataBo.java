/*
 * Holds the entity items chosen by the metadata domain service, in a list that callers fill and
 * read directly.
 */
package kd.hdtc.hrdt.business.common.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityItem;

/**
 * 表单元数据信息：实体的元素（分录、字段）
 */
public class MetadataBo {

    private final List<EntityItem<?>> items = new ArrayList<>();

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
