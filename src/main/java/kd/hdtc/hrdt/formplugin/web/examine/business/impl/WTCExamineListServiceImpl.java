/*
 * Scores how much each user has used a set of attendance features, writing a fixed score per
 * feature into that user's row map. addFields declares the sixteen numeric score columns, and
 * setExamineScore fills them. It first resolves the users' attendance-person ids from their phone
 * numbers into the shared personWithUserIdMap, then runs one step per feature. Each step queries
 * records the user created, or records belonging to the user's attendance person, and puts the
 * feature's score into the row of every user with a qualifying record. The person-keyed steps read
 * that map, so setExamineScore must build it before they run.
 */
package kd.hdtc.hrdt.formplugin.web.examine.business.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdt.common.enums.WTCItemUnitEnum;
import kd.hdtc.hrdt.formplugin.web.examine.HRExamineDataBo;
import kd.hdtc.hrdt.formplugin.web.examine.business.IHRExamineListService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;

/**
 * @Class: WTCExamineListServiceImpl
 * @Description: 考勤积分单据
 */
public class WTCExamineListServiceImpl implements IHRExamineListService {

    /**
     * Module name passed to ResManager, so the localized annual-leave, lateness, night-shift and
     * overtime texts are looked up under this module.
     */
    private static final String SOURCE_TYPE = "hdtc-hrdt-formplugin";

    /**
     * 人员信息
     */
    private Map<Long, Long> personWithUserIdMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Registers one BigDecimal column per scored feature. Each name matches a key that one of the
     * steps below puts into a user's row, so renaming a column means renaming the key in its step
     * too.
     */
    @Override
    public void addFields(List<HRExamineDataBo> fieldsList) {
        fieldsList.add(new HRExamineDataBo("tcardrule", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("shift", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("vaplan", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("explan", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("attgateway", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("qtdetail", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("attfile", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("vaapply", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("exrecord", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("attdatapushrule", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("attdatapushresult", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("effcard", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("attresultitem", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("attlateness", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("attnightshifts", DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo("attovertime", DataType.BigDecimalType, true));
    }

    /**
     * dataMap is keyed by user id. Each value is that user's row: "phone" and "userid" are read
     * from it and score entries are written into it. A user with no qualifying records gets no
     * entry for that key.
     */
    @Override
    public void setExamineScore(Map<Long, Map<String, Object>> dataMap) {
        // Maps phone to user id, and when two rows share a phone the first user wins.
        // Collectors.toMap rejects null values, so every row needs a non-null userid.
        Map<Object, Object> phoneWithUserIdMap = dataMap.values().stream().collect(Collectors.toMap(map -> map.get("phone"), map -> map.get("userid"), (a, b) -> a));
        List<Object> numberList = dataMap.values().stream().map(map -> map.get("phone")).collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attendperson");
        // Attendance persons are matched by a number equal to a user's phone. A user whose phone
        // matches no person is left out of every person-keyed step.
        DynamicObject[] personDys = helper.queryOriginalArray("id, number", new QFilter[]{new QFilter("number", "in", numberList)});
        // Reassigned on each call, so persons from an earlier dataMap are not carried over. If one
        // person id appears twice, the first mapping is kept.
        personWithUserIdMap = Arrays.stream(personDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> (Long) phoneWithUserIdMap.get(dy.getString("number")), (a, b) -> a));
        // Each of these four scores 1 when the user created at least one row in the named table.
        // For example, a user who created three shift rows still gets shift = 1.
        addScoreByTarget(dataMap, "tcardrule", "t_wtbd_tcardrule", new BigDecimal("1"));
        addScoreByTarget(dataMap, "shift", "t_wtbd_shift",new BigDecimal("1"));
        addScoreByTarget(dataMap, "vaplan", "t_wtp_vacationplan", new BigDecimal("1"));
        addScoreByTarget(dataMap, "explan", "t_wtp_exscheme", new BigDecimal("1"));
        // The steps from here on match by attendance person, by HRPI person or by creator,
        // depending on the step.
        addQTScore(dataMap);
        addAttFileScore(dataMap);
        addVAScore(dataMap);
        addExScore(dataMap);
        addAttReCord(dataMap);
        addAttresultitem(dataMap);

        // Integration rules use the same creator-count rule but score 2.
        addScoreByTarget(dataMap, "attdatapushrule", "t_wtis_integrationrule", new BigDecimal("2"));
        addAttDataPushResult(dataMap);

    }

    /**
     * Scores 3 when the user created at least one pay-attendance task detail whose generstatus is
     * "1".
     */
    private void addAttDataPushResult(Map<Long, Map<String, Object>> dataMap) {
        List<Long> personIdList = Lists.newArrayListWithExpectedSize(1);
        Map<Long, Long> personIdUserIdMap = Maps.newHashMapWithExpectedSize(1);
        this.callHRPIPersonByUserId(dataMap, personIdList, personIdUserIdMap);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        // User ids are used directly as creator values, so the dataMap keys must be user ids.
        QFilter[] qFilters = {new QFilter("generstatus", QCP.equals, "1").and("creator", QCP.in, dataMap.keySet().toArray())};
        DynamicObject[] attDataPushDys = helper.query("id,creator.id", qFilters);
        // Keeps one detail per creator. Only presence matters, so it does not matter which
        // duplicate survives.
        Map<Long, DynamicObject> creatorIdPushDetailMap = Arrays.stream(attDataPushDys)
                .collect(Collectors.toMap(item -> item.getLong("creator.id"), item -> item, (item1, item2) -> item1));
        creatorIdPushDetailMap.forEach((creatorId, pushDetail) -> {
            Map<String, Object> info = dataMap.get(creatorId);
            info.put("attdatapushresult", 3);
        });
    }

    /**
     * Scores 4 when one of the person's confirmed exception records falls on the same day as one
     * of the person's supplementary sign-card dates.
     */
    private void addExScore(Map<Long, Map<String, Object>> dataMap) {
        HRBaseServiceHelper exRecordServiceHelper = new HRBaseServiceHelper("wtte_exrecord");
        DynamicObject[] exRecordDys = exRecordServiceHelper.query("id, personid.id, recorddate", new QFilter[]{new QFilter("personid", QCP.in, personWithUserIdMap.keySet()).and("confirmstatus", QCP.equals, "1")});

        HRBaseServiceHelper supSignHelper = new HRBaseServiceHelper("wtpm_supsignpc");
        // Sign bills are loaded once and grouped by person, so each exception record scans only
        // its own person's bills.
        DynamicObject[] supSignDys = supSignHelper.queryOriginalArray("personid, entryentity.signdate", new QFilter[]{new QFilter("personid", QCP.in, personWithUserIdMap.keySet())});
        Map<Long, List<DynamicObject>> supSignMap = Arrays.stream(supSignDys).collect(Collectors.groupingBy(dy -> dy.getLong("personid")));
        Set<Long> personIdSet = Sets.newHashSetWithExpectedSize(exRecordDys.length);
        for (DynamicObject exRecordDy : exRecordDys) {
            long personId = exRecordDy.getLong("personid.id");
            Date recordDate = exRecordDy.getDate("recorddate");
            List<DynamicObject> dys = supSignMap.get(personId);
            if (CollectionUtils.isEmpty(dys)) {
                continue;
            }
            // DateTimeUtils.dayEquals compares calendar days, so a record at 09:00 and a sign at
            // 18:00 on the same day match.
            boolean anyMatch = dys.stream().anyMatch(dy -> DateTimeUtils.dayEquals(recordDate, dy.getDate("entryentity.signdate")));
            if (anyMatch) {
                personIdSet.add(personId);
            }
        }
        // The set writes once per person even when several records match, and personWithUserIdMap
        // turns each person id back into its user row.
        personIdSet.forEach(personId -> {
            Map<String, Object> info = dataMap.get(personWithUserIdMap.get(personId));
            info.put("exrecord", 4);
        });
    }

    /**
     * Runs a grouped count on the wtc database route, keyed by fcreatorid, and writes the given
     * score for each creator whose count is above zero. Creators absent from the result are left
     * untouched.
     */
    private void addScoreByTarget(Map<Long, Map<String, Object>> dataMap, String target, String tableName, BigDecimal score) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fcreatorid,count(*) as num from ").append(tableName).append(" where");
        sqlBuilder.appendIn("fcreatorid", dataMap.keySet().toArray());
        sqlBuilder.append("group by fcreatorid");
        // try-with-resources closes the DataSet after iteration, and the null check skips the loop
        // when no DataSet comes back.
        try (DataSet ds = DB.queryDataSet("queryDataPerm", DBRoute.of("wtc"), sqlBuilder)) {
            if (ds != null) {
                for (Row row : ds) {
                    int num = row.getInteger("num");
                    Long creatorId = row.getLong("fcreatorid");
                    Map<String, Object> info = dataMap.get(creatorId);
                    if (num > 0) {
                        info.put(target, score);
                    }
                }
            }
        }
    }

    /**
     * Scores 3 when the person has an attendance file flagged as the current version; older
     * versions alone do not count.
     */
    private void addAttFileScore(Map<Long, Map<String, Object>> dataMap) {
        HRBaseServiceHelper attFileServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject[] attFileArr = attFileServiceHelper.query("id, person", new QFilter[]{new QFilter("person", QCP.in, personWithUserIdMap.keySet()).and("iscurrentversion", QCP.equals, "1")});
        // A single file per person is enough to score, so duplicates collapse to the first.
        Map<Long, DynamicObject> personIdAttFileMap = Arrays.stream(attFileArr)
                .collect(Collectors.toMap(item -> item.getLong("person.id"), item -> item, (item1, item2) -> item1));
        personIdAttFileMap.forEach((personId, attFile) -> {
            Map<String, Object> info = dataMap.get(personWithUserIdMap.get(personId));
            info.put("attfile", 3);
        });
    }

    /**
     * Scores 3 when the user created a quota line detail with source "DT-000", a quota type name
     * containing the localized annual-leave text, and a usage start and end that each fall on a
     * fixed day.
     */
    private void addQTScore(Map<Long, Map<String, Object>> dataMap) {
        List<Long> personIdList = Lists.newArrayListWithExpectedSize(1);
        Map<Long, Long> personIdUserIdMap = Maps.newHashMapWithExpectedSize(1);
        // This step maps persons back to users through the HRPI service result, not through
        // personWithUserIdMap.
        this.callHRPIPersonByUserId(dataMap, personIdList, personIdUserIdMap);
        HRBaseServiceHelper qtDetailServiceHelper = new HRBaseServiceHelper("wtp_qtlinedetail");
        //年假
        String vacationTypeNameStr = ResManager.loadKDString("%年假%", "WTCExamineListServiceImpl_0", SOURCE_TYPE, new Object[0]);
        DynamicObject[] qtDetailArr;
        // Each pair of date bounds forms a half-open one-day window (on or after a day, before the
        // next day), so any time on that day matches.
        try {
            qtDetailArr = qtDetailServiceHelper.queryOriginalArray("id,attfileid", new QFilter[]{new QFilter("source", QCP.equals, "DT-000").and("qttype.name", QCP.like, vacationTypeNameStr)
                    .and("usestartdate", QCP.large_equals, HRDateTimeUtils.parseDate("20240101", "yyyyMMdd"))
                    .and("usestartdate", QCP.less_than, HRDateTimeUtils.parseDate("20240102", "yyyyMMdd"))
                    .and("useenddate", QCP.large_equals, HRDateTimeUtils.parseDate("20241231", "yyyyMMdd"))
                    .and("useenddate", QCP.less_than, HRDateTimeUtils.parseDate("20250101", "yyyyMMdd"))
                    .and("creator", QCP.in, dataMap.keySet())});
        } catch (ParseException e) {
            // A date string that fails to parse surfaces as a business exception carrying the
            // parse message.
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
        // Quota lines carry an attendance-file id rather than a person, so the files are loaded to
        // reach the person behind each line.
        Set<Long> attFileId = Arrays.stream(qtDetailArr).map(dy -> dy.getLong("attfileid")).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject[] attFileDys = helper.queryOriginalArray("id, person", new QFilter[]{new QFilter("id", QCP.in, attFileId)});
        Map<Long, Long> attFileMap = Arrays.stream(attFileDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("person"), (a, b) -> a));
        // Lines are keyed by person, so one line per person is enough to score.
        Map<Long, DynamicObject> personIdQtDetailMap = Arrays.stream(qtDetailArr)
                .collect(Collectors.toMap(item -> attFileMap.get(item.getLong("attfileid")), item -> item, (item1, item2) -> item1));
        personIdQtDetailMap.forEach((personId, qtDetail) -> {
            // A quota line of a person who is none of the users scores nobody.
            Map<String, Object> info = dataMap.get(personIdUserIdMap.get(personId));
            if (info != null) {
                info.put("qtdetail", 3);
            }
        });
    }

    /**
     * Scores 4 when the person has a self-application with applytyperadio "0", billstatus "C" and
     * an entry vacation type whose name contains the localized annual-leave text.
     */
    private void addVAScore(Map<Long, Map<String, Object>> dataMap) {
        HRBaseServiceHelper vaApplyServiceHelper = new HRBaseServiceHelper("wtabm_vaapplyself");
        //年假
        String vacationTypeNameStr = ResManager.loadKDString("%年假%", "WTCExamineListServiceImpl_0", SOURCE_TYPE, new Object[0]);
        DynamicObject[] vaDetailArr = vaApplyServiceHelper.query("id,personid", new QFilter[]{new QFilter("applytyperadio", QCP.equals, "0").and("entryentity.entryvacationtype.name", QCP.like, vacationTypeNameStr)
                .and("personid", QCP.in, personWithUserIdMap.keySet()).and("billstatus", QCP.equals, "C")});
        Map<Long, DynamicObject> personIdVaApplyMap = Arrays.stream(vaDetailArr)
                .collect(Collectors.toMap(item -> item.getLong("personid.id"), item -> item, (item1, item2) -> item1));
        personIdVaApplyMap.forEach((personId, vaApply) -> {
            Map<String, Object> info = dataMap.get(personWithUserIdMap.get(personId));
            info.put("vaapply", 4);
        });
    }

    /**
     * Scores 2 when the person has a roster entry with datastatus "1" and at least one record in
     * any of the multi-card, once-card, lack-card or check-card entities.
     */
    private void addAttReCord(Map<Long, Map<String, Object>> dataMap) {
        HRBaseServiceHelper wtsPersonrosterHelper = new HRBaseServiceHelper("wts_personroster");
        DynamicObject[] rosterArr = wtsPersonrosterHelper.query("id,attperson,shiftid", new QFilter[]{new QFilter("attperson", QCP.in, personWithUserIdMap.keySet()).and("datastatus", QCP.equals, "1")});
        List<DynamicObject> rosterList = Arrays.stream(rosterArr).collect(Collectors.toList());
        HRBaseServiceHelper wtpmMulticardHelper = new HRBaseServiceHelper("wtpm_multicard");
        DynamicObject[] multiCardArr = wtpmMulticardHelper.query("id,attperson,shift", new QFilter[]{new QFilter("attperson", QCP.in, personWithUserIdMap.keySet())});
        List<DynamicObject> cardList = Arrays.stream(multiCardArr).collect(Collectors.toList());
        HRBaseServiceHelper wtpmOncecardHelper = new HRBaseServiceHelper("wtpm_oncecard");
        DynamicObject[] onceCardArr = wtpmOncecardHelper.query("id,attperson,shift", new QFilter[]{new QFilter("attperson", QCP.in, personWithUserIdMap.keySet())});
        List<DynamicObject> onceCardList = Arrays.stream(onceCardArr).collect(Collectors.toList());
        // The four card sources are merged into one list, because only whether a person has any
        // card matters.
        cardList.addAll(onceCardList);
        HRBaseServiceHelper wtpmLackcardHelper = new HRBaseServiceHelper("wtpm_lackcard");
        DynamicObject[] lackCardArr = wtpmLackcardHelper.query("id,attperson,shift", new QFilter[]{new QFilter("attperson", QCP.in, personWithUserIdMap.keySet())});
        List<DynamicObject> lackCardList = Arrays.stream(lackCardArr).collect(Collectors.toList());
        cardList.addAll(lackCardList);
        HRBaseServiceHelper wtpmCheckcardHelper = new HRBaseServiceHelper("wtpm_checkcard");
        DynamicObject[] checkCardArr = wtpmCheckcardHelper.query("id,attperson,shift", new QFilter[]{new QFilter("attperson", QCP.in, personWithUserIdMap.keySet())});
        List<DynamicObject> checkCardList = Arrays.stream(checkCardArr).collect(Collectors.toList());
        cardList.addAll(checkCardList);
        // With no cards or no rosters, no person can have both, so the step stops early.
        if (CollectionUtils.isEmpty(cardList) || CollectionUtils.isEmpty(rosterList)) {
            return;
        }
        Map<Long, DynamicObject> personIdRosterMap = rosterList.stream()
                .collect(Collectors.toMap(item -> item.getLong("attperson.id"), item -> item, (item1, item2) -> item1));
        Map<Long, DynamicObject> personIdCardMap = cardList.stream()
                .collect(Collectors.toMap(item -> item.getLong("attperson.id"), item -> item, (item1, item2) -> item1));
        // A person with a roster but no card, or a card but no roster, gets no effcard score.
        personIdRosterMap.keySet().stream().filter(personIdCardMap::containsKey).map(personId -> dataMap.get(personWithUserIdMap.get(personId))).forEach(info -> info.put("effcard", 2));

    }

    /**
     * Scores from attendance detail and total rows. attresultitem gets 2 for any row using an item
     * the user created with datastatus "1", status "C" and enable "1". attlateness and attovertime
     * get 2 when a late or overtime row reaches its threshold, and attnightshifts gets 2 for any
     * night-shift row.
     */
    private void addAttresultitem(Map<Long, Map<String, Object>> dataMap) {
        HRBaseServiceHelper wtbdAttitemHelper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] attItemArr = wtbdAttitemHelper.query("id,creator,", new QFilter[]{new QFilter("creator", QCP.in, dataMap.keySet()).and("datastatus", QCP.equals, "1").and("status", QCP.equals, "C").and("enable", QCP.equals, "1")});
        List<Long> itemIds = Arrays.stream(attItemArr).mapToLong(dynamicObject -> dynamicObject.getLong("id")).boxed().collect(Collectors.toList());
        // Item kinds are recognized by a substring of the item name in the current language, so an
        // item named differently is not matched.
        String lateText = ResManager.loadKDString("迟到", "WTCExamineListServiceImpl_3", SOURCE_TYPE, new Object[0]);
        String nightShiftText = ResManager.loadKDString("夜班", "WTCExamineListServiceImpl_1", SOURCE_TYPE, new Object[0]);
        String overtimeText = ResManager.loadKDString("加班", "WTCExamineListServiceImpl_2", SOURCE_TYPE, new Object[0]);
        HRBaseServiceHelper wtdtdAttrecorddetailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        // A row qualifies either through the users' own items, for any person, or through an item
        // name that is paired with one of the users' persons.
        DynamicObject[] attRecordDetailArr = wtdtdAttrecorddetailHelper.queryOriginalArray("id,attitemid,attmain,valuesecond,attmain.personid,attitemid.name,attitemid.id",
                new QFilter[]{new QFilter("attitemid", QCP.in, itemIds)
                        .or(new QFilter("attitemid.name", QCP.like, "%" + lateText + "%")
                                .and("attmain.personid", QCP.in, personWithUserIdMap.keySet()))
                        .or(new QFilter("attitemid.name", QCP.like, "%" + nightShiftText + "%")
                                .and("attmain.personid", QCP.in, personWithUserIdMap.keySet()))
                        .or(new QFilter("attitemid.name", QCP.like, "%" + overtimeText + "%")
                                .and("attmain.personid", QCP.in, personWithUserIdMap.keySet()))});

        HRBaseServiceHelper attTotalDetailHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        DynamicObject[] attTotalDetailDys = attTotalDetailHelper.queryOriginalArray("id,attitemid,attmain,attitemid.unit,valuelong,attmain.personid,attitemid.name,attitemid.id",
                new QFilter[]{new QFilter("attitemid", QCP.in, itemIds)
                        .or(new QFilter("attitemid.name", QCP.like, "%" + lateText + "%")
                                .and("attmain.personid", QCP.in, personWithUserIdMap.keySet()))
                        .or(new QFilter("attitemid.name", QCP.like, "%" + nightShiftText + "%")
                                .and("attmain.personid", QCP.in, personWithUserIdMap.keySet()))
                        .or(new QFilter("attitemid.name", QCP.like, "%" + overtimeText + "%")
                                .and("attmain.personid", QCP.in, personWithUserIdMap.keySet()))});
        // Total rows store valuelong in the item's unit. Converting it to seconds lets the same
        // 1800- and 3600-second thresholds apply to them. When the conversion gives null or a
        // non-positive value, valuelong keeps its unit value.
        for (DynamicObject attTotalDetailDy : attTotalDetailDys) {
            String unit = attTotalDetailDy.getString("attitemid.unit");
            long valueLong = attTotalDetailDy.getLong("valuelong");
            BigDecimal secondValue = WTCItemUnitEnum.changeValueToSecond(unit, new BigDecimal(valueLong));
            if (secondValue != null && BigDecimal.ZERO.compareTo(secondValue) < 0) {
                attTotalDetailDy.set("valuelong", secondValue);
            }
        }
        List<DynamicObject> detailList = new ArrayList<>(10);
        detailList.addAll(Arrays.asList(attRecordDetailArr));
        detailList.addAll(Arrays.asList(attTotalDetailDys));
        // Rows whose person is not in personWithUserIdMap find no user row and are skipped by the
        // null checks.
        for (DynamicObject obj : detailList) {
            long personId = obj.getLong("attmain.personid");
            // The own-item check and the name checks are independent, so one row can add several
            // scores.
            if(itemIds.contains(obj.getLong("attitemid.id"))){
                Map<String, Object> info = dataMap.get(personWithUserIdMap.get(personId));
                if (info != null) {
                    info.put("attresultitem", 2);
                }
            }
            String attItemName = obj.getString("attitemid.name");
            if(StringUtils.isEmpty(attItemName)){
                continue;
            }
            if(attItemName.contains(lateText)) {

                long valuesecond;
                // Record detail rows carry valuesecond. Total rows lack it and fall back to the
                // converted valuelong.
                if (obj.getDataEntityType().getProperties().containsKey("valuesecond")) {
                    valuesecond = obj.getLong("valuesecond");
                } else {
                    valuesecond = obj.getLong("valuelong");
                }
                // Example: 1799 seconds of lateness scores nothing; 1800 scores 2.
                if (valuesecond >= 1800) {
                    Map<String, Object> info = dataMap.get(personWithUserIdMap.get(personId));
                    if (info != null) {
                        info.put("attlateness", 2);
                    }
                }
            }
            // Night shifts have no threshold, so any matching row scores.
            if(attItemName.contains(nightShiftText)){
                Map<String, Object> info = dataMap.get(personWithUserIdMap.get(personId));
                if (info != null) {
                    info.put("attnightshifts", 2);
                }
            }
            if(attItemName.contains(overtimeText)){
                long valuesecond;
                if (obj.getDataEntityType().getProperties().containsKey("valuesecond")) {
                    valuesecond = obj.getLong("valuesecond");
                } else {
                    valuesecond = obj.getLong("valuelong");
                }
                // Example: 3599 seconds of overtime scores nothing; 3600 scores 2.
                if (valuesecond >= 3600) {
                    Map<String, Object> info = dataMap.get(personWithUserIdMap.get(personId));
                    if (info != null) {
                        info.put("attovertime", 2);
                    }
                }
            }
        }
    }

    /**
     * Asks the HRPI person service for the persons of all user ids in dataMap. It fills the two
     * out-parameters with person ids and with a person-to-user mapping. When the response is empty
     * or not successful, both stay empty.
     */
    private void callHRPIPersonByUserId(Map<Long, Map<String, Object>> dataMap, List<Long> personIdList, Map<Long, Long> personIdUserIdMap) {
        Map<String, Object> resMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIPersonService", "queryPersonInfoByUserIds", new Object[]{new ArrayList<>(dataMap.keySet())});
        if (!HRMapUtils.isEmpty(resMap) && (Boolean) resMap.get("success")) {
            Map<Long, Map<String, Long>> personMap = (Map<Long, Map<String, Long>>) resMap.get("data");
            // The response data is keyed by user id and holds a "person" entry. If two users share
            // a person, the user iterated last ends up in the mapping.
            personMap.forEach((k, v) -> {
                personIdList.add(v.get("person"));
                personIdUserIdMap.put(v.get("person"), k);
            });
        }
    }


}
