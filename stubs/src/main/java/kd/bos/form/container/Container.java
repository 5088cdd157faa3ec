// Stand-in for the platform's container: holds controls, some added at run time as control metadata.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Map<String, Object>> items = new ArrayList<>();

    /** The metadata of the controls added at run time, each with its "key". */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> controls) {
        items.addAll(controls);
    }

    public void deleteControls(String... keys) {
        List<String> gone = List.of(keys);
        items.removeIf(c -> gone.contains(String.valueOf(c.get("key"))));
    }
}
