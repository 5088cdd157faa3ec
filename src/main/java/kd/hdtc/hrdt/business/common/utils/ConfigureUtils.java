/*
 * Reads workbench settings from the base configuration service, here the number of work item sets
 * shown on the work item card, falling back to a default.
 */
package kd.hdtc.hrdt.business.common.utils;

import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.config.IHRDTBaseConfigDomainService;

/**
 * 工作台配置：读取基础配置 hrdt_baseconfig
 */
public class ConfigureUtils {

    /**
     * 工作项卡片显示的工作项集合数的配置编码
     */
    public static final String WORK_ITEM_SET_SIZE = "hrdt_workitemset_size";

    private static final int DEFAULT_WORK_ITEM_SET_SIZE = 6;

    private ConfigureUtils() {
    }

    /**
     * 工作项卡片最多显示的工作项集合数；未配置或配置无效时为 6
     */
    public static int getWorkItemSetSize() {
        String value = ServiceFactory.getService(IHRDTBaseConfigDomainService.class).queryBaseConfigValueByNumber(WORK_ITEM_SET_SIZE);
        if (StringUtils.isNotEmpty(value)) {
            try {
                // Surrounding spaces are trimmed, so " 8 " gives 8, while "abc" or "8.5" fall back
                // to 6. Zero or negative values are returned as stored.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return DEFAULT_WORK_ITEM_SET_SIZE;
            }
        }
        return DEFAULT_WORK_ITEM_SET_SIZE;
    }
}
