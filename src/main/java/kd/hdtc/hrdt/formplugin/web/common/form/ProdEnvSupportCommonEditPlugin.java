/*
 * Generic edit page plugin that, after the base pre-open handling, passes the open event to
 * CommonPageUtils.handleEnvSupport so it can adjust the form before it opens.
 */
package kd.hdtc.hrdt.formplugin.web.common.form;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hdtc.hrdt.formplugin.web.utils.CommonPageUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 通用编辑页插件：打开页面前处理环境支持
 */
public class ProdEnvSupportCommonEditPlugin extends HRDataBaseEdit {

    public ProdEnvSupportCommonEditPlugin() {
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e){
        super.preOpenForm(e);
        CommonPageUtils.handleEnvSupport(e);

    }


}
