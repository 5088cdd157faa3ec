/*
 * Dialog for editing the options of a combo field. The caller passes the current options as a list
 * of maps under the "value" custom parameter, and afterCreateNewData loads them into entryentity
 * rows. propertyChanged warns when a row's option value repeats another row. When OK is clicked,
 * returnData checks that no value is empty, then sends the parent a map with type "ComboField",
 * the options serialized through the platform ComboItem binding as JSON, and a comma-joined
 * caption alias. Finally it closes the dialog.
 */
package kd.hdtc.hrdt.formplugin.web.common.form.fielditem;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 下拉值formPlugin
 */
public class ComboFieldItemsEditPlugin extends AbstractHDTCFormPlugin {

    /**
     * Keys shared by the custom parameters, the entry row fields and the map returned to the
     * parent.
     */
    private static final String BTN_OK = "btnok";
    private static final String VALUE = "value";
    private static final String CAPTION = "caption";
    private static final String ALIAS = "alias";
    /**
     * Key under which DcJsonSerializer places the option list in its output map.
     */
    private static final String ITEMS = "items";
    private static final String COMBO_FIELD_TYPE = "ComboField";
    private static final String ITEM_VISIBLE = "itemvisible";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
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

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // 从前台传来的组合项
        Object value = this.getView().getFormShowParameter().getCustomParams().get(VALUE);
        // Any value that is not a List, including null, becomes an empty list, so no rows are
        // created.
        List<Map<String, Object>> items = (List<Map<String, Object>>) (value instanceof List ? value : new ArrayList<>());
        // 在分录中回显
        if (items.size() > 0) {
            IDataModel model = this.getModel();
            // Rows are created in one batch. rowIndexs[i] is the row for items[i], which keeps the
            // input order.
            int[] rowIndexs = model.batchCreateNewEntryRow("entryentity", items.size());
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                // caption is a map from language to text. Each value is written to the same cell,
                // so the one iterated last is what remains.
                Map<String, String> caption = (Map<String, String>) item.get(CAPTION);
                for (Map.Entry<String, String> stringStringEntry : caption.entrySet()) {
                    model.setValue(CAPTION, stringStringEntry.getValue(), rowIndexs[i]);
                }
                model.setValue(VALUE, item.get(VALUE), rowIndexs[i]);
                model.setValue(ITEM_VISIBLE, item.get(ITEM_VISIBLE), rowIndexs[i]);
            }
        }

        // The incoming items are also kept in the page cache as JSON, even when the list is empty.
        this.getPageCache().put(VALUE, SerializationUtils.toJsonString(items));

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only edits to the option value column are checked. Caption and visibility edits skip
        // validation.
        if (args.getProperty().getName().equals(VALUE)) {// 组合项值若更改，校验下拉值是否重复
            // Only the first change in the set is examined.
            ChangeData data = args.getChangeSet()[0];
            Object val = data.getNewValue();
            IDataModel model = this.getModel();
            int currentIndex = data.getRowIndex();
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            if (entryEntity != null) {
                for (int i = 0; i < entryEntity.size(); i++) {
                    DynamicObject row = entryEntity.get(i);
                    // A null new value is never reported. Rows are compared as strings, so the new
                    // value must equal the other row's string form.
                    if (i != currentIndex && val != null && val.equals(row.getString(VALUE))) {
                        final String showInfo = ResManager.loadKDString("第%1$s行“下拉值”与第%2$s行重复。",
                                "ComboFieldItemsEditPlugin_0", "hdtc-hrdt-formplugin",
                                new Object[0]);
                        // Rows are 0-based in code and 1-based in the message. For example, a new
                        // value at index 2 matching index 0 reports row 3 and row 1. The value is
                        // kept, and only the first clash found is reported.
                        this.getView().showErrorNotification(String.format(showInfo, currentIndex + 1, i + 1));
                        return;
                    }
                }
            }
        }

    }

    private void returnData() {
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", COMBO_FIELD_TYPE);
        // Items are built before validation. Nothing is returned if a row fails the check below.
        Object items = getComboItems();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (entryEntity != null) {
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject row = entryEntity.get(i);
                // A single row with an empty value blocks the whole return and keeps the dialog
                // open.
                if (HRStringUtils.isEmpty(row.getString(VALUE))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("“下拉值”不能为空", "ComboFieldItemsEditPlugin_5", "hdtc-hrdt-formplugin", new Object[0]));
                    return;
                }
            }
        }
        result.put(VALUE, SerializationUtils.toJsonString(items));
        result.put(ALIAS, getComboAlias());
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 组合项
     */
    private Object getComboItems() {
        // Each entry row becomes a ComboItem whose sequence is its row index. For example, rows A,
        // B, C get 0, 1, 2.
        List<ComboItem> items = new ArrayList<>();
        IDataModel model = this.getModel();
        DynamicObjectCollection rowKeyObjects = model.getEntryEntity("entryentity");
        if (rowKeyObjects != null) {
            for (int i = 0; i < rowKeyObjects.size(); i++) {
                DynamicObject rowKeyObject = rowKeyObjects.get(i);
                String value = rowKeyObject.getString(VALUE);
                String caption = rowKeyObject.getString(CAPTION);
                boolean itemVisible = rowKeyObject.getBoolean(ITEM_VISIBLE);
                items.add(new ComboItem(i, new LocaleString(caption), value, null, itemVisible));

            }
        }
        // The wrapper is serialized with a binder that knows only its own type, so the options
        // come out in the platform's ComboItem map form.
        ComboJsonSerializer comboJsonSerializer = new ComboJsonSerializer();
        comboJsonSerializer.setItems(items);
        List<IDataEntityType> dts = Lists.newArrayListWithCapacity(4);

        dts.add(OrmUtils.getDataEntityType(ComboJsonSerializer.class));
        DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
        Map<String, Object> mapCombo = serializer.serializeToMap(comboJsonSerializer, null);

        // If the serialized map has no "items" key, the raw ComboItem list is returned instead.
        return mapCombo.getOrDefault(ITEMS, items);
    }

    /**
     * 组合下拉项别名
     */
    private String getComboAlias() {
        // The result is the captions in row order, joined by commas.
        String alias = "";
        IDataModel model = this.getModel();
        DynamicObjectCollection rowKeyObjs = model.getEntryEntity("entryentity");
        if (rowKeyObjs != null) {
            for (DynamicObject rowKeyObj : rowKeyObjs) {
                // A comma is added only once alias is non-empty. For example, rows "Red", "Blue"
                // give "Red,Blue". If the first caption is empty, no comma follows it.
                alias = alias.equals("") ? alias : alias + ",";
                alias = alias + rowKeyObj.getString(CAPTION);
            }
        }
        return alias;
    }

    /**
     * 下拉字段定义，实体对应字段 Items ，这里只是为了构造其结构
     */
    public static class ComboJsonSerializer {

        /**
         * The collection attribute on the getter tells the serializer to treat each element as a
         * ComboItem.
         */
        private List<ComboItem> items = new ArrayList<>();

        public ComboJsonSerializer() {
        }

        @CollectionPropertyAttribute(
                collectionItemPropertyType = ComboItem.class
        )
        public List<ComboItem> getItems() {
            return this.items;
        }

        public void setItems(List<ComboItem> items) {
            this.items = items;
        }
    }

}
