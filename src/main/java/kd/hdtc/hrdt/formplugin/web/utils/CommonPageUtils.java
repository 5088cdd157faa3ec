/*
 * Provides static helpers for HR form plugins. They gate features in production on a base-config
 * switch and build combo items from an entity's metadata property names. They also open a list
 * page, or reuse the one already open, in a new main tab, and prepare a modal operation-result
 * form. The combo builders differ: one takes flat top-level fields, the other flattens entry and
 * sub-entry fields into dotted paths.
 */
package kd.hdtc.hrdt.formplugin.web.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.mvc.SessionManager;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.config.IHRDTBaseConfigDomainService;
import kd.hdtc.hrdt.common.msgenum.BizModeMsgEnum;
import kd.hr.hbp.common.util.HRStringUtils;

public class CommonPageUtils {

    private static final Log log = LogFactory.getLog(CommonPageUtils.class);


    public static void handleEnvSupport(PreOpenFormEventArgs e) {
        // Cancelling in the pre-open event stops the form from opening and shows the configured
        // message instead.
        if (!isSupportProdUse()) {
            e.setCancelMessage(BizModeMsgEnum.HRDT_PROD_FUNCTION_ENABLE_MSG.get());
            e.setCancel(true);
        }
    }

    /**
     * Outside production this always returns true. In production it reads the base config
     * "hrdt_prod_function_enable", trims it, and parses it as a boolean, so only "true" (in any
     * letter case) enables the feature; any other text disables it.
     */
    public static boolean isSupportProdUse() {
        boolean env = EnvTypeHelper.isProductEnv();
        log.info("是否是生产环境：{}", env);
        if (env) {
            IHRDTBaseConfigDomainService baseConfigService =
                    ServiceFactory.getService(IHRDTBaseConfigDomainService.class);
            String isSupport = baseConfigService.queryBaseConfigValueByNumber("hrdt_prod_function_enable");
            return Boolean.parseBoolean(isSupport.trim());
        }
        return true;
    }

    /**
     * Keeps only top-level properties that have a non-empty alias and are not entries,
     * multi-basedata fields or reference-id longs. Each remaining property's name is used as both
     * the caption and the value.
     */
    public static List<ComboItem> initComboFieldVal(String entityNumber) {
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        final List<ComboItem> comboItems = new ArrayList<>();
        properties.stream().filter(pro -> HRStringUtils.isNotEmpty(pro.getAlias()))
                .filter(pro -> !(pro instanceof EntryProp))
                .filter(pro -> !(pro instanceof MulBasedataProp))
                .filter(pro -> !((pro instanceof LongProp) && ((LongProp) pro).isRefId()))
                .forEach(pro -> {
                    ComboItem comboItem = new ComboItem();
                    comboItem.setCaption(new LocaleString(pro.getName()));
                    comboItem.setValue(pro.getName());
                    comboItems.add(comboItem);
                });
        return comboItems;
    }

    /**
     * Unlike initComboFieldVal, this keeps multi-basedata fields and expands entries into dotted
     * paths. For example, field "name" in entry "e1" becomes "e1.name", and field "qty" in
     * sub-entry "s1" of "e1" becomes "e1.s1.qty". Properties without an alias are dropped in
     * addComboItem.
     */
    public static List<ComboItem> getRelEntityComboFieldVal(String entityNumber) {
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        final List<ComboItem> comboItems = new ArrayList<>();
        properties.stream()
                .filter(pro -> !((pro instanceof LongProp) && ((LongProp) pro).isRefId()))
                .forEach(pro -> {
                    // The entry property itself is never added; only its fields are.
                    if (pro instanceof EntryProp) {
                        handleEntry(comboItems, pro);
                        return;
                    }
                    addComboItem(comboItems, pro.getName(), pro);
                });
        return comboItems;
    }

    private static void handleEntry(List<ComboItem> comboItems, IDataEntityProperty pro) {
        String entryName = pro.getName();
        DataEntityPropertyCollection entryProperties = ((EntryProp) pro).
                getDynamicCollectionItemPropertyType().getProperties();
        entryProperties.stream().filter(prop -> !((prop instanceof LongProp) && ((LongProp) prop).isRefId()))
                .forEach(prop -> handleSubEntry(comboItems, entryName, prop));
    }

    private static void handleSubEntry(List<ComboItem> comboItems, String entryName, IDataEntityProperty prop) {
        // A sub-entry contributes its own fields as three-part paths, then still falls through to
        // the line below, which adds "entry.subentry" itself if it has an alias.
        if (prop instanceof SubEntryProp) {
            String subEntryName = prop.getName();
            DataEntityPropertyCollection subEntryProperties = ((SubEntryProp) prop).
                    getDynamicCollectionItemPropertyType().getProperties();
            subEntryProperties.stream()
                    .filter(subProp -> !((subProp instanceof LongProp) && ((LongProp) subProp).isRefId()))
                    .forEach(subProp -> {
                        StringBuilder sb = new StringBuilder(entryName).append(".")
                                .append(subEntryName).append(".").append(subProp.getName());
                        addComboItem(comboItems, sb.toString(), subProp);
                    });
        }
        addComboItem(comboItems, entryName + "." + prop.getName(), prop);
    }

    private static void addComboItem(List<ComboItem> comboItems, String caption, IDataEntityProperty prop) {
        // Properties with an empty alias produce no item, whichever level they come from.
        if (HRStringUtils.isEmpty(prop.getAlias())) {
            return;
        }
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(caption));
        comboItem.setValue(caption);
        comboItems.add(comboItem);
    }

    /**
     * Remembers the opened list page's id in the session under the caller's page id plus key. If
     * that id is missing or its view is no longer in the session, a new parameter is created and
     * its page id recorded. Otherwise the stored parameter is reused, so repeated calls return to
     * the same tab instead of opening another.
     */
    public static void showFormInHrdtApp(IFormView view, String formId, String billFormId, String key) {
        String pageId = SessionManager.getCurrent().get(view.getPageId() + key);
        ListShowParameter showParameter;
        if (HRStringUtils.isEmpty(pageId) || SessionManager.getCurrent().getView(pageId) == null) {
            showParameter = new ListShowParameter();
            showParameter.setFormId(formId);
            SessionManager.getCurrent().put(view.getPageId() + key, showParameter.getPageId());
        } else {
            showParameter = (ListShowParameter) SessionManager.getCurrent().getFormShowParameter(pageId);
        }
        // These settings are applied on both paths, so a reused parameter is refreshed with the
        // given bill form id.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setHasRight(false);
        showParameter.setBillFormId(billFormId);
        showParameter.setAppId("hrdt");
        view.showForm(showParameter);
    }


    /**
     * Only builds the parameter, a titleless modal "bos_operationresult" form carrying every entry
     * of paramsMap as a custom param; the caller must show it.
     */
    public static FormShowParameter showOperationResult(Map<String, Object> paramsMap) {
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);
        parameters.getCustomParams().putAll(paramsMap);
        return parameters;
    }

}
