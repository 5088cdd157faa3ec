// Stand-in for the platform's list view: the list plug-ins of a form's metadata, its quick filter columns,
// setFilter then the query of the store; with a group field, the group tree beside it.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.host.FormMeta;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class ListView extends kd.bos.mvc.form.FormView implements ITreeListView {
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final TreeListModel treeModel;
    private final TreeView treeView;
    private List<DynamicObject> records = new ArrayList<>();
    private final List<Object> selected = new ArrayList<>();
    private boolean filtersReady;

    public ListView(ListShowParameter parameter, FormMeta meta, IFormView parent) {
        super(parameter, meta, parent);
        GroupProp group = null;
        for (IDataEntityProperty p : meta.entityType.getProperties()) {
            if (p instanceof GroupProp) {
                group = (GroupProp) p;
            }
        }
        treeModel = group == null ? null : new TreeListModel(group);
        treeView = group == null ? null : new TreeView(treeModel, this::refresh);
    }

    /** Every list has its bill list "billlistap" and filter container "filtercontainerap". */
    @Override
    protected Control createControl(String key) {
        if ("billlistap".equals(key)) {
            return new BillList();
        }
        return "filtercontainerap".equals(key) ? new kd.bos.filter.FilterContainer() : super.createControl(key);
    }

    @Override
    protected List<String> pluginNames() {
        return meta.listPlugins;
    }

    private void fireList(java.util.function.Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    @Override
    public void loadData() {
        if (!filtersReady) {
            filtersReady = true;
            FilterContainerInitArgs args = new FilterContainerInitArgs(this);
            meta.filters.forEach(f -> args.getCommonFilterColumns().add(new FilterColumn(f)));
            fireList(p -> p.filterContainerInit(args));
            filterColumns.addAll(args.getCommonFilterColumns());
        }
        refresh();
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    /** Runs the list's query again: setFilter, then the store with every filter and the order. */
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent(this);
        fireList(p -> p.setFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        filters.addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        for (List<Object> c : meta.filterSchemes.getOrDefault(((ListShowParameter) parameter).getFilterSchemeId(), List.of())) {
            filters.add(new QFilter((String) c.get(0), (String) c.get(1), c.get(2)));
        }
        for (FilterColumn column : filterColumns) {
            if (column.getDefaultValue() != null && !"".equals(column.getDefaultValue())) {
                filters.add(new QFilter(column.getFieldName(), "=", column.getDefaultValue()));
            }
        }
        if (treeModel != null) {
            BuildTreeListFilterEvent tree = new BuildTreeListFilterEvent(this, treeModel.getCurrentNodeId());
            fire(p -> {
                if (p instanceof StandardTreeListPlugin) {
                    ((StandardTreeListPlugin) p).buildTreeListFilter(tree);
                }
            });
            filters.addAll(tree.getFilters());
        }
        records = Store.query(meta.number, filters.toArray(new QFilter[0]), event.getOrderBy());
    }

    @Override
    protected void prepare(BeforeDoOperationEventArgs before) {
        before.setListSelectedData(getSelectedRows());
    }

    @Override
    protected void execute(String operateKey, OperationResult result) {
        switch (operateKey) {
            case "refresh":
                refresh();
                break;
            case "delete":
                // In this stub, delete removes each selected key straight from the store and
                // reports it as a success without checking the result, whereas the platform runs
                // its delete operation with validation.
                for (Object pk : selected) {
                    DeleteServiceHelper.delete(meta.number, new QFilter[] {new QFilter("id", "=", pk)});
                    result.getSuccessPkIds().add(pk);
                }
                selected.clear();
                refresh();
                break;
            // Any other operation key only reports every selected key as a success here, without
            // running the operation the platform would run.
            default:
                result.getSuccessPkIds().addAll(selected);
        }
    }

    /** The records an operation of the list works on: the selected ones. */
    @Override
    protected DynamicObject[] operationData() {
        return selected.stream().map(pk -> Store.load(meta.number, pk)).toArray(DynamicObject[]::new);
    }

    /** The records the list shows. */
    public List<DynamicObject> getRecords() {
        return records;
    }

    public ListSelectedRowCollection getRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject r : records) {
            if (meta.listEntry == null) {
                rows.add(row(r));
                continue;
            }
            // a list of an entry's rows: one list row per entry row, with the entry row's key
            for (DynamicObject entryRow : r.getDynamicObjectCollection(meta.listEntry)) {
                ListSelectedRow row = row(r);
                rows.add(new ListSelectedRow(row.getPrimaryKeyValue(), entryRow.getPkValue(), row.getNumber(), row.getName()));
            }
        }
        return rows;
    }

    private ListSelectedRow row(DynamicObject r) {
        boolean named = r.getDataEntityType().getProperty("name") != null;
        boolean numbered = r.getDataEntityType().getProperty("number") != null;
        return new ListSelectedRow(r.getPkValue(), null, numbered ? r.getString("number") : null, named ? r.getString("name") : null);
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        records.stream().filter(r -> selected.contains(r.getPkValue())).forEach(r -> rows.add(row(r)));
        return rows;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    // ---- what a user does

    /** Selects the rows of those primary keys. */
    public void select(Object... pks) {
        selected.clear();
        for (Object pk : pks) {
            selected.add(pk);
        }
    }

    /** Clicks the hyperlink of a field in a row of the list. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        BillList list = getControl("billlistap");
        list.setFocusRowPkId(getRows().get(rowIndex).getPrimaryKeyValue());
        HyperLinkClickArgs args = new HyperLinkClickArgs(list, fieldName, rowIndex);
        fireList(p -> p.billListHyperLinkClick(args));
    }

    /** Opens the F7 of a quick filter column; returns the filters the plug-ins set for it. */
    public List<QFilter> openFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent args = new BeforeFilterF7SelectEvent(this, fieldName);
        fireList(p -> p.filterContainerBeforeF7Select(args));
        return args.getCustomQFilters();
    }

    /** Clicks a node of the group tree: the list keeps that group's rows. */
    public void clickTreeNode(String nodeId) {
        treeView.treeNodeClick(null, nodeId);
    }

    /** Clicks a button of the tree's toolbar. */
    public void treeToolbarClick(String key) {
        Control button = new Control();
        button.setKey(key);
        button.setView(this);
        EventObject e = new EventObject(button);
        fire(p -> {
            if (p instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) p).treeToolbarClick(e);
            }
        });
    }

    /** Refreshes a node of the tree, as the tree does when a user expands it. */
    public void refreshNode(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);
        fire(p -> {
            if (p instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) p).refreshNode(e);
            }
        });
    }

    // ---- ITreeListView

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    public TreeView getTreeView() {
        return treeView;
    }

    public void refreshTreeNode(Object nodeId) {
        treeModel.refreshNode(nodeId);
    }
}
