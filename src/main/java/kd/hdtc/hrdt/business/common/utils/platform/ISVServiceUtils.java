/*
 * Returns the developer (ISV) identifier of the current environment by delegating to the
 * platform's ISV service helper.
 */
package kd.hdtc.hrdt.business.common.utils.platform;

import kd.bos.servicehelper.ISVServiceHelper;

/**
 * 开发商（ISV）工具
 */
public class ISVServiceUtils {

    private ISVServiceUtils() {
    }

    /**
     * 当前环境的开发商标识
     */
    public static String getCurrentISV() {
        return ISVServiceHelper.getCurrentISV();
    }
}
