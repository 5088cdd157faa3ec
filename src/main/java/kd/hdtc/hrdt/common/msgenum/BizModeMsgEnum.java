/*
 * Message constants, each pairing default Chinese text with a resource id. Some contain %s
 * placeholders, which callers fill after reading the text.
 */
package kd.hdtc.hrdt.common.msgenum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业务模型相关提示信息
 */
public enum BizModeMsgEnum {
    SAVE_SUCCESS_MSG("保存成功。", "BizModeMsgEnum_0"),
    SAVE_FAIL_MSG("保存失败。", "BizModeMsgEnum_1"),
    SYNC_CONFIG_INFO_TIP("确定将配置项同步到配置中心吗？", "BizModeMsgEnum_2"),
    SYNC_SUCCESS("同步成功。", "BizModeMsgEnum_3"),
    DEL_CONGIITEM_CONFIRM_TIP("确定删除选中的%s条配置项吗？", "BizModeMsgEnum_4"),
    SYS_PRESET_DATA_NOT_DELETE_TIP("%s：系统预置数据不能删除。", "BizModeMsgEnum_5"),
    DELETE_SUCCESS("删除成功。", "BizModeMsgEnum_6"),
    DEL_SECOND_TIP_TITLE("共删除%s条配置项，成功%s条，失败%s条。", "BizModeMsgEnum_7"),
    SUCCESS("删除", "BizModeMsgEnum_8"),
    HRDT_PROD_FUNCTION_ENABLE_MSG("生产环境不支持使用该功能。", "BizModeMsgEnum_9"),
    SYNC_SCENE_EMPTY_MSG("请选择查询场景。", "BizModeMsgEnum_10");

    private final String msg;
    private final String resId;

    BizModeMsgEnum(String msg, String resId) {
        this.msg = msg;
        this.resId = resId;
    }

    public String get() {
        // Loads the text by resource id from project hdtc-hrdt-common, so a translation under that
        // id replaces the default. Placeholders come back unfilled.
        return ResManager.loadKDString(msg, resId, "hdtc-hrdt-common");
    }
}
