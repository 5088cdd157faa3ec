// Stand-in for the platform's operation plug-in base: the host runs the plug-ins that a form's metadata names for an
// operation on the operation's data, after the operation's own work; a KDBizException fails the operation with its message.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.AfterOperationArgs;

public abstract class AbstractOperationServicePlugIn {

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
