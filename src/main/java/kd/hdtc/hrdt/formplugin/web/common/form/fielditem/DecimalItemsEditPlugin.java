/*
 * Dialog for setting the scale of a decimal field. An incoming map under "value" fills the scale
 * field. On OK, the parent receives the caller's "type" parameter unchanged, JSON of {"scale": n},
 * and n as the alias text. Then the dialog closes.
 */
package kd.hdtc.hrdt.formplugin.web.common.form.fielditem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 小数项 formPlugin
 */
public class DecimalItemsEditPlugin extends AbstractHDTCFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String ALIAS = "alias";
    private static final String SCALE = "scale";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object data = customParams.get("value");
        // When the parameter is not a Map, the scale field keeps its default value.
        if (data instanceof Map) {
            Map<String, Integer> value = (Map<String, Integer>) data;
            this.getModel().setValue(SCALE, value.get(SCALE));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // The type comes from the caller's parameters, not from this form, and is echoed back as
        // it is.
        String type = (String) this.getView().getFormShowParameter().getCustomParams().get("type");
        switch (key) {
            case BTN_OK:
                returnData(type);
                break;
        }
    }

    private void returnData(String type) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // getInt turns an unset scale into 0, so an empty field returns scale 0 and alias "0".
        int scale = dataEntity.getInt(SCALE);
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", type);
        Map<String, Integer> items = getItems(scale);
        result.put("value", SerializationUtils.toJsonString(items));
        // The alias is the bare number, for example scale 2 gives "2".
        result.put(ALIAS, String.valueOf(scale));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    private Map<String, Integer> getItems(int scale) {
        Map<String, Integer> items = new HashMap<>(16);
        items.put(SCALE, scale);
        return items;
    }
}
