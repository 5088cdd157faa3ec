/*
 * Node of the business model tree built by buildExtendPlatformTree. Each node holds its model's
 * id, long-number key, display text and type number, and its children list links the hierarchy.
 */
package kd.hdtc.hrdt.business.application.service.extendplatform.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展平台业务模型树节点，key 为节点的长编码（以 "." 分隔）
 */
public class BizModelTreeBo {

    /**
     * The model id, as a string.
     */
    private String id;
    private String key;
    private String number;
    private String name;
    private String description;
    /**
     * The number of the model's type, read from bizmodeltype.number.
     */
    private String bizModelType;
    /**
     * Created together with the node and has no setter. The builder appends into the returned list
     * directly, in query order.
     */
    private List<BizModelTreeBo> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getBizModelType() {
        return bizModelType;
    }

    public void setBizModelType(String bizModelType) {
        this.bizModelType = bizModelType;
    }

    public List<BizModelTreeBo> getChildren() {
        return children;
    }
}
