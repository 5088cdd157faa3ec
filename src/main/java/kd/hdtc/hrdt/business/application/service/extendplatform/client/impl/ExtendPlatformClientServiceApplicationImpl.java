/*
 * Feeds the extension platform client with the business model tree and with the abilities of a
 * chosen model. buildExtendPlatformTree reads all hrdt_bizmodel rows once and makes one
 * BizModelTreeBo per row, keyed by id. It then links each node under its parent, and getLongNumber
 * fills each node's key. getAbilitiesByBizModel maps the enabled ability rows of one model to
 * BizModelAbilityBo.
 */
package kd.hdtc.hrdt.business.application.service.extendplatform.client.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelAbilityBo;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelTreeBo;
import kd.hdtc.hrdt.business.application.service.extendplatform.client.IExtendPlatformClientServiceApplication;

/**
 * 扩展平台客户端应用服务实现
 */
public class ExtendPlatformClientServiceApplicationImpl implements IExtendPlatformClientServiceApplication {

    @Override
    public Map<String, Object> buildExtendPlatformTree() {
        // The null filter loads every model. Sorting by index then number sets both root order and
        // child order, because nodes are appended in row order.
        DynamicObjectCollection rows = QueryServiceHelper.query("hrdt_bizmodel",
            "id,number,name,description,longnumber,parent.id as parentid,bizmodeltype.number as typenumber", null,
            "index asc,number asc");
        Map<String, Object> result = new HashMap<>(4);
        // With no rows, the map is empty and has neither a "tree" nor a "data" key.
        if (rows.isEmpty()) {
            return result;
        }
        Map<Long, DynamicObject> rowMap = new HashMap<>(rows.size());
        // The id-to-row map lets getLongNumber walk up the parents without further queries.
        rows.forEach(row -> rowMap.put(row.getLong("id"), row));
        // LinkedHashMap keeps the query order for the flat "data" list.
        Map<Long, BizModelTreeBo> nodes = new LinkedHashMap<>(rows.size());
        for (DynamicObject row : rows) {
            BizModelTreeBo node = new BizModelTreeBo();
            node.setId(row.getString("id"));
            node.setKey(getLongNumber(row, rowMap));
            node.setNumber(row.getString("number"));
            node.setName(row.getString("name"));
            // 描述为空时给空串，客户端回传的节点信息需有描述
            node.setDescription(Objects.toString(row.getString("description"), ""));
            node.setBizModelType(row.getString("typenumber"));
            nodes.put(row.getLong("id"), node);
        }
        List<BizModelTreeBo> tree = new ArrayList<>();
        for (DynamicObject row : rows) {
            // 父节点不在树中的节点作为根节点
            BizModelTreeBo parent = nodes.get(row.getLong("parentid"));
            BizModelTreeBo node = nodes.get(row.getLong("id"));
            // A row with parent id 0, or with a parent outside the result, finds no node and
            // becomes a root. A row whose parent is itself also becomes a root instead of its own
            // child.
            if (parent == null || parent == node) {
                tree.add(node);
            } else {
                parent.getChildren().add(node);
            }
        }
        result.put("tree", tree);
        // "data" is a flat copy of every node; the same node objects also appear nested under
        // "tree".
        result.put("data", new ArrayList<>(nodes.values()));
        return result;
    }

    /**
     * 长编码：已保存的长编码，否则由上级节点编码逐级拼接
     */
    private String getLongNumber(DynamicObject row, Map<Long, DynamicObject> rowMap) {
        // A stored long number is used as it is, even if it differs from the parent chain.
        String longNumber = row.getString("longnumber");
        if (StringUtils.isNotEmpty(longNumber)) {
            return longNumber;
        }
        StringBuilder builder = new StringBuilder(row.getString("number"));
        DynamicObject parent = rowMap.get(row.getLong("parentid"));
        // The loop stops at a missing parent, at a row that is its own parent, or after
        // rowMap.size() steps, so a parent cycle cannot loop forever. For C under B under A with
        // no stored long numbers, it builds A.B.C.
        for (int depth = 0; parent != null && parent != row && depth < rowMap.size(); depth++) {
            builder.insert(0, parent.getString("number") + ".");
            parent = rowMap.get(parent.getLong("parentid"));
        }
        return builder.toString();
    }

    @Override
    public List<BizModelAbilityBo> getAbilitiesByBizModel(Long bizModelId) {
        List<BizModelAbilityBo> abilities = new ArrayList<>();
        if (bizModelId == null) {
            return abilities;
        }
        // Only abilities of this model whose enable is "1" are returned, ordered by number.
        QFilter filter = new QFilter("bizmodel.id", "=", bizModelId).and(new QFilter("enable", "=", "1"));
        DynamicObjectCollection rows = QueryServiceHelper.query("hrdt_bizmodelability",
            "number,name,description,type,tool.id as toolid,tool.toolpageaddr as toolpageaddr,"
                + "tool.formtoolpageaddr as formtoolpageaddr,knowledge.id as knowledgeid,"
                + "knowledge.knowledgelink as knowledgelink",
            new QFilter[] {filter}, "number asc");
        for (DynamicObject row : rows) {
            BizModelAbilityBo ability = new BizModelAbilityBo();
            String type = row.getString("type");
            // Takes the knowledge id when type is "knowledge"; otherwise it takes the tool id.
            ability.setId(row.getString("knowledge".equals(type) ? "knowledgeid" : "toolid"));
            ability.setNumber(row.getString("number"));
            ability.setName(row.getString("name"));
            ability.setDescription(row.getString("description"));
            ability.setType(type);
            ability.setToolpageaddr(row.getString("toolpageaddr"));
            ability.setFormtoolpageaddr(row.getString("formtoolpageaddr"));
            ability.setKnowledgelink(row.getString("knowledgelink"));
            abilities.add(ability);
        }
        return abilities;
    }
}
