package kd.hdtc.hrdt.business.domain.config;

/**
 * 基础配置（hrdt_baseconfig）领域服务
 */
public interface IHRDTBaseConfigDomainService {

    /**
     * The value of the base config record with that number; "" when there is no record or it has no value.
     */
    String queryBaseConfigValueByNumber(String number);
}
