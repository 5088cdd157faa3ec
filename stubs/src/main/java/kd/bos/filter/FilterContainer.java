// Stand-in for the platform's filter container of a list: a scheme search re-runs the list's query.
package kd.bos.filter;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class FilterContainer extends Control {

    public void schemeSearch(List<Map<String, List<Object>>> commonFilters, List<Map<String, List<Object>>> schemeFilters, String entity) {
        ((ListView) getView()).refresh();
    }
}
