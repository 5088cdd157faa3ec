/*
 * Finds which person-information template an entity inherits by walking up its inheritance chain
 * through the runtime metadata.
 */
package kd.hdtc.hrdt.business.common.utils;

import java.util.Arrays;

import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdt.common.enums.HRPITplEnum;

/**
 * 实体信息工具
 */
public class EntityInfoUtils {

    private EntityInfoUtils() {
    }

    /**
     * 实体所继承的人员信息模板编码：从实体起沿父表单逐级向上，遇到的第一个模板；未继承模板时为空串
     */
    public static String getHrpiEntityInhRelationType(String entityNumber) {
        String number = entityNumber;
        // If A inherits B and B inherits template T, A and B are checked and rejected before T is
        // returned. A null or empty inherit path ends the walk.
        while (number != null && !number.isEmpty()) {
            String current = number;
            if (Arrays.stream(HRPITplEnum.values()).anyMatch(tpl -> tpl.getNumber().equals(current))) {
                return current;
            }
            number = MetadataServiceHelper.getDataEntityType(current).getInheritPath();
        }
        return "";
    }
}
