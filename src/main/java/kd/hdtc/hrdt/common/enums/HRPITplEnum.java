/*
 * Four person-information template constants. Each holds a template form number, which getNumber
 * returns.
 */
package kd.hdtc.hrdt.common.enums;

/**
 * 人员信息模板：编码为模板表单编码
 */
public enum HRPITplEnum {
    NONLINETIMESEQ_TPL("hrpi_nonlinetimeseqtpl"),
    NONLINETIMESEQ_MULTPL("hrpi_nonlinetimeseqmultpl"),
    LINETIMESEQ_TPL("hrpi_linetimeseqtpl"),
    LINETIMESEQ_MULTPL("hrpi_linetimeseqmultpl");

    private final String number;

    HRPITplEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
