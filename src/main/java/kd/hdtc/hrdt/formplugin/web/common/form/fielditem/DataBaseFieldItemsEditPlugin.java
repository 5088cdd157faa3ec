/*
 * Dialog for choosing the basic-data type behind a field. An incoming map under the "value" custom
 * parameter preselects basedatafield by its "id" and is cached as JSON. On OK, returnData sends
 * the parent type "BasedataField", the chosen record's dentityid, id and localized name as JSON,
 * and that name as the alias. Then it closes the dialog.
 */
package kd.hdtc.hrdt.formplugin.web.common.form.fielditem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 基础资料项formPlugin
 */
public class DataBaseFieldItemsEditPlugin extends AbstractHDTCFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String VALUE = "value";
    private static final String CAPTION = "caption";
    private static final String ALIAS = "alias";
    private static final String BASE_DATA_FIELD = "basedatafield";
    private static final String DATABASE_FIELD_TYPE = "BasedataField";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object value = this.getView().getFormShowParameter().getCustomParams().get(VALUE);
        IDataModel model = this.getModel();
        // A parameter that is not a Map, such as null on first use, leaves the field empty and
        // caches nothing.
        if (value instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) value;
            // Only the id is used to preselect. Other entries in the incoming map are ignored
            // apart from the cache.
            model.setValue(BASE_DATA_FIELD, result.get("id"));
            this.getPageCache().put(VALUE, SerializationUtils.toJsonString(result));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case BTN_OK:
                returnData();
                break;
        }
    }

    private void returnData() {
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", DATABASE_FIELD_TYPE);
        // If no record is selected, items is empty, the value becomes JSON of an empty map and the
        // alias is null.
        Map<String, Object> items = getItems();
        result.put(VALUE, SerializationUtils.toJsonString(items));
        result.put(ALIAS, items.get(CAPTION));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }


    /**
     * 基础资料
     */
    private Map<String, Object> getItems() {
        Map<String, Object> items = new HashMap<>(16);
        IDataModel model = this.getModel();
        DynamicObject dynamicObject = model.getDataEntity().getDynamicObject(BASE_DATA_FIELD);
        // An empty map, not null, is returned when nothing is selected, which keeps returnData
        // free of null checks.
        if (dynamicObject == null) return items;

        MetadataServiceHelper.getDataEntityType("hspm_ermanfile");
        // The value entry holds the record's dentityid field, while id holds its own key.
        items.put(VALUE, dynamicObject.getString("dentityid"));
        items.put("id", dynamicObject.getString("id"));
        // 多语之后的名称
        items.put(CAPTION, dynamicObject.getLocaleString("name"));
        return items;
    }

}
