/*
 * Handles a click on the labelap1 label by opening the hrss_searchscene bill in a new main tab.
 * The bill's primary key is the "scence" show parameter that SyncSearchEditPlugin passes when it
 * opens this form.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.tools.biztools;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

public class SyncSearchResultEditPlugin extends HDTCDataBaseEdit implements ClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only labelap1 is registered, and click acts only on that key.
        addClickListeners("labelap1");
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        if ("labelap1".equals(source.getKey())) {
            BillShowParameter show = new BillShowParameter();
            show.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            show.setFormId("hrss_searchscene");
            // If the "scence" parameter is absent, a null primary key is passed on to the bill.
            Object scenceId = getView().getFormShowParameter().getCustomParam("scence");
            show.setPkId(scenceId);
            getView().showForm(show);
        }
    }
}
