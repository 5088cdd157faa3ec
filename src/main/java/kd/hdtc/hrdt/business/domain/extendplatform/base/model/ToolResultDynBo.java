/*
 * Bean for one meta entry of a tool result, holding the number of a created form.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.base.model;

/**
 * 工具执行结果：创建的表单
 */
public class ToolResultDynBo {

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
