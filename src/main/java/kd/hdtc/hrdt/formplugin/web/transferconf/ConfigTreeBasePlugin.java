/*
 * Base tree-list plugin for configuration items. Both the tree and the list are ordered by
 * orderfield, and list rows are limited to items whose group is enabled. preOpenForm and
 * buildTreeListFilter only delegate to the base class.
 */
package kd.hdtc.hrdt.formplugin.web.transferconf;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;

/**
 * @Description 迁移配置-迁移配置项树形列表基础插件
 */
public class ConfigTreeBasePlugin extends StandardTreeListPlugin {
    @Override
    public void initialize() {
        super.initialize();
        ITreeModel treeModel = getTreeModel();
        // The tree order is changed only when the tree model is a TreeListModel; any other model
        // keeps its default order.
        if (treeModel instanceof TreeListModel) {
            TreeListModel treeListModel = (TreeListModel) treeModel;
            Map<String, Object> queryParas = treeListModel.getQueryParas();
            // The order is put into the existing parameter map and the map is set back, so other
            // query parameters are kept.
            queryParas.put("order", "orderfield asc");
            treeListModel.setQueryParas(queryParas);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    public void setFilter(SetFilterEvent e) {
        List<QFilter> filters = e.getQFilters();
        // The condition is added to the event's own filter list, so rows whose group.enable is not
        // 1 are excluded from the list.
        filters.add(new QFilter("group.enable", "=", "1"));
        e.setOrderBy("orderfield asc");
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
    }
}
