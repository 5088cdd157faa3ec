/*
 * Form side of the examine report: it stops queries that have no selected users and restricts what
 * the selectuser picker offers. When the picker opens, the current user's number is looked up and
 * checked against a whitelist stored in the hrdt_baseconfig record numbered hrdt_examinereport.
 * Users on that list may pick anyone; everyone else can pick only themselves.
 */
package kd.hdtc.hrdt.formplugin.web.examine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdt.business.domain.common.entity.impl.CommonServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRExamineQueryFormPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The picker listener is registered only if the form actually has a selectuser control.
        BasedataEdit fieldEdit = (BasedataEdit) this.getView().getControl("selectuser");
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // 查询时校验过滤条件，未选择学员时返回false阻断查询，否则返回true继续查询
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObjectCollection selectUser = filterInfo.getDynamicObjectCollection("selectuser");
        // Returning false here stops the query, so the report data plugin never runs with an empty
        // user collection.
        if(CollectionUtils.isEmpty(selectUser)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择学员", "HRExamineQueryFormPlugin_1",
                    "hdtc-hrdt-formplugin",new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 获取允许查看所有的考核报告人员白名单
     * @return 白名单人员编码集合
     */
    public Set<String> getTraineeWhiteList(){
        // An empty set, returned when no config record exists, means nobody is whitelisted.
        Set<String> retSet = new HashSet<>(16);
        //config
        CommonServiceImpl commonService = new CommonServiceImpl("hrdt_baseconfig");
        QFilter whiteListNumFilter = new QFilter("number", "=", "hrdt_examinereport");
        Map<Object, DynamicObject> mapFromCacheDyn =
            commonService.getMapFromCache("id,number,value", new QFilter[] {whiteListNumFilter});
        if(ObjectUtils.isEmpty(mapFromCacheDyn)){
            return retSet;
        }
        for(DynamicObject whiteListDyn:mapFromCacheDyn.values()){
            String confValue = whiteListDyn.getString("value");
            // A record with an empty value adds no numbers but does not stop other records from
            // being read.
            if(HRStringUtils.isEmpty(confValue)){
                continue;
            }
            // The value is split on commas and each part trimmed, so "A01, B02" yields A01 and
            // B02.
            Arrays.stream(confValue.split(",")).forEach(userNumber -> retSet.add(userNumber.trim()));
        }
        return retSet;
    }

    /**
     * @param beforeF7SelectEvent 事件参数（包含事件数据）
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        long currUserId = RequestContext.get().getCurrUserId();
        CommonServiceImpl userService = new CommonServiceImpl("bos_user");
        Map<Object, DynamicObject> userDynMap =
            userService.getMapFromCache("id,number", new QFilter[] {new QFilter("id", "=", currUserId)});
        // The map is looked up by the current user's id, and the number read from that entry is
        // used both for the whitelist check and for the filter.
        DynamicObject userDyn = userDynMap.get(currUserId);
        Set<String> traineeWhiteList = getTraineeWhiteList();
        // Whitelisted users get no extra filter, so the picker shows its normal user list.
        if(!traineeWhiteList.contains(userDyn.getString("number"))){
            //不是白名单的，只能查自己
            List<QFilter> userFilterList = new ArrayList<>(10);
            userFilterList.add(new QFilter("number","=",userDyn.getString("number")));
            // Restricts the picker to the user whose number equals the current user's, limiting
            // the choice to oneself.
            beforeF7SelectEvent.setCustomQFilters(userFilterList);
        }
    }
}
