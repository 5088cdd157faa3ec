// Stand-in for the platform's flex panel metadata: a panel drawn at run time, with its child controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlexPanelAp {
    private String key;
    private final List<Map<String, Object>> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The child controls' metadata, each with its "key". */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("type", "flexpanel");
        control.put("items", items);
        return control;
    }
}
