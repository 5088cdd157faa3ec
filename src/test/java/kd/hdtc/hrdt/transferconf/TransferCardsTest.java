/*
 * Tests the configuration-item count card and the cross-environment transfer page by opening them
 * through FormView. Each test first creates groups and items and syncs some of them, then reads
 * label texts, clicks controls, and checks the forms and child list views those clicks produce.
 * The page tests check which panels each radio choice shows, which address the instruction link
 * opens, and how the quick-open card nested in the page opens its lists.
 */
package kd.hdtc.hrdt.transferconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** The overview and quick-open cards and the cross-environment page that holds them. */
class TransferCardsTest extends ConfTest {

    /**
     * Reads the three count labels in a fixed order (not synced, extended, preset), so each
     * assertion compares one three-element list.
     */
    private static List<String> counts(FormView card) {
        return Stream.of("notsynccount", "extcount", "presetcount")
                .map(k -> ((Label) card.getControl(k)).getText()).collect(Collectors.toList());
    }

    /**
     * Casting fails with ClassCastException if a click showed a plain form instead of a list, and
     * that also fails the test.
     */
    private static String list(FormShowParameter shown) {
        return ((ListShowParameter) shown).getBillFormId();
    }

    @Test
    void countCardShowsTheNumbersAndOpensTheListOfEachWithItsRows() {
        DynamicObject g = group("g", null, 1);
        item("p", g, 1, true);
        item("e", g, 2, false);
        // Only x is created after syncAll, so the expected counts are 1 not synced (x), 2 extended
        // (e and x, both created with false) and 1 preset (p, the only one created with true).
        syncAll();
        item("x", g, 3, false);
        FormView card = FormView.open("hrdt_confitemcountcard");
        assertEquals(List.of("1", "2", "1"), counts(card));
        card.click("notsynccount");
        // A second click must reuse the first click's show parameter instead of stacking a new
        // one, which the assertSame below checks.
        card.click("notsynccount");
        List<FormShowParameter> shown = card.getShownForms();
        assertSame(shown.get(0), shown.get(1));
        assertEquals("hrdt_configitems", list(shown.get(0)));
        assertEquals(List.of("x"), numbers(((ListView) card.getChildren().get(1)).getRecords()));
        card.click("jumpext");
        card.click("presetname");
        // The extended and preset lists open the same list form and differ only in their filter
        // scheme ids, which are compared exactly as given.
        assertEquals("3RU=AK0CF5/E", ((ListShowParameter) shown.get(2)).getFilterSchemeId());
        assertEquals("3RU=H2LIW/=Y", ((ListShowParameter) shown.get(3)).getFilterSchemeId());
        assertEquals(List.of("e", "x"), numbers(((ListView) card.getChildren().get(2)).getRecords()));
        assertEquals(List.of("p"), numbers(((ListView) card.getChildren().get(3)).getRecords()));
    }

    @Test
    void refreshShowsLoadingAndTheCallBackRefreshesTheNumbers() {
        FormView card = FormView.open("hrdt_confitemcountcard");
        // A refresh hides each number behind its loading image and registers a client callback,
        // and the numbers are recomputed only when that callback arrives.
        card.click("refreshcount");
        assertEquals(Map.of("vi", true), card.getControlMetadata("notsyncimg"));
        assertEquals(Map.of("vi", false), card.getControlMetadata("notsynccount"));
        assertEquals("refreshCard", ((Map<?, ?>) card.getActions().get(0).get("addClientCallBack")).get("name"));
        // The item is added after the click and before the callback, so the counts read 1,1,0 only
        // if the callback queries again; x is unsynced and not preset.
        item("x", group("g", null, 1), 1, false);
        card.clientCallBack("refreshCard");
        assertEquals(List.of("1", "1", "0"), counts(card));
        assertEquals(Map.of("vi", true), card.getControlMetadata("notsynccount"));
        assertEquals(Map.of("vi", false), card.getControlMetadata("notsyncimg"));
    }

    @Test
    void crossEnvPageHoldsBothCardsAndShowsThePanelsOfTheChosenMode() {
        FormView page = FormView.open("hrdt_crossenvtrans");
        assertEquals(List.of("hrdt_confitemcountcard", "hrdt_confquickopen"), page.getChildren().stream()
                .map(v -> v.getFormShowParameter().getFormId()).collect(Collectors.toList()));
        // The default choice shows the offline panels and hides the online ones.
        assertTrue(page.isVisible("outconfigap") && page.isVisible("offlinetransprocess"));
        assertFalse(page.isVisible("onlineconfigap") || page.isVisible("outtargetap"));
        page.setValue("radiogroup", "1");
        page.setValue("envradiogroup", "1");
        assertTrue(page.isVisible("onlinetargetap") && page.isVisible("onlinetransprocess"));
        assertFalse(page.isVisible("onlineconfigap") || page.isVisible("outconfigap") || page.isVisible("offlinetransprocess"));
        // The first click opens the built-in address; after the on_line_instruction config is
        // saved, the next click opens the saved value, so the address is read on each click.
        page.click("instruction");
        save("hrdt_baseconfig", "number", "on_line_instruction", "value", "https://docs.example/own");
        page.click("instruction");
        assertEquals(List.of("https://docs.example/article/517349677683956736", "https://docs.example/own"), page.getOpenedUrls());
    }

    @Test
    void quickOpenEntriesOpenTheirListsInTheAppReusingTheTab() {
        FormView page = FormView.open("hrdt_crossenvtrans");
        // The quick-open card is the page's second child, in the order checked in the previous
        // test.
        FormView quick = page.getChildren().get(1);
        quick.click("transconfigscheme");
        quick.click("transconfigscheme");
        quick.click("transterpackagemanage");
        page.click("basicconfigcenter2");
        List<FormShowParameter> shown = quick.getShownForms();
        assertSame(shown.get(0), shown.get(1));
        assertEquals("hrdt", shown.get(0).getAppId());
        assertEquals(List.of("hrdt_configitems", "ricc_datapacket"), List.of(list(shown.get(0)), list(shown.get(2))));
        // The page's own entry opens a different list form from the quick-open card's entries.
        assertEquals("ricc_configitems", list(page.getShownForms().get(2)));
    }
}
