// Stand-in for the platform's import context: the import page's view, held in a private field.
package kd.bos.form.plugin.impt;

import kd.bos.form.IFormView;

public class ImportContext {
    private final IFormView view;

    public ImportContext(IFormView view) {
        this.view = view;
    }
}
