/*
 * Carries what describes a business model's main entity: the unit it belongs to, its name and
 * description, the form it inherits, and its fields.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务模型主实体信息
 */
public class BizModelMainEntityBo {

    /**
     * 所属业务单元（上级业务模型）id
     */
    private Long bizModelUnit;
    private String name;
    private String description;
    /**
     * 主实体继承的表单编码
     */
    private String parentId;
    /**
     * The list starts empty and has no setter, so callers add fields to the list that the getter
     * returns.
     */
    private List<BizModelConfigFieldBo> mainEntityFields = new ArrayList<>();

    public Long getBizModelUnit() {
        return bizModelUnit;
    }

    public void setBizModelUnit(Long bizModelUnit) {
        this.bizModelUnit = bizModelUnit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<BizModelConfigFieldBo> getMainEntityFields() {
        return mainEntityFields;
    }
}
