// Stand-in for the platform's batch import plug-in base: the host hands it the import context before the
// import page is prepared.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.context.RequestContext;

public class BatchImportPlugin {

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        return this;
    }
}
