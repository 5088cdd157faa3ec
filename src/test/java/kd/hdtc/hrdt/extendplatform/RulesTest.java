/*
 * Calls the client service directly and opens the forms under it, checking the rules the client
 * page relies on. The tree and the ability lists are read from the service itself. The bizmodel
 * edit form is checked for how its model type controls its panels. Each field type's parser
 * round-trips a stored config through its dialog with dialog(), which asserts that the alias
 * survives both ways.
 */
package kd.hdtc.hrdt.extendplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelAbilityBo;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelTreeBo;
import kd.hdtc.hrdt.business.application.service.extendplatform.client.IExtendPlatformClientServiceApplication;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrdt.business.common.metadatafield.parse.MetaDataFieldParserFactory;

/** The rules under the jobs: the tree, the abilities, the layout by type, the main entity's fields, the parsers. */
class RulesTest extends ExtendPlatformTest {

    /**
     * JUnit makes a new instance for each test method, so the service is looked up once per test.
     */
    final IExtendPlatformClientServiceApplication client =
        ServiceFactory.getService(IExtendPlatformClientServiceApplication.class);

    @Test
    void treeKeysFollowTheStoredOrComputedLongNumber() {
        // With no models the service returns an empty map and the page sets no dataArr.
        assertTrue(client.buildExtendPlatformTree().isEmpty());
        assertFalse(ClientPageTest.data(ClientPageTest.open(null), "customcontrolap").containsKey("dataArr"));
        models();
        // A stored longnumber is used as the key as it stands; the other keys are computed by
        // joining numbers with dots.
        DynamicObject sub = save("hrdt_bizmodel", "number", "core", "longnumber", "hr!core", "index", 0,
            "parent", id(area), "bizmodeltype", SUBAREA);
        List<BizModelTreeBo> data = (List<BizModelTreeBo>) client.buildExtendPlatformTree().get("data");
        assertEquals(List.of("hr!core", "hr.per.emp", "hr", "hr.per"), data.stream().map(BizModelTreeBo::getKey).toList());
        // A model saved without a description gets an empty string, not null.
        assertEquals("", data.get(1).getDescription());
        assertEquals("bizsubarea", data.get(0).getBizModelType());
        List<BizModelTreeBo> tree = (List<BizModelTreeBo>) client.buildExtendPlatformTree().get("tree");
        // The nested tree has one root, hr, whose first child is the index 0 subarea, ahead of per
        // with index 1.
        assertEquals(1, tree.size());
        assertEquals(String.valueOf(id(sub)), tree.get(0).getChildren().get(0).getId());
    }

    @Test
    void abilitiesListTheEnabledToolsAndKnowledge() {
        models();
        DynamicObject tool = tool(area, "t1", "x");
        // The ability t0 is disabled, so it is left out of the list.
        save("hrdt_bizmodelability", "number", "t0", "bizmodel", id(area), "type", "tool", "tool", id(tool), "enable", "0");
        DynamicObject knowledge = save("hrdt_knowledge", "name", "k", "knowledgelink", "https://k");
        save("hrdt_bizmodelability", "number", "k1", "name", "知识", "description", "d", "bizmodel", id(area),
            "type", "knowledge", "knowledge", id(knowledge), "enable", "1");
        List<BizModelAbilityBo> abilities = client.getAbilitiesByBizModel(id(area));
        assertEquals(List.of("k1", "t1"), abilities.stream().map(BizModelAbilityBo::getNumber).toList());
        // A knowledge ability carries the knowledge record's id and link.
        assertEquals(String.valueOf(id(knowledge)), abilities.get(0).getId());
        assertEquals("https://k", abilities.get(0).getKnowledgelink());
        assertEquals("tool", abilities.get(1).getType());
        assertEquals(tool.getString("formtoolpageaddr"), abilities.get(1).getFormtoolpageaddr());
        // The unit per has no abilities, which gives an empty list and not null.
        assertTrue(client.getAbilitiesByBizModel(id(unit)).isEmpty());
    }

    @Test
    void layoutHidesTheModelPanelWithoutAUnitOrEntityType() {
        models();
        FormView form = BizModelFormsTest.edit("hrdt_bizmodel", area);
        // An area model hides the model panel and the inherit and sub-entity areas.
        assertFalse(form.isVisible("bizmodelpanelap") || form.isVisible("inheritflex") || form.isVisible("subentityflex"));
        form.setValue("bizmodeltype", UNIT);
        form.setValue("bizunit", "pk");
        form.getModel().createNewEntryRow("subentryentity");
        // Changing the type from unit to subarea clears bizunit and hides the panel again.
        form.setValue("bizmodeltype", SUBAREA);
        assertNull(form.getModel().getValue("bizunit"));
        assertFalse(form.isVisible("bizmodelpanelap"));
        FormView added = FormView.open("hrdt_bizmodel");
        assertFalse(added.isVisible("bizmodelpanelap"));
        // On a new form the type picker gets no level parameter.
        assertNull(added.openF7("bizmodeltype").getCustomParam("level"));
    }

    /** Opens the type's dialog with the stored config as the parser gives it, presses OK and returns its result. */
    static Map<String, Object> dialog(String type, String config) {
        IMetaDataFieldParser parser = MetaDataFieldParserFactory.getMetaDataFieldParser(type);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(parser.getMetaDataNumber());
        parameter.setCustomParam("type", type);
        // parseItems turns the stored config into the value the dialog opens with.
        parameter.setCustomParam("value", parser.parseItems(config));
        FormView dialog = FormView.open(parameter);
        dialog.click("btnok");
        Map<String, Object> result = (Map<String, Object>) dialog.getReturnData();
        String value = (String) result.get("value");
        // The alias must match both the one parsed from the returned value and the one parsed from
        // the original config, so nothing is lost on the way through the dialog.
        assertEquals(String.valueOf(result.get("alias")), parser.parseAlias(value));
        assertEquals(parser.parseAlias(config), parser.parseAlias(value));
        return result;
    }

    @Test
    void eachParserRoundTripsThroughItsDialog() {
        // A caption may be a language map or a plain string; the alias joins the captions with
        // commas.
        assertEquals("初级,高级", dialog("ComboField",
            "[{\"caption\":{\"zh_CN\":\"初级\"},\"value\":\"1\",\"itemvisible\":true},{\"caption\":\"高级\",\"value\":\"2\"}]")
            .get("alias"));
        DynamicObject meta = save("bos_formmeta", "number", "extp_emp", "dentityid", "extp_emp", "name", "员工档案");
        Map<String, Object> base = dialog("BasedataField",
            "{\"value\":\"extp_emp\",\"id\":\"" + id(meta) + "\",\"caption\":\"员工档案\"}");
        // The basedata value keeps the referenced form's id.
        assertTrue(((String) base.get("value")).contains("\"id\":\"" + id(meta) + "\""));
        assertEquals("2", dialog("DecimalField", "{\"scale\":2}").get("alias"));
        // A text field's alias is its length range, from MinLength 1 to MaxLength 50 giving
        // [1,50].
        assertEquals("[1,50]", dialog("TextField", "{\"MinLength\":1,\"MaxLength\":50}").get("alias"));
        // CheckBoxField has no parser, so the factory returns null.
        assertNull(MetaDataFieldParserFactory.getMetaDataFieldParser("CheckBoxField"));
        // A null config gives an empty alias, while an empty config gives null items.
        assertEquals("", MetaDataFieldParserFactory.getMetaDataFieldParser("ComboField").parseAlias(null));
        assertNull(MetaDataFieldParserFactory.getMetaDataFieldParser("TextField").parseItems(""));
    }
}
