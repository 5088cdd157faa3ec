/*
 * Runs the base preOpenForm handling and then passes the same open arguments to
 * CommonPageUtils.handleEnvSupport.
 */
package kd.hdtc.hrdt.formplugin.web.common.list;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hdtc.hrdt.formplugin.web.utils.CommonPageUtils;

/**
 * 生产环境支持列表插件
 */
public class ProdEnvSupportCommonListPlugin extends HDTCDataBaseList {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        CommonPageUtils.handleEnvSupport(e);
    }
}
