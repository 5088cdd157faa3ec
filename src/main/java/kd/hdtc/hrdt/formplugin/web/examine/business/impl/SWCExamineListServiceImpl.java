/*
 * Scores a user's salary-module exercise by looking up the records each user created and writing
 * fixed marks into that user's result map. setExamineScore first copies each user's phone from
 * bos_user into the map, then runs calHcdmData and calHsasData, which both read that phone, so the
 * order matters. calHcdmData checks salary structures and salary-setting bills with their person
 * rows; calHsasData follows payroll tasks to calculation persons and then to calculation tables.
 * Each check builds the expected record names from the user's number and name, batches one query
 * per step for all users, and groups the results by owner with transferMapListWithLong. Marks are
 * only put into a user's map, never removed, so a user with no matching records keeps whatever the
 * map held before.
 */
package kd.hdtc.hrdt.formplugin.web.examine.business.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdt.formplugin.web.examine.HRExamineDataBo;
import kd.hdtc.hrdt.formplugin.web.examine.business.IHRExamineListService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.MapUtils;

public class SWCExamineListServiceImpl implements IHRExamineListService {

    /**
     * Switch for the employee-number match in calHsasData: while true, a calculation person counts
     * only if its empnumber equals the user's phone.
     */
    private final static boolean checkEmpNumber = true;

    /**
     * Registers the eight score columns that the two checks fill, all declared as BigDecimal with
     * the same third flag; each key here matches a key written by calHcdmData or calHsasData.
     */
    @Override
    public void addFields(List<HRExamineDataBo> fieldsList) {
        fieldsList.add(new HRExamineDataBo("salarystructure", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("decideperson", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("itemandvalue", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("itemovertime", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("itemshoudissued", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("itemendowment", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("itemreservefund", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("itemactualissued", DataType.BigDecimalType, true));
    }

    /**
     * dataMap is keyed by user id, and each value must already carry usernumber and username,
     * because every name template below is built from them. The map values are filled in place, so
     * the caller sees the marks after this returns.
     */
    @Override
    public void setExamineScore(Map<Long, Map<String, Object>> dataMap) {
        QFilter qFilter1 = new QFilter("id", QCP.in, dataMap.keySet());
        DynamicObject[] dynColl1 = new HRBaseServiceHelper("bos_user").query("id,phone",
                new QFilter[] {qFilter1});
        // If bos_user returned two rows with the same id, the later one would replace the earlier,
        // since transferMapObjWithLong keeps one object per key.
        Map<Long, DynamicObject> userMap = transferMapObjWithLong(dynColl1, "id");

        for (Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            DynamicObject dynamicObject = userMap.get(userId);
            mapEntry.getValue().put("phone", dynamicObject.getString("phone"));
        }

        // Both checks read the phone put into the map above, so they must run after the loop, not
        // before it.
        calHcdmData(dataMap);
        calHsasData(dataMap);
    }

    /**
     * Works in three batched queries: payroll tasks created by the users, then the calculation
     * persons in the matching tasks, then the calculation tables of those persons. Each of the
     * five item checks that passes gives that item a mark of 3.
     */
    private void calHsasData(Map<Long, Map<String, Object>> dataMap) {
        QFilter qFilter1 = new QFilter("creator", QCP.in, dataMap.keySet());
        DynamicObject[] dynColl1 = new HRBaseServiceHelper("hsas_calpayrolltask")
                .query("id,creator.id,name,payrollscene.name,period.perioddate", new QFilter[] {qFilter1});
        // Groups tasks by creator.id so each user sees only the tasks that user created, which
        // matches the creator filter used in the query.
        Map<Long, List<DynamicObject>> calpayrolltaskMap = transferMapListWithLong(dynColl1, "creator.id");
        Map<Long, List<Long>> taskIdsMap = new HashMap<>();
        Set<Long> taskIdSet = new HashSet<>(16);
        Set<String> empNumberSet = new HashSet<>(16);
        for (Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            String userNumber = MapUtils.getString(mapEntry.getValue(), "usernumber");
            String userName = MapUtils.getString(mapEntry.getValue(), "username");
            String phone = MapUtils.getString(mapEntry.getValue(), "phone");
            // The prefix joins usernumber and username with no separator; for example usernumber
            // "A01" and username "Li" give "A01Li", which fills the %s of the task and scene
            // templates.
            String preName = userNumber + userName;
            List<DynamicObject> calpayrolltaskList = calpayrolltaskMap.get(userId);
            if (calpayrolltaskList == null) {
                continue;
            }
            for (DynamicObject dynamicObject : calpayrolltaskList) {
                String taskName =
                        ResManager.loadKDString("%s薪资核算", "SWCExamineListServiceImpl_0", "hdtc-hrdt-formplugin", preName);
                String sceneName =
                        ResManager.loadKDString("%s薪资核算场景", "SWCExamineListServiceImpl_1", "hdtc-hrdt-formplugin",
                                preName);
                // A task qualifies only when its name, its payroll scene name and its period month
                // all match; the period date is formatted as yyyy-MM before it is compared with
                // the fixed month.
                if (HRStringUtils.equals(dynamicObject.getString("name"), taskName)
                        && HRStringUtils.equals(dynamicObject.getString("payrollscene.name"), sceneName)
                        && HRStringUtils.equals(
                                HRDateTimeUtils.format(dynamicObject.getDate("period.perioddate"), "yyyy-MM"),
                                "2024-01")) {
                    List<Long> tmpIds = taskIdsMap.get(userId);
                    if (tmpIds == null) {
                        tmpIds = new ArrayList<>(10);
                        taskIdsMap.put(userId, tmpIds);
                    }
                    tmpIds.add(dynamicObject.getLong("id"));
                    // taskIdsMap keeps which user owns each matching task, while taskIdSet gathers
                    // the ids of all users for the single calculation-person query below.
                    taskIdSet.add(dynamicObject.getLong("id"));
                }
            }
            // The phone is collected for every user who has at least one task, even if none of the
            // tasks matched, because users with no tasks leave through the continue above before
            // this line.
            empNumberSet.add(phone);
        }
        // A single query covers every user, so it may return a calculation person who belongs to a
        // different user of the same batch; the per-user phone check in the loop below removes
        // those rows.
        QFilter qFilter2 = new QFilter("caltask.id", QCP.in, taskIdSet);
        qFilter2.and("empnumber", QCP.in, empNumberSet);
        DynamicObject[] dynColl2 = new HRBaseServiceHelper("hsas_calperson").query("id,caltask.id,empnumber",
                new QFilter[] {qFilter2});
        Map<Long, List<Long>> calpersonMap = new HashMap<>();
        // Calculation persons are grouped by their task id so that the loop can reach them through
        // each user's own task list.
        Map<Long, List<DynamicObject>> calPersonListMap = transferMapListWithLong(dynColl2, "caltask.id");
        Set<Long> calPersonIdSet = new HashSet<>(16);
        for (Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            String userNumber = MapUtils.getString(mapEntry.getValue(), "usernumber");
            String userName = MapUtils.getString(mapEntry.getValue(), "username");
            String phone = MapUtils.getString(mapEntry.getValue(), "phone");
            String preName = userNumber + userName;
            List<Long> taskIds = taskIdsMap.get(userId);
            if (taskIds == null) {
                continue;
            }
            for (Long taskId : taskIds) {
                List<DynamicObject> calPersonList = calPersonListMap.get(taskId);
                if (calPersonList == null) {
                    continue;
                }
                for (DynamicObject dynamicObject : calPersonList) {
                    // Keeps only the calculation person whose empnumber equals this user's phone,
                    // so a user is never credited with another user's person from the shared
                    // query.
                    if (checkEmpNumber && !HRStringUtils.equals(dynamicObject.getString("empnumber"), phone)) {
                        continue;
                    }
                    List<Long> tmpIds = calpersonMap.get(userId);
                    if (tmpIds == null) {
                        tmpIds = new ArrayList<>(10);
                        calpersonMap.put(userId, tmpIds);
                    }
                    tmpIds.add(dynamicObject.getLong("id"));
                    calPersonIdSet.add(dynamicObject.getLong("id"));
                }
            }
        }
        // The table query is limited to the persons that passed the per-user checks, and the
        // resulting rows are grouped by calpersonid below.
        QFilter qFilter3 = new QFilter("calpersonid", QCP.in, calPersonIdSet);
        DynamicObject[] dynColl3 = new HRBaseServiceHelper("hsas_caltable").query(
                "id,calpersonid,salaryitem.name,calamountvalue", new QFilter[] {qFilter3});
        Map<Long, List<DynamicObject>> calTableMap = transferMapListWithLong(dynColl3, "calpersonid");
        for (Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            String userNumber = MapUtils.getString(mapEntry.getValue(), "usernumber");
            List<Long> calPersonIds = calpersonMap.get(userId);
            if (calPersonIds == null) {
                continue;
            }
            for (Long calPersonId : calPersonIds) {
                List<DynamicObject> calTableList = calTableMap.get(calPersonId);
                if (calTableList == null) {
                    continue;
                }
                // Unlike the task names, the five salary item names are prefixed with the user
                // number alone, not with number plus name.
                String overtimeName =
                        ResManager.loadKDString("%s节假日加班费", "SWCExamineListServiceImpl_2", "hdtc-hrdt-formplugin",
                                userNumber);
                String shouldIssuedName =
                        ResManager.loadKDString("%s应发合计", "SWCExamineListServiceImpl_3", "hdtc-hrdt-formplugin",
                                userNumber);
                String endowmentName =
                        ResManager.loadKDString("%s员工个人养老保险", "SWCExamineListServiceImpl_4",
                                "hdtc-hrdt-formplugin", userNumber);
                String reserveFundName =
                        ResManager.loadKDString("%s员工个人公积金", "SWCExamineListServiceImpl_5", "hdtc-hrdt-formplugin",
                                userNumber);
                String actualIssuedName =
                        ResManager.loadKDString("%s实发合计", "SWCExamineListServiceImpl_6", "hdtc-hrdt-formplugin",
                                userNumber);
                for (DynamicObject dynamicObject : calTableList) {
                    // Item name and amount are read from the hsas_caltableentry rows of each
                    // table; tables without that collection are passed over.
                    DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("hsas_caltableentry");
                    if (coll != null) {
                        for (DynamicObject dy : coll) {
                            // Every entry is tested against all five rules separately, so a single
                            // table can award several items. Amounts are compared with compareTo,
                            // so 1379.31 and 1379.310 count as equal.
                            if (HRStringUtils.equals(dy.getString("salaryitem.name"), overtimeName)
                                    && isBigDecimalEquals(dy.getBigDecimal("calamountvalue"), new BigDecimal("1379.31"))) {
                                mapEntry.getValue().put("itemovertime", 3);
                            }
                            if (HRStringUtils.equals(dy.getString("salaryitem.name"), shouldIssuedName)
                                    && isBigDecimalEquals(dy.getBigDecimal("calamountvalue"), new BigDecimal("7379.31"))) {
                                mapEntry.getValue().put("itemshoudissued", 3);
                            }
                            if (HRStringUtils.equals(dy.getString("salaryitem.name"), endowmentName)
                                    && isBigDecimalEquals(dy.getBigDecimal("calamountvalue"), new BigDecimal("2000"))) {
                                mapEntry.getValue().put("itemendowment", 3);
                            }
                            if (HRStringUtils.equals(dy.getString("salaryitem.name"), reserveFundName)
                                    && isBigDecimalEquals(dy.getBigDecimal("calamountvalue"), new BigDecimal("1000"))) {
                                mapEntry.getValue().put("itemreservefund", 3);
                            }
                            if (HRStringUtils.equals(dy.getString("salaryitem.name"), actualIssuedName)
                                    && isBigDecimalEquals(dy.getBigDecimal("calamountvalue"),
                                            new BigDecimal("4379.31"))) {
                                mapEntry.getValue().put("itemactualissued", 3);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Awards up to three marks: salarystructure 3 for a matching salary structure, decideperson 2
     * for a matching salary-setting person, and itemandvalue 5 when that person's entries also
     * hold the expected items. Each part runs its own creator-filtered query.
     */
    private void calHcdmData(Map<Long, Map<String, Object>> dataMap) {
        QFilter qFilter1 = new QFilter("creator", QCP.in, dataMap.keySet());
        DynamicObject[] dynColl1 = new HRBaseServiceHelper("hcdm_salaystructure")
                .query("id,creator.id,name,country.name,standarditem.name,fixeditem", new QFilter[] {qFilter1});
        Map<Long, List<DynamicObject>> salaystructureMap = transferMapListWithLong(dynColl1, "creator.id");
        for (Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            String userNumber = MapUtils.getString(mapEntry.getValue(), "usernumber");
            String userName = MapUtils.getString(mapEntry.getValue(), "username");
            String preName = userNumber + userName;
            List<DynamicObject> salaystructureList = salaystructureMap.get(userId);
            if (salaystructureList == null) {
                continue;
            }
            String name = ResManager.loadKDString("%s薪酬结构", "SWCExamineListServiceImpl_7", "hdtc-hrdt-formplugin",
                    preName);
            // The extra argument passed here does not change the result, since this template has
            // no %s placeholder to fill.
            String countryname = ResManager.loadKDString("中国", "SWCExamineListServiceImpl_11", "hdtc-hrdt-formplugin",
                    preName);
            // A structure counts only if both its name and its country name match; only then are
            // its entries checked.
            for (DynamicObject dynamicObject : salaystructureList) {
                if (HRStringUtils.equals(dynamicObject.getString("name"), name)
                        && HRStringUtils.equals(dynamicObject.getString("country.name"), countryname)) {
                    boolean flag = checkSalayStructure(dynamicObject, userNumber);
                    if (flag) {
                        mapEntry.getValue().put("salarystructure", 3);
                    }
                }
            }
        }

        // Second part: bills created by the users, then the person rows of the matching bills,
        // kept per user in the same way as the payroll tasks.
        QFilter qFilter2 = new QFilter("creator", QCP.in, dataMap.keySet());
        DynamicObject[] dynColl2 = new HRBaseServiceHelper("hcdm_adjapprbill").query("id,creator.id,billname",
                new QFilter[] {qFilter2});
        Map<Long, List<DynamicObject>> adjapprbillListMap = transferMapListWithLong(dynColl2, "creator.id");
        Map<Long, List<Long>> adjapprbillMap = new HashMap<>();
        Set<Long> adjapprbillIdSet = new HashSet<>(16);
        for (Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            String userNumber = MapUtils.getString(mapEntry.getValue(), "usernumber");
            String userName = MapUtils.getString(mapEntry.getValue(), "username");
            String preName = userNumber + userName;
            List<DynamicObject> list = adjapprbillListMap.get(userId);
            if (list == null) {
                continue;
            }
            String name =
                    ResManager.loadKDString("%s定薪申请单", "SWCExamineListServiceImpl_8", "hdtc-hrdt-formplugin", preName);
            for (DynamicObject dynamicObject : list) {
                // Bill names are matched by a case-insensitive prefix, so a name with text after
                // the template, such as the template followed by "-1", still counts.
                if (HRStringUtils.startsWithIgnoreCase(dynamicObject.getString("billname"), name)) {
                    List<Long> tmpIds = adjapprbillMap.get(userId);
                    if (tmpIds == null) {
                        tmpIds = new ArrayList<>(10);
                        adjapprbillMap.put(userId, tmpIds);
                    }
                    tmpIds.add(dynamicObject.getLong("id"));
                    adjapprbillIdSet.add(dynamicObject.getLong("id"));
                }
            }
        }
        // All matching bills of all users are queried at once, and the person rows are grouped by
        // their adjapprbill id.
        QFilter qFilter3 = new QFilter("adjapprbill", QCP.in, adjapprbillIdSet);
        DynamicObject[] dynColl3 = new HRBaseServiceHelper("hcdm_adjapprperson").query(
                "id,adjapprbill,number,salarystructure.name,standarditem.name,amount,salbsed", new QFilter[] {qFilter3});
        Map<Long, List<DynamicObject>> adjapprpersonListMap = transferMapListWithLong(dynColl3, "adjapprbill");
        for (Entry<Long, Map<String, Object>> mapEntry : dataMap.entrySet()) {
            Long userId = mapEntry.getKey();
            String userNumber = MapUtils.getString(mapEntry.getValue(), "usernumber");
            String phone = MapUtils.getString(mapEntry.getValue(), "phone");
            String userName = MapUtils.getString(mapEntry.getValue(), "username");
            String preName = userNumber + userName;
            List<Long> adjapprbillIds = adjapprbillMap.get(userId);
            if (adjapprbillIds == null) {
                continue;
            }
            for (Long adjapprbillId : adjapprbillIds) {
                List<DynamicObject> list = adjapprpersonListMap.get(adjapprbillId);
                if (list == null) {
                    continue;
                }
                String name = ResManager.loadKDString("%s薪酬结构", "SWCExamineListServiceImpl_7",
                        "hdtc-hrdt-formplugin", preName);
                for (DynamicObject dynamicObject : list) {
                    // The person's number must equal the user's phone, and its salary structure
                    // name must equal the same structure name that the first part required.
                    if (!HRStringUtils.equals(dynamicObject.getString("number"), phone)) {
                        continue;
                    }
                    if (!HRStringUtils.equals(dynamicObject.getString("salarystructure.name"), name)) {
                        continue;
                    }
                    // decideperson is granted as soon as a person row passes both filters,
                    // whatever its entries hold; itemandvalue needs the entry check to pass as
                    // well.
                    mapEntry.getValue().put("decideperson", 2);
                    boolean flag = checkadjapprperson(dynamicObject, userNumber);
                    if (flag) {
                        mapEntry.getValue().put("itemandvalue", 5);
                    }
                }
            }
        }
    }

    /**
     * Counts the entries dated on the fixed day that carry base pay of 3000 or performance pay of
     * 2000, and passes only when the count is exactly 2. For example, one of each gives 2 and
     * passes; two base-pay rows plus one performance row give 3 and fail; base pay alone gives 1
     * and fails. An entry counts at most once because of the else-if.
     */
    private boolean checkadjapprperson(DynamicObject dynamicObject, String userNumber) {
        int num = 0;
        DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("entryentity");
        if (coll == null) {
            return false;
        }
        String basePayName =
                ResManager.loadKDString("%s基本工资", "SWCExamineListServiceImpl_9", "hdtc-hrdt-formplugin", userNumber);
        String performancePayName =
                ResManager.loadKDString("%s绩效工资", "SWCExamineListServiceImpl_10", "hdtc-hrdt-formplugin", userNumber);
        for (DynamicObject dy : coll) {
            // The start date is formatted as yyyy-MM-dd, and entries on any other day are skipped
            // before any amount is looked at.
            if (!HRStringUtils.equals(HRDateTimeUtils.format(dy.getDate("salbsed"), "yyyy-MM-dd"), "2024-01-01")) {
                continue;
            }
            if (HRStringUtils.equals(dy.getString("standarditem.name"), basePayName)
                    && isBigDecimalEquals(dy.getBigDecimal("amount"), new BigDecimal("3000"))) {
                num += 1;
            } else if (HRStringUtils.equals(dy.getString("standarditem.name"), performancePayName)
                    && isBigDecimalEquals(dy.getBigDecimal("amount"), new BigDecimal("2000"))) {
                num += 1;
            }
        }
        return num == 2;
    }

    /**
     * Needs the base-pay item marked fixed with "1" and the performance-pay item marked with "0",
     * and the count must be exactly 2. A second entry of either kind pushes the count to 3, so the
     * check then fails.
     */
    private boolean checkSalayStructure(DynamicObject dynamicObject, String userNumber) {
        int num = 0;
        DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("entryentity");
        if (coll == null) {
            return false;
        }
        String basePayName =
                ResManager.loadKDString("%s基本工资", "SWCExamineListServiceImpl_9", "hdtc-hrdt-formplugin", userNumber);
        String performancePayName =
                ResManager.loadKDString("%s绩效工资", "SWCExamineListServiceImpl_10", "hdtc-hrdt-formplugin", userNumber);
        for (DynamicObject dy : coll) {
            if (HRStringUtils.equals(dy.getString("standarditem.name"), basePayName)
                    && HRStringUtils.equals(dy.getString("fixeditem"), "1")) {
                num += 1;
            }
            if (HRStringUtils.equals(dy.getString("standarditem.name"), performancePayName)
                    && HRStringUtils.equals(dy.getString("fixeditem"), "0")) {
                num += 1;
            }

        }
        return num == 2;
    }

    /**
     * Groups the rows by the long value of the field, keeping the order of the array inside each
     * list. A null array gives an empty map, so later lookups simply return null and the callers
     * skip that user.
     */
    private Map<Long, List<DynamicObject>> transferMapListWithLong(DynamicObject[] dynColl, String field) {
        Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        if (dynColl == null) {
            return map;
        }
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
     * Returns false when either side is null. compareTo ignores scale, so 2000 and 2000.00 are
     * equal here, which equals() would not accept.
     */
    private boolean isBigDecimalEquals(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            return false;
        }
        return a.compareTo(b) == 0;
    }

    /**
     * Keeps one object per key; when two rows share a key, the later row overwrites the earlier
     * one.
     */
    private Map<Long, DynamicObject> transferMapObjWithLong(DynamicObject[] dynColl, String field) {
        Map<Long, DynamicObject> map = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynColl) {
            Long longValue = dynamicObject.getLong(field);
            map.put(longValue, dynamicObject);
        }
        return map;
    }
}
