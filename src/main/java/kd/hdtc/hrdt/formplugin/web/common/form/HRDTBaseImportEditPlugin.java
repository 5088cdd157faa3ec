/*
 * Batch-import plugin that hides the two option radio fields on the import edit page and then runs
 * the normal import context setup. It reads the private "view" field of the ImportContext by
 * reflection. If that field is absent or cannot be read, the error is logged and setup still goes
 * on.
 */
package kd.hdtc.hrdt.formplugin.web.common.form;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.util.ReflectionUtils;

/**
 * 导入（人资云）表单插件：<br/>
 * 隐藏导入编辑页的选项框。
 */
public class HRDTBaseImportEditPlugin extends BatchImportPlugin {
    private static final Log LOG = LogFactory.getLog(HRDTBaseImportEditPlugin.class);

    public HRDTBaseImportEditPlugin() {
    }

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {

        try {
            // getDeclaredField looks only at the context's own runtime class, so a "view" field
            // declared in a superclass raises NoSuchFieldException here.
            Field view = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(view);

            try {
                // The cast assumes the stored view is a FormView.
                IFormView formView = (FormView)view.get(ctx);
                // 隐藏导入编辑页的选项框
                formView.setVisible(false, "radiofield1","radiofield2");
            } catch (IllegalAccessException e) {
                LOG.error(e.getMessage());
            }

        } catch (NoSuchFieldException e) {
            LOG.error(e.getMessage());
        }

        // 执行父类继承的方法逻辑
        return super.setContext(rc, ctx, startArgs);
    }
}
