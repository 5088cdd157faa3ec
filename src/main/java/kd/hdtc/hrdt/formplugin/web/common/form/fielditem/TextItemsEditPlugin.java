/*
 * Dialog for setting the minimum and maximum length of a text field. An incoming map under "value"
 * fills both lengths. On OK, returnData rejects a minimum larger than the maximum. Otherwise it
 * returns the caller's "type", JSON of both lengths and an alias such as "[2,10]", and closes the
 * dialog.
 */
package kd.hdtc.hrdt.formplugin.web.common.form.fielditem;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 文本项 formPlugin
 */
public class TextItemsEditPlugin extends AbstractHDTCFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String ALIAS = "alias";
    /**
     * Used both as model field keys and as the keys of the returned JSON, so the two spellings
     * must match.
     */
    private static final String MAX_LENGTH = "MaxLength";
    private static final String MIN_LENGTH = "MinLength";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object data = customParams.get("value");
        if (data instanceof Map) {
            // Each value is set as it is. A missing key sets that field to null.
            Map<String, Integer> value = (Map<String, Integer>) data;
            this.getModel().setValue(MAX_LENGTH, value.get(MAX_LENGTH));
            this.getModel().setValue(MIN_LENGTH, value.get(MIN_LENGTH));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // The type is read on every click but used only for OK, where it is passed back unchanged.
        String type = (String) this.getView().getFormShowParameter().getCustomParams().get("type");
        switch (key) {
            case BTN_OK:
                returnData(type);
                break;
        }
    }

    private void returnData(String type) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // getInt reads unset lengths as 0, so leaving both fields empty passes the check and
        // returns [0,0].
        int maxLength = dataEntity.getInt(MAX_LENGTH);
        int minLength = dataEntity.getInt(MIN_LENGTH);

        // Equal lengths are allowed. Only a minimum strictly greater than the maximum, such as 12
        // and 10, stops the return and keeps the dialog open.
        if (minLength > maxLength){
            this.getView().showErrorNotification(ResManager.loadKDString("最小长度不能大于最大长度，请修改。",
                    "TextItemsEditPlugin_0", "hdtc-hrdt-formplugin", new Object[0]));
            return;
        }

        Map<String, Object> result = new HashMap<>(16);
        StringBuilder builder = new StringBuilder("[");
        result.put("type", type);
        Map<String, Integer> items = getItems(minLength,maxLength);
        result.put("value", SerializationUtils.toJsonString(items));
        // The alias lists the minimum first. For example, min 2 and max 10 give "[2,10]".
        result.put(ALIAS, builder.append(minLength).append(",").append(maxLength).append("]").toString());
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    private Map<String, Integer> getItems(int minLength,int maxLength) {
        // The map holds exactly the two length entries, keyed by the same names the parent later
        // reads back.
        Map<String, Integer> items = Maps.newHashMapWithExpectedSize(4);
        items.put(MAX_LENGTH, maxLength);
        items.put(MIN_LENGTH, minLength);
        return items;
    }

}
