/*
 * Describes one column of the examine report. Its field number serves as the map key, the entity
 * property and the dataset column name. Its DataType builds the row schema, and its flag marks
 * whether its numeric value is summed into the total score.
 */
package kd.hdtc.hrdt.formplugin.web.examine;

import kd.bos.algo.DataType;

public class HRExamineDataBo {
    private String fieldNumber;
    private DataType dataType;
    private boolean isAccumulate;

    public HRExamineDataBo(String fieldNumber,DataType dataType,boolean isAccumulate){
        this.fieldNumber = fieldNumber;
        this.dataType = dataType;
        this.isAccumulate = isAccumulate;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public boolean isAccumulate() {
        return isAccumulate;
    }

    public void setAccumulate(boolean accumulate) {
        isAccumulate = accumulate;
    }


}
