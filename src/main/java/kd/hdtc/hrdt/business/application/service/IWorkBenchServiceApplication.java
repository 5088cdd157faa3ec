package kd.hdtc.hrdt.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 工作台应用服务：角色、常用工具、知识与工作项
 */
public interface IWorkBenchServiceApplication {

    /**
     * 当前用户尚未保存工作台角色时为 true
     */
    boolean isFirstIntoWorkBench();

    /**
     * 所有可用的工作台角色（id, number, name, index），按 index 排序
     */
    List<DynamicObject> queryAllWorkBenchRole();

    /**
     * 该 id 的角色；id 为空时取用户保存的角色，再取第一个可用角色。session 的 workbenchrole 记下所得角色 id
     */
    DynamicObject getWorkBenchRole(String id);

    /**
     * 保存当前用户的工作台角色，并写入 session
     */
    void saveWorkBenchRole(long workBenchRoleId);

    /**
     * 记录一次工具使用：每个用户、角色、工具一条记录，次数加一
     */
    void saveOrUpdateCommonTool(long userId, long workBenchRoleId, long toolId);

    /**
     * 当前用户在该角色下用过的可用工具（id, name, toolpageaddr），使用次数多的在前
     */
    List<DynamicObject> getComTools(long workBenchRoleId);

    /**
     * 可用知识：common（常用）与 hot（热门）
     */
    Map<String, List<DynamicObject>> getKnowledgeInfos();

    /**
     * 角色的可用工作项集合，按 index 排序；size 为 null 时取全部
     */
    List<DynamicObject> getWorkItemSets(long workBenchRoleId, Integer size);

    /**
     * 工作项集合 id 到其工作项（含 tentryentity.tool 与 kentryentity.knowledge）
     */
    Map<Long, List<DynamicObject>> getWorkItems(List<Long> workItemSetIds);
}
