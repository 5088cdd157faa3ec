// Stand-in for the platform's query service: flat rows of selected fields from the stand-in store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return Store.project(entityName, selectFields, filters, orderBy);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.query(entityName, filters, null).isEmpty();
    }

    /**
     * Every field of the data set is typed AnyType here, whereas the platform's data set gives
     * each field its own type.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, orderBy);
        List<String> names = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            String[] words = f.trim().split("\\s+(?i:as)\\s+");
            names.add(words[words.length - 1].trim());
        }
        Field[] fields = names.stream().map(n -> new Field(n, DataType.AnyType)).toArray(Field[]::new);
        List<Object[]> data = new ArrayList<>();
        rows.forEach(r -> data.add(names.stream().map(r::get).toArray()));
        return Algo.create(algoKey).createDataSet(data.iterator(), new RowMeta(fields));
    }
}
