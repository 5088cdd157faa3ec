/*
 * Configures the config-item edit form for its business entity. After binding, it hides the entry
 * add, delete and insert buttons in view mode. It then sets the history-model, control-entity and
 * related-config-item fields from the domain service for the entity's number, and fills the
 * key-field combo from that entity's properties. It also loads and expands the tree entry. Before
 * a "modify" operation it shows the buttons again and locks the tree layer; before "save" it marks
 * the operation option as a page save.
 */
package kd.hdtc.hrdt.formplugin.web.transferconf.scheme;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.transfer.configitem.IConfigItemDomainService;
import kd.hdtc.hrdt.formplugin.web.utils.CommonPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class UpdateConfigItemsEditPlugin extends ConfigItemCommonEditPlugin {

    /**
     * Looked up once, when the plugin instance is created, and shared by every handler below.
     */
    IConfigItemDomainService configItemDomainService =
            ServiceFactory.getService(IConfigItemDomainService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Compares the enum names, so any status other than VIEW leaves the entry buttons visible.
        if(HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())){
            this.getView().setVisible(Boolean.FALSE,"newentry", "deleteentry", "insertentry");
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The bound record must carry a business entity; its number drives every lookup that
        // follows.
        DynamicObject bizEntity = dataEntity.getDynamicObject("bizentity");
        String entityNumber = bizEntity.getString("number");
        boolean his = configItemDomainService.isHisModEntity(entityNumber);
        this.getModel().setValue("ishismod", his);
        // The "needallhis" field can only be edited when the entity is a history-model entity, and
        // is disabled otherwise.
        this.getView().setEnable(his, "needallhis");


        this.getModel().setValue("iscontrolentity",
                configItemDomainService.isCtrEntity(entityNumber));
        this.getModel().setValue("relconfigitem",
                configItemDomainService.handleRelConfigItem(entityNumber, this.getModel().getDataEntity(true), 1));

        // Key-field choices are rebuilt on every bind from the current entity's top-level
        // properties, so changing the entity changes the choices.
        ComboEdit keyFieldEdit = (ComboEdit)this.getControl("keyfields");
        keyFieldEdit.setComboItems(CommonPageUtils.initComboFieldVal(entityNumber));

        long id = dataEntity.getLong("id");
        // Rows are loaded for this record's id, and the grid is refreshed after that so the newly
        // filled entry becomes visible.
        configItemDomainService.loadRelEntityEntry(this.getModel().getEntryEntity("treeentryentity"), id);
        this.getView().updateView("treeentryentity");
        ((TreeEntryGrid) this.getControl("treeentryentity")).setCollapse(false);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Restores the buttons hidden in afterBindData, since the form leaves read-only display
        // when modified.
        if (HRStringUtils.equals(operateKey,"modify")){
            this.getView().setVisible(Boolean.TRUE,"newentry", "deleteentry", "insertentry");
            lockTreeLayer();
        }
        else if (HRStringUtils.equals("save",operateKey)){
            OperateOption option = ((DefaultEntityOperate) args.getSource()).getOption();
            // Stored as the string "true" under "ispagesave", so the save operation can tell that
            // it came from this page.
            option.setVariableValue("ispagesave", "true");
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }
}
