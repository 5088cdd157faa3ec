// Stand-in for the platform's bill view: the view of a bill or base data form.
package kd.bos.mvc.bill;

import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.host.FormMeta;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {

    public BillView(FormShowParameter parameter, FormMeta meta, IFormView parent) {
        super(parameter, meta, parent);
    }
}
