package kd.hdtc.hrdt.formplugin.web.examine.business;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdt.formplugin.web.examine.HRExamineDataBo;

/**
 * 考核清单数据查询接口
 *
 */
public interface IHRExamineListService {

    /**
     * 添加字段
     *
     * @param fieldsList 字段列表
     */
    void addFields(List<HRExamineDataBo> fieldsList);

    /**
     * 为数据map赋分
     *
     * @param dataMap 数据map
     */
    void setExamineScore(Map<Long, Map<String, Object>> dataMap);
}
