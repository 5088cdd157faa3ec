/*
 * Bean for one data entry of a tool result: the entity number and the ids created under it.
 * fastjson fills it when reading the data array.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具执行结果：某实体下创建的数据
 */
public class ToolResultDataBo {

    private String number;
    private List<Long> ids = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }
}
