// Stand-in for the platform's report view: its filter fields are the model; a search runs verifyQuery on the
// form plug-ins, then the data plug-in's query.
package kd.bos.mvc.report;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.mvc.form.FormView;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView {
    private AbstractReportListDataPlugin dataPlugin;
    private DataSet data;

    public ReportView(FormShowParameter parameter, FormMeta meta, IFormView parent) {
        super(parameter, meta, parent);
    }

    @Override
    protected void attach(Object plugin) {
        if (plugin instanceof AbstractReportListDataPlugin) {
            dataPlugin = (AbstractReportListDataPlugin) plugin;
        } else {
            super.attach(plugin);
        }
    }

    /** What a user's search does; the data set shown, or null when a plug-in stopped the query. */
    public DataSet search() throws Throwable {
        ReportQueryParam param = new ReportQueryParam(new FilterInfo(model.getDataEntity()));
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractReportFormPlugin && !((AbstractReportFormPlugin) p).verifyQuery(param)) {
                return null;
            }
        }
        // as on the platform, each query gets a new instance of the data plug-in
        dataPlugin = dataPlugin.getClass().getDeclaredConstructor().newInstance();
        data = dataPlugin.query(param, null);
        return data;
    }

    public DataSet getData() {
        return data;
    }
}
