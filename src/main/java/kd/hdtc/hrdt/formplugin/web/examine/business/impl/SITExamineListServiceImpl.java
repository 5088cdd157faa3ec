/*
 * Scores each user's social insurance work on three columns: pension amounts, housing-fund
 * amounts, and whether results were pushed. setExamineScore first copies each user's phone from
 * bos_user into their row map. calSinSurData then picks the user's insurance task whose standard
 * and payer names are built from the user's number and name. It loads the calculation-person
 * records for those tasks and scores the records whose employee number matches the phone or user
 * number, as checkEmpNumber selects. Users without a matching task or record get no score entries.
 */
package kd.hdtc.hrdt.formplugin.web.examine.business.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdt.formplugin.web.examine.HRExamineDataBo;
import kd.hdtc.hrdt.formplugin.web.examine.business.IHRExamineListService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * @description: 社保考核
 */
public class SITExamineListServiceImpl implements IHRExamineListService {

    /**
     * Chooses what a record's empnumberdb is compared with: true compares it to the user's phone,
     * false to the user number.
     */
    private static final boolean checkEmpNumber = true;

    /** 养老比较项 **/
    private static Set<String> endowmentItemSet = new HashSet<>();

    /** 公积金比较项 **/
    private static Set<String> reserveFundItemSet = new HashSet<>();

    /**
     * Keys read from each user's row map; rows must already carry the user's number and name,
     * which calSinSurData joins into the name prefix.
     */
    private static final String USERNAME = "username";

    private static final String USERNUMBER = "usernumber";

    static {
        // Each set holds two localized item names, one personal and one employer contribution;
        // checkSinsurItem needs two matching entries from a set before awarding points.
        endowmentItemSet.add(ResManager.loadKDString("养老保险个人缴费金额", "SITExamineListServiceImpl_0", "hdtc-hrdt-formplugin", new Object[0]));
        endowmentItemSet.add(ResManager.loadKDString("养老保险单位缴费金额", "SITExamineListServiceImpl_1", "hdtc-hrdt-formplugin", new Object[0]));

        reserveFundItemSet.add(ResManager.loadKDString("住房公积金个人缴费金额", "SITExamineListServiceImpl_2", "hdtc-hrdt-formplugin", new Object[0]));
        reserveFundItemSet.add(ResManager.loadKDString("住房公积金单位缴费金额", "SITExamineListServiceImpl_3", "hdtc-hrdt-formplugin", new Object[0]));
    }

    @Override
    public void addFields(List<HRExamineDataBo> fieldsList) {
        // 设置默认的评分项目
        fieldsList.add(new HRExamineDataBo("endowment", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("reservefund", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("socialpromotion", DataType.BigDecimalType, true));
    }

    @Override
    public void setExamineScore(Map<Long, Map<String, Object>> dataMap) {
        // Loads id and phone for every user in dataMap with one in-filter query, then stores the
        // phone in each row so calSinSurData can match records by it.
        QFilter qFilter1 = new QFilter("id", "in", dataMap.keySet());
        DynamicObject[] dynColl1 = new HRBaseServiceHelper("bos_user").query("id,phone", new QFilter[]{qFilter1});
        Map<Long, DynamicObject> userMap = transferMapObjWithLong(dynColl1, "id");

        for(Map.Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            DynamicObject dynamicObject = userMap.get(userId);
            mapEntry.getValue().put("phone", dynamicObject.getString("phone"));
        }

        // Must run after the phone loop, because the employee-number match in calSinSurData reads
        // phone from the row map.
        calSinSurData(dataMap);
    }

    private void calSinSurData(Map<Long, Map<String, Object>> dataMap) {
        QFilter qFilter1 = new QFilter("creator", "in", dataMap.keySet());
        DynamicObject[] dynColl1 = new HRBaseServiceHelper("hcsi_sinsurtask").query("id,creator.id,welfarepayer.name,mulsinsurstd.name,actualwelfarepayer.name,pushstatus", new QFilter[] { qFilter1 });
        // Groups the tasks by creator id, so each user's tasks are found with one lookup in the
        // loop below.
        Map<Long, List<DynamicObject>> sinsurtaskMap = transferMapListWithLong(dynColl1, "creator.id");

        Map<Long, Long> taskMap = new HashMap<>();
        for (Map.Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            String userNumber = MapUtils.getString(mapEntry.getValue(), USERNUMBER);
            String userName = MapUtils.getString(mapEntry.getValue(), USERNAME);
            // Prefix used in the expected standard and payer names; for example, number 001 and
            // name Li give 001Li.
            String preName = userNumber + userName;

            List<DynamicObject> sinsurtaskList = sinsurtaskMap.get(userId);
            if (sinsurtaskList == null) {
                continue;
            }
            for (DynamicObject dynamicObject : sinsurtaskList) {
                if (checkSinsurstd(dynamicObject, preName)) {
                    // 社保单位等于xx社保单位
                    if (HRStringUtils.equals(dynamicObject.getString("welfarepayer.name"), ResManager.loadKDString("%s社保单位", "SITExamineListServiceImpl_4", "hdtc-hrdt-formplugin", preName))) {
                        // If several tasks match, each put replaces the previous one, so the last
                        // matching task in query order is the one scored.
                        taskMap.put(userId, dynamicObject.getLong("id"));
                    }
                }
            }
        }
        // Only the chosen tasks are queried, and their calculation records are grouped by task id
        // for lookup per user.
        QFilter qFilter3 = new QFilter("sinsurtask.id", "in", taskMap.values());
        DynamicObject[] dynColl3 = new HRBaseServiceHelper("hcsi_calperson").query("sinsurtask.id,empnumberdb,pushstatus,insuranceitem.name,amountvalue", new QFilter[] { qFilter3 });
        Map<Long, List<DynamicObject>> calpersonMap = transferMapListWithLong(dynColl3, "sinsurtask.id");

        for (Map.Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            String userNumber = MapUtils.getString(mapEntry.getValue(), USERNUMBER);
            String phone = MapUtils.getString(mapEntry.getValue(), "phone");
            Long taskId = taskMap.get(userId);
            // A user with no chosen task has a null taskId; the lookup then returns null and the
            // user is skipped.
            List<DynamicObject> calPersonList = calpersonMap.get(taskId);
            if (calPersonList == null) {
                continue;
            }
            for (DynamicObject dynamicObject : calPersonList) {
                String empNumber = dynamicObject.getString("empnumberdb");
                if (checkEmpNumber) {
                    if (!HRStringUtils.equals(empNumber, phone)) {
                        continue;
                    }
                } else {
                    if (!HRStringUtils.equals(empNumber, userNumber)) {
                        continue;
                    }
                }
                // putAll only adds or overwrites keys, so a score earned by one matching record is
                // kept even if a later record earns nothing.
                Map<String, Object> map = checkSinsurItem(dynamicObject);
                mapEntry.getValue().putAll(map);
                // socialpromotion gets 2 when the matched record's push status is pushed.
                if (dynamicObject != null && HRStringUtils.equals(dynamicObject.getString("pushstatus"), "pushed")) {
                    mapEntry.getValue().put("socialpromotion", 2);
                }
            }
        }
    }

    /**
     * 校验是否包含xx参保标准
     */
    private boolean checkSinsurstd(DynamicObject dynamicObject, String preName) {
        // Multi-valued base-data field: each entry holds the referenced standard under
        // fbasedataid, and its localized name is compared with the expected standard name.
        DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("mulsinsurstd");
        if (coll == null) {
            return false;
        }
        for (DynamicObject dy : coll) {
            if (HRStringUtils.equals(dy.getLocaleString("fbasedataid.name").getLocaleValue(), ResManager.loadKDString("%s参保标准", "SITExamineListServiceImpl_5", "hdtc-hrdt-formplugin", preName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 参保项校验
     */
    private Map<String, Object> checkSinsurItem(DynamicObject dynamicObject) {
        // Counts entries whose item name is in a set and whose amount equals the target: pension
        // items at 2000, housing-fund items at 1000.
        Map<String, Object> map = new HashMap<>(2);
        int endowmentNum = 0;
        int reserveFundNum = 0;
        DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("entryentity");
        if (coll != null) {
            for (DynamicObject dy : coll) {
                if (endowmentItemSet.contains(dy.getString("insuranceitem.name"))) {
                    if (isBigDecimalEquals(dy.getBigDecimal("amountvalue"), new BigDecimal("2000"))) {
                        endowmentNum++;
                    }
                }
                if (reserveFundItemSet.contains(dy.getString("insuranceitem.name"))) {
                    if (isBigDecimalEquals(dy.getBigDecimal("amountvalue"), new BigDecimal("1000"))) {
                        reserveFundNum++;
                    }
                }
            }
        }


        // Score 4 needs two matching entries. For example, pension personal 2000 and employer 2000
        // give endowmentNum 2. If either is 1999, the count is 1 and no endowment key is added.
        if (endowmentNum == 2) {
            map.put("endowment", 4);
        }
        if (reserveFundNum == 2) {
            map.put("reservefund", 4);
        }
        return map;
    }

    /**
     * 将动态对象集合转化为以field为key的map映射，key为long类型
     */
    private Map<Long, DynamicObject> transferMapObjWithLong(DynamicObject[] dynColl, String field) {
        // If two objects share a key value, the later one replaces the earlier one.
        Map<Long, DynamicObject> map = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynColl) {
            Long longValue = dynamicObject.getLong(field);
            map.put(longValue, dynamicObject);
        }
        return map;
    }

    /**
     * 将动态对象集合转化为以field为key的映射，key为long类型
     */
    private Map<Long, List<DynamicObject>> transferMapListWithLong(DynamicObject[] dynColl, String field) {
        Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        // Keeps query order within each list; a key seen for the first time starts a new list.
        for (DynamicObject dynamicObject : dynColl) {
            Long longValue = dynamicObject.getLong(field);
            List<DynamicObject> list = map.get(longValue);
            if (list == null) {
                list = new ArrayList<>(10);
                map.put(longValue, list);
            }
            list.add(dynamicObject);
        }
        return map;
    }

    /**
     * 将动态对象集合转化为以field为key的映射，key为string类型
     */
    private Map<String, List<DynamicObject>> transferMapListWithString(DynamicObject[] dynColl, String field) {
        // Same grouping as transferMapListWithLong, but keyed by the string value, so objects with
        // a null field value group under a null key.
        Map<String, List<DynamicObject>> map = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynColl) {
            String name = dynamicObject.getString(field);
            List<DynamicObject> list = map.get(name);
            if (list == null) {
                list = new ArrayList<>(10);
                map.put(name, list);
            }
            list.add(dynamicObject);
        }
        return map;
    }

    /**
     * 比较两个大数相等
     */
    private boolean isBigDecimalEquals(BigDecimal a, BigDecimal b) {
        // compareTo ignores scale, so 2000.00 equals 2000, which BigDecimal.equals would reject; a
        // null amount never matches.
        if (a == null || b == null) {
            return false;
        }
        return a.compareTo(b) == 0? true : false;
    }
}
