/*
 * Plugin shared by the config item add and edit pages. New data takes its group from the treeId
 * custom parameter. A change of relentity on a tree entry row refills the relfield dropdown and
 * clears that row's relfield. lockTreeLayer lets subclasses disable relentity on every loaded row.
 */
package kd.hdtc.hrdt.formplugin.web.transferconf.scheme;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.formplugin.web.utils.CommonPageUtils;

/**
 * 配置项新增页与编辑页公共插件：新增时的所属分组、关联实体树分录的字段下拉项与层级锁定
 */
public class ConfigItemCommonEditPlugin extends HDTCDataBaseEdit {

    protected static final String TREE_ENTRY = "treeentryentity";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 新增时所属分组取树列表当前节点（treeId，根节点为0即不设分组）
        this.getModel().setValue("group", this.getView().getFormShowParameter().getCustomParam("treeId"));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 关联实体变更后，字段下拉项取该实体的字段路径
        if ("relentity".equals(e.getProperty().getName())) {
            // Only the first change is read. Its row index targets the relfield of the edited row.
            ChangeData change = e.getChangeSet()[0];
            DynamicObject relEntity = (DynamicObject) change.getNewValue();
            ComboEdit relField = (ComboEdit) this.getControl("relfield");
            // A cleared entity gives an empty dropdown. Otherwise the options are the field paths
            // of the entity with that number.
            relField.setComboItems(relEntity == null ? new ArrayList<>()
                    : CommonPageUtils.getRelEntityComboFieldVal(relEntity.getString("number")));
            // Clearing the value drops a field chosen for the previous entity.
            this.getModel().setValue("relfield", null, change.getRowIndex());
        }
    }

    /**
     * 锁定已加载的关联实体树层级：已有行的关联实体不可再改
     */
    protected void lockTreeLayer() {
        int rowCount = this.getModel().getEntryRowCount(TREE_ENTRY);
        // Covers every row present at the time of the call. Rows added later stay editable.
        for (int row = 0; row < rowCount; row++) {
            this.getView().setEnable(Boolean.FALSE, row, "relentity");
        }
    }
}
