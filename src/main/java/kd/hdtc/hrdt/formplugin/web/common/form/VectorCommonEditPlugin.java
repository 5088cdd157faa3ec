/*
 * Edit-page base that lets a user pick an icon font class for the vectorap vector control and
 * keeps it in the vectorapvalue field. On load, a stored class is applied to the control. Clicking
 * the control opens the ide_vectorlist picker modally with a close callback. closedCallBack writes
 * the chosen class to both the control and the field, or restores the default icon and clears the
 * field when nothing usable is returned.
 */
package kd.hdtc.hrdt.formplugin.web.common.form;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 矢量图字段插件基类
 */
public class VectorCommonEditPlugin extends HDTCDataBaseEdit {
    /**
     * Key of the clickable vector control. It is also the control whose font class is set.
     */
    private static final String VECTORAP = "vectorap";
    /**
     * Model field that persists the chosen font class between loads.
     */
    private static final String VECTORAP_VALUE = "vectorapvalue";
    private static final String IDE_VECTOR_LIST = "ide_vectorlist";
    /**
     * Action id that links the picker's close callback back to this page.
     */
    private static final String VECTORAP_CALLBACK = "vectorapCallBack";

    /**
     * Font class shown when the picker returns a blank value.
     */
    private static final String DEFAULT_FONT_CLASS = "kdfont kdfont-tianjia";


    public VectorCommonEditPlugin() {
    }

    @Override
    public void registerListener(EventObject event) {
        this.addClickListeners(VECTORAP);
    }

    @Override
    public void afterLoadData(EventObject event) {
        String vectorValue = (String) this.getModel().getValue(VECTORAP_VALUE);
        // A blank stored value leaves the control with whatever class it was designed with.
        if (!HRStringUtils.isBlank(vectorValue)) {
            Vector vector = this.getControl(VECTORAP);
            vector.setFontClass(vectorValue);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equalsIgnoreCase(VECTORAP,key)){
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId(IDE_VECTOR_LIST);
            // Without this callback the picker's selection would never reach closedCallBack.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, VECTORAP_CALLBACK));
            this.getView().showForm(formShowParameter);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Null return data, such as closing the picker without confirming, changes neither the
        // control nor the field.
        if (event.getReturnData() !=null ){
            final String actionId = event.getActionId();
            if (HRStringUtils.equalsIgnoreCase(VECTORAP_CALLBACK,actionId)){
                // The picker is expected to return a Map whose "value" entry is the font class
                // string.
                Map map=(Map)event.getReturnData();
                String fontClass=(String)map.get("value");
                Vector vector = this.getControl(VECTORAP);
                // A blank selection resets the control to DEFAULT_FONT_CLASS and stores "" rather
                // than the default class.
                if(HRStringUtils.isBlank(fontClass)){
                    vector.setFontClass(DEFAULT_FONT_CLASS);
                    this.getModel().setValue(VECTORAP_VALUE,"");
                }else{
                    vector.setFontClass(fontClass);
                    this.getModel().setValue(VECTORAP_VALUE,fontClass);
                }
            }
        }
    }
}
