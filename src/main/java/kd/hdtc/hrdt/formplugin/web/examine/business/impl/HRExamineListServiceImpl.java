/*
 * Scores each person in a caller-supplied map against eleven configuration and usage checks across
 * the HR modules. addFields declares the eleven score columns, and setExamineScore runs one
 * calculation per column. Most calculations run a grouped count query on one database route and
 * put that column's points from scoreMap into the person's inner map when the count is positive. A
 * person who fails a check gets no entry for that column rather than a zero. The two full-member
 * checks first turn each person id into another user id through a phone-number lookup, then query
 * by that id.
 */
package kd.hdtc.hrdt.formplugin.web.examine.business.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.util.CollectionUtils;
import kd.hdtc.hrdt.formplugin.web.examine.HRExamineDataBo;
import kd.hdtc.hrdt.formplugin.web.examine.business.IHRExamineListService;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 考核清单实现类
 *
 */

public class HRExamineListServiceImpl implements IHRExamineListService {

    // 数据库
    private static final String HR_DB_KEY = "hr";
    /**
     * These route names are passed to DBRoute.of, and each check queries the route that holds its
     * source tables; data from different routes is combined in Java rather than joined in SQL.
     */
    private static final String HRB_HOM_DB_KEY = "hrb.hom";
    private static final String HRB_HLCM_DB_KEY = "hrb.hlcm";
    private static final String HRB_HDM_DB_KEY = "hrb.hdm";
    private static final String HMP_DB_KEY = "hmp";

    // 算法
    private static final String ALGO_KEY = "queryDataPerm";

    // appid
    private static final String HLCM_APPID = "1WXBXYCLS05D";
    /**
     * This id and HLCM_APPID are matched against fbizappid in t_brm_policy to tell
     * contract-strategy policies from file-strategy policies.
     */
    private static final String HSPM_APPID = "1WXBPN7+OHJZ";

    /**
     * Column aliases shared by the count queries: the count is always aliased num, and the person
     * column is fcreatorid, which is also getSelectSql's default group column, unless another
     * group column is passed in.
     */
    private static final String NUM = "num";
    private static final String FCREATORID = "fcreatorid";

    /**
     * Score column keys; the same strings name the fields in addFields, the keys in scoreMap and
     * the entries written into each person's map.
     */
    private static final String ACTSCHEME_COLUMN = "actscheme";
    private static final String ONBOARDACTIVE_COLUMN = "onboardactive";
    private static final String INFORCOLLECT_COLUMN = "inforcollect";
    private static final String ONBOARDCOMPLETE_COLUMN = "onboardcomplete";
    private static final String SIGNATURETEMPLATE_COLUMN = "signaturetemplate";
    private static final String CONTRACTSTRATEGY_COLUMN = "contractstrategy";
    private static final String CONTRACTSIGNING_COLUMN = "contractsigning";
    private static final String APPLYFORFULLMEMBER_COLUMN = "applyforfullmember";
    private static final String POSITIVERESULT_COLUMN = "positiveresult";

    private static final String FILEVIEW_COLUMN = "fileview";
    private static final String FILESTRATEGY_COLUMN = "filestrategy";


    /**
     * Points awarded per column, filled once in the static block and only read afterwards; the
     * eleven values total 30, e.g. a person meeting only the act scheme and info collection checks
     * carries 5 and 4.
     */
    private static final HashMap<String, Integer> scoreMap = new HashMap<>();

    static {
        scoreMap.put(ACTSCHEME_COLUMN, 5);
        scoreMap.put(ONBOARDACTIVE_COLUMN, 4);
        scoreMap.put(INFORCOLLECT_COLUMN, 4);
        scoreMap.put(ONBOARDCOMPLETE_COLUMN, 2);
        scoreMap.put(SIGNATURETEMPLATE_COLUMN, 2);
        scoreMap.put(CONTRACTSTRATEGY_COLUMN, 2);
        scoreMap.put(CONTRACTSIGNING_COLUMN, 1);
        scoreMap.put(APPLYFORFULLMEMBER_COLUMN, 4);
        scoreMap.put(POSITIVERESULT_COLUMN, 1);
        scoreMap.put(FILEVIEW_COLUMN, 2);
        scoreMap.put(FILESTRATEGY_COLUMN, 3);
    }


    /**
     * Appends the eleven score columns to the caller's list, each typed BigDecimal with the flag
     * set to true; nothing checks for columns already present, so a second call adds them again.
     */
    @Override
    public void addFields(List<HRExamineDataBo> fieldsList) {
        fieldsList.add(new HRExamineDataBo(ACTSCHEME_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(ONBOARDACTIVE_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(INFORCOLLECT_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(ONBOARDCOMPLETE_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(SIGNATURETEMPLATE_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(CONTRACTSTRATEGY_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(CONTRACTSIGNING_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(APPLYFORFULLMEMBER_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(POSITIVERESULT_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(FILEVIEW_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(FILESTRATEGY_COLUMN, DataType.BigDecimalType, true));

    }

    /**
     * Each step writes only its own column, so no step depends on another's result; every step
     * changes the inner maps in place and expects each key of dataMap to map to a non-null inner
     * map.
     */
    @Override
    public void setExamineScore(Map<Long, Map<String, Object>> dataMap) {
        this.calculateActSchemeScore(dataMap);
        this.calculateOnboardActiveScore(dataMap);
        this.calculateInforCollectScore(dataMap);
        this.calculateOnboardCompleteScore(dataMap);
        this.calculateSignatureTemplateScore(dataMap);
        this.calculateContractStrategyScore(dataMap);
        this.calculateContractSigningScore(dataMap);
        this.calculateApplyForFullMemberScore(dataMap);
        this.calculatePositiveResultScore(dataMap);
        this.calculateFileViewScore(dataMap);
        this.calculateFileStrategyScore(dataMap);
    }

    /**
     * 信息采集方案
     * 申请人：创建了包含信息采集活动的活动方案
     */
    private void calculateActSchemeScore(Map<Long, Map<String, Object>> dataMap) {
        // The activity name comes from a resource string, so the text compared with fname is
        // whatever that resource key resolves to.
        String name = ResManager.loadKDString("信息采集", "HRExamineListServiceImpl_0",
            "hdtc-hrdt-formplugin", new Object[0]);
        // Selects schemes with at least one entry whose activity has that name or the fixed
        // activity id; getSelectSql appends this condition after the creator IN clause.
        String otherfilter = "fid in (select fid from t_hrcs_actschemeentry where factivityid in (select fid from t_hrcs_activity where fname = '"
            + name + "' or fid = 1295624259862963200))";
        SqlBuilder sqlBuilder = this.getSelectSql(dataMap.keySet(), "t_hrcs_actscheme", "", otherfilter);
        // 统计人员是否有方案
        this.calculatePersonScore(dataMap, sqlBuilder, ACTSCHEME_COLUMN, HMP_DB_KEY);
    }

    /**
     * 入职活动
     * 申请人：修改过的入职活动信息所属活动方案为本人创建的方案
     */
    private void calculateOnboardActiveScore(Map<Long, Map<String, Object>> dataMap) {
        // 获取各创建人的活动方案
        HashMap<Long, Set<Long>> actSchemeMap = this.getActScheme();

        // Counts activity records per modifier and scheme; the modifier is aliased fcreatorid, and
        // the IN list is the people in dataMap, so every row's person has an entry there.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fmodifierid as fcreatorid,factivityschemeid,count(fid) as num from t_hom_activityinfo where",new Object[0]);
        sqlBuilder.appendIn(" fmodifierid", dataMap.keySet().toArray());
        sqlBuilder.append(" group by fmodifierid,factivityschemeid",new Object[0]);
        // Activity info lives on the hrb.hom route and schemes on hmp, so they are matched in Java
        // through actSchemeMap rather than by a join.
        try(DataSet ds = DB.queryDataSet(ALGO_KEY, DBRoute.of(HRB_HOM_DB_KEY), sqlBuilder)){
            if(ds != null){
                for (Row row : ds) {
                    Long fcreatorid = row.getLong("fcreatorid");
                    Long factivityschemeid = row.getLong("factivityschemeid");
                    Map<String, Object> info = dataMap.get(fcreatorid);
                    // actSchemeMap covers every scheme creator, not only the people in dataMap, so
                    // the lookup can miss and is checked for null.
                    if ((row.getInteger(NUM) > 0) && (actSchemeMap.get(fcreatorid) != null)) {
                        Set<Long> set = actSchemeMap.get(fcreatorid);
                        // Scores only when the modified record belongs to a scheme the same person
                        // created; the containsKey check keeps a single assignment when several
                        // rows match.
                        if ((set.contains(factivityschemeid)) && (!info.containsKey(ONBOARDACTIVE_COLUMN))) {
                            info.put(ONBOARDACTIVE_COLUMN, scoreMap.get(ONBOARDACTIVE_COLUMN));
                        }
                    }
                }
            }
        }
    }

    /**
     * 信息采集（入职人员信息采集）
     * 所有人员直接赋分
     */
    private void calculateInforCollectScore(Map<Long, Map<String, Object>> dataMap) {
        // Unconditional: every person in dataMap gets the info-collection points, replacing any
        // value already under that key.
        for(Map.Entry<Long, Map<String, Object>> entry : dataMap.entrySet()) {
            Map<String, Object> info = entry.getValue();
            info.put(INFORCOLLECT_COLUMN, scoreMap.get(INFORCOLLECT_COLUMN));
        }
    }

    /**
     * 入职完成
     * 申请人：创建的入职单中存在入职状态为 '3' 的单据
     */
    private void calculateOnboardCompleteScore(Map<Long, Map<String, Object>> dataMap) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Counts onboarding bills per creator, taking the creator from the joined _a table; the
        // WHERE condition on a.fcreatorid drops bills that have no matching _a row.
        sqlBuilder.append("select a.fcreatorid as fcreatorid,count(bill.fid) as num",new Object[0]);
        sqlBuilder.append(" from t_hom_onbrdbill bill",new Object[0]);
        sqlBuilder.append(" left join t_hom_onbrdbill_a a on bill.fid = a.fid",new Object[0]);
        sqlBuilder.appendIn(" where a.fcreatorid ", dataMap.keySet().toArray());
        sqlBuilder.append(" and bill.fenrollstatus = '3'",new Object[0]);
        sqlBuilder.append(" group by a.fcreatorid",new Object[0]);

        this.calculatePersonScore(dataMap, sqlBuilder, ONBOARDCOMPLETE_COLUMN, HRB_HOM_DB_KEY);
    }


    /**
     * 签署模板
     * 申请人：创建了模板即为有该项
     */
    private void calculateSignatureTemplateScore(Map<Long, Map<String, Object>> dataMap) {
        // With no extra filter, any contract template the person created is enough to score.
        SqlBuilder sqlBuilder = this.getSelectSql(dataMap.keySet(), "t_hlcm_contracttemp", "", "");

        // 统计人员是否有模板
        this.calculatePersonScore(dataMap, sqlBuilder, SIGNATURETEMPLATE_COLUMN, HRB_HLCM_DB_KEY);
    }


    /**
     * 合同签订策略
     * 申请人：配置了合同签署策略
     */
    private void calculateContractStrategyScore(Map<Long, Map<String, Object>> dataMap) {
        // Policies are told apart only by application id; calculateFileStrategyScore runs the same
        // query with the other id.
        SqlBuilder sqlBuilder = this.getSelectSql(dataMap.keySet(), "t_brm_policy", "", "fbizappid = '" + HLCM_APPID + "'");
        // 统计人员是否有策略
        this.calculatePersonScore(dataMap, sqlBuilder, CONTRACTSTRATEGY_COLUMN, HMP_DB_KEY);
    }

    /**
     * 合同签订
     * 申请人：创建了签署单
     */
    private void calculateContractSigningScore(Map<Long, Map<String, Object>> dataMap) {
        // As with onboarding, the creator comes from the joined _p table, and any signing bill the
        // person created scores, with no status condition.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select p.fcreatorid as fcreatorid,count(bill.fid) as num",new Object[0]);
        sqlBuilder.append(" from t_hlcm_signbill bill",new Object[0]);
        sqlBuilder.append(" left join t_hlcm_signbill_p p on bill.fid = p.fid",new Object[0]);
        sqlBuilder.appendIn(" where p.fcreatorid ", dataMap.keySet().toArray());
        sqlBuilder.append(" group by p.fcreatorid",new Object[0]);

        this.calculatePersonScore(dataMap, sqlBuilder, CONTRACTSIGNING_COLUMN, HRB_HLCM_DB_KEY);
    }

    /**
     * 为正式员工申请
     * 考核人按手机号对应到用户，该用户创建过转正单据即为考核人赋分
     */
    private void calculateApplyForFullMemberScore(Map<Long, Map<String, Object>> dataMap) {
        // People without a phone or without a user whose number matches it are absent from this
        // map; when nobody maps, the method returns and nobody gets this column.
        Map<Long, Long> assessorIdUserIdMap = getUserIdByAssessorId(dataMap.keySet());
        if (CollectionUtils.isEmpty(assessorIdUserIdMap)){
            return;
        }

        // The bill query is keyed by the mapped user ids, not the dataMap keys; the HashSet copy
        // removes duplicates when two people map to the same user.
        SqlBuilder sqlBuilder = this.getSelectSql(new HashSet<>(assessorIdUserIdMap.values()), "t_hdm_regbasebill", "", "");

        try(DataSet ds = DB.queryDataSet(ALGO_KEY, DBRoute.of(HRB_HDM_DB_KEY), sqlBuilder)) {
            if(ds != null){
                for (Row row : ds) {
                    Long creatorId = row.getLong("fcreatorid");
                    // 为数据源人员赋分
                    assessorIdUserIdMap.forEach((assessorId,userId) -> {
                        if(userId != null && userId.equals(creatorId)){
                            Map<String, Object> info = dataMap.get(assessorId);
                            if (row.getInteger(NUM) > 0) {
                                info.put(APPLYFORFULLMEMBER_COLUMN, scoreMap.get(APPLYFORFULLMEMBER_COLUMN));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 转正结果
     * 考核人发起过状态为 '1030' 的转正征询，且其对应用户创建过状态为 '1040' 的转正单据
     */
    private void calculatePositiveResultScore(Map<Long, Map<String, Object>> dataMap) {
        // Holds dataMap ids that initiated at least one ask with fstatus '1030'; it is keyed by
        // the person ids directly, unlike the bill check below, which uses mapped user ids.
        Set<Long> set = Sets.newHashSetWithExpectedSize(16);
        // 发起过征询的人员
        SqlBuilder empSqlBuilder = this.getSelectSql(dataMap.keySet(), "t_hdm_regaskdetails", "finitiatorid", "fstatus = '1030'");
        try(DataSet initiatorDs = DB.queryDataSet(ALGO_KEY, DBRoute.of(HRB_HDM_DB_KEY), empSqlBuilder)) {
            if(initiatorDs != null){
                for (Row row : initiatorDs) {
                    if(row.getInteger(NUM) > 0){
                        set.add(row.getLong("finitiatorid"));
                    }
                }
            }
        }


        // The mapping is built after the ask query, so when nobody maps, the method returns
        // without scoring even people found in the ask set.
        Map<Long, Long> assessorIdUserIdMap = getUserIdByAssessorId(dataMap.keySet());
        if (CollectionUtils.isEmpty(assessorIdUserIdMap)){
            return;
        }

        // Same bill table as the full-member check, restricted to fregstatus '1040'.
        SqlBuilder sqlBuilder = this.getSelectSql(new HashSet<>(assessorIdUserIdMap.values()), "t_hdm_regbasebill", "", "fregstatus = '1040'");
        try(DataSet ds = DB.queryDataSet(ALGO_KEY, DBRoute.of(HRB_HDM_DB_KEY), sqlBuilder)) {
            if(ds != null){
                for (Row row : ds) {
                    Long creatorId = row.getLong("fcreatorid");
                    // Rows without a creator are skipped, since the comparison below calls equals
                    // on creatorId.
                    if(creatorId == null){
                        continue;
                    }
                    // 为数据源人员赋分
                    assessorIdUserIdMap.forEach((assessorId,userId) -> {
                        if(creatorId.equals(userId)) {
                            // Both conditions must hold. Example: person 101 maps to user 205; a
                            // row for 205 with num above zero scores 101 only if 101 is also in
                            // the ask set.
                            if (row.getInteger(NUM) > 0 && set.contains(assessorId)) {
                                Map<String, Object> info = dataMap.get(assessorId);
                                info.put(POSITIVERESULT_COLUMN, scoreMap.get(POSITIVERESULT_COLUMN));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 档案查看配置
     * 申请人：同时创建了员工（femployee = '1'）与非员工（femployee = '0'）的多视图配置
     */
    private void calculateFileViewScore(Map<Long, Map<String, Object>> dataMap) {
        // Collects creators with at least one employee view config; the second query scores only
        // creators who also have a non-employee one, so the result is the intersection of both
        // queries.
        Set<Long> set = new HashSet<>();
        SqlBuilder empSqlBuilder = this.getSelectSql(dataMap.keySet(), "t_hspm_multiviewconfig", "", "femployee = '1'");

        try(DataSet employeeDs = DB.queryDataSet(ALGO_KEY, DBRoute.of(HR_DB_KEY), empSqlBuilder)) {
            if(employeeDs != null){
                for (Row row : employeeDs) {
                    if (row.getInteger(NUM) > 0) {
                        set.add(row.getLong("fcreatorid"));
                    }
                }
            }
        }

        SqlBuilder sqlBuilder = this.getSelectSql(dataMap.keySet(), "t_hspm_multiviewconfig", "", "femployee = '0'");

        try(DataSet ds = DB.queryDataSet(ALGO_KEY, DBRoute.of(HR_DB_KEY), sqlBuilder)) {
            if(ds != null){
                for (Row row : ds) {
                    // The query is limited to dataMap keys, so this lookup finds an inner map for
                    // every row.
                    Map<String, Object> info = dataMap.get(row.getLong("fcreatorid"));
                    if ((row.getInteger(NUM) > 0) && (set.contains(row.getLong("fcreatorid")))) {
                        info.put(FILEVIEW_COLUMN, scoreMap.get(FILEVIEW_COLUMN));
                    }
                }
            }
        }
    }

    /**
     * 档案配置策略
     * 申请人：配置了档案策略
     */
    private void calculateFileStrategyScore(Map<Long, Map<String, Object>> dataMap) {
        // Same policy query as the contract strategy, filtered by the other application id.
        SqlBuilder sqlBuilder = this.getSelectSql(dataMap.keySet(), "t_brm_policy", "", "fbizappid = '" + HSPM_APPID + "'");
        // 统计人员是否有策略
        this.calculatePersonScore(dataMap, sqlBuilder, FILESTRATEGY_COLUMN, HMP_DB_KEY);
    }


    /**
     * 根据统计语句ds为人员赋分
     **/
    private void calculatePersonScore(Map<Long, Map<String, Object>> dataMap, SqlBuilder sqlBuilder, String columnName, String dbKey){
        // Shared scoring step for single-query checks. The query must return fcreatorid and num
        // for people taken from dataMap's keys, because each row's inner map is used directly. A
        // person absent from the result gets no entry.
        try(DataSet ds = DB.queryDataSet(ALGO_KEY, DBRoute.of(dbKey), sqlBuilder)) {
            if(ds != null){
                for (Row row : ds) {
                    Map<String, Object> info = dataMap.get(row.getLong(FCREATORID));
                    if (row.getInteger(NUM) > 0) {
                        info.put(columnName, scoreMap.get(columnName));
                    }
                }
            }
        }
    }

    /**
     *
     * userId 为分组列的取值范围
     * tableName 指数据源表
     * groupByColumn 为分组条件的列，为空时取 fcreatorid
     * otherfilter 为其他过滤条件，为空时不追加
     */
    private SqlBuilder getSelectSql(Set<Long> userId, String tableName, String groupByColumn, String otherfilter) {
        // Builds one grouped count. Example: ids {1,2}, table t_x, empty group column and filter
        // "a = '1'" give select fcreatorid,count(fid) as num from t_x where fcreatorid IN over 1
        // and 2 and a = '1' group by fcreatorid. Empty strings, not null, select the defaults,
        // since null would throw at equals.
        if (groupByColumn.equals(""))
            groupByColumn = FCREATORID;
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select ").append(groupByColumn)
            .append(",count(fid) as ").append(NUM)
            .append(" from ").append(tableName)
            .append(" where ").appendIn(groupByColumn, userId.toArray());
        if (!otherfilter.equals(""))
            sqlBuilder.append(" and " + otherfilter);
        sqlBuilder.append(" group by ").append(groupByColumn);
        return sqlBuilder;
    }

    /**
     * Groups every scheme in t_hrcs_actscheme by creator, across all creators rather than only the
     * people being scored. Rows come ordered by creator, so a change of creator closes the
     * previous group. Example: rows (7,a), (7,b), (9,c) give {7:{a,b}, 9:{c}}.
     */
    private HashMap<Long, Set<Long>> getActScheme() {
        HashMap<Long, Set<Long>> resultMap = new HashMap<>();
        // 0 marks that no creator has been read yet; with an empty result, the final put still
        // stores 0 with an empty set.
        Long fcreatorid = 0L;
        Set<Long> set = new HashSet<>();
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fcreatorid,fid from t_hrcs_actscheme order by fcreatorid",new Object[0]);
        try(DataSet ds = DB.queryDataSet(ALGO_KEY, DBRoute.of(HMP_DB_KEY), sqlBuilder)) {
            if(ds != null){
                for (Row row : ds) {
                    if (fcreatorid == 0L) {
                        fcreatorid = row.getLong("fcreatorid");
                    }
                    // 同一个人的数据
                    if (fcreatorid.longValue() == row.getLong("fcreatorid").longValue()) {
                        set.add(row.getLong("fid"));
                    } else {
                        // 切换人员了，将上一个人的信息存入map
                        Set<Long> resultSet = new HashSet<>();
                        resultSet.addAll(set);
                        resultMap.put(fcreatorid, resultSet);
                        fcreatorid = row.getLong("fcreatorid");
                        set.clear();
                        set.add(row.getLong("fid"));
                    }
                }
                // 循环结束后将最后一个人员的信息存入map
                Set<Long> resultSet = new HashSet<>();
                resultSet.addAll(set);
                resultMap.put(fcreatorid, resultSet);
            }
        }
        return resultMap;
    }

    /**
     * Maps person ids to the user whose number equals the person's phone, using two queries on the
     * sys route. Example: person 101 has phone "p1" and user 205 has number "p1", giving
     * {101:205}.
     */
    private Map<Long, Long> getUserIdByAssessorId(Set<Long> assessorId) {

        Map<Long, Long> userIdMap = Maps.newHashMapWithExpectedSize(16);

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fphone from t_sec_user where ", new Object[0])
            .appendIn("fid", assessorId.toArray());

        Map<Long, String> userIdPhoneMap = Maps.newHashMapWithExpectedSize(16);
        try(DataSet phoneDs = DB.queryDataSet(ALGO_KEY, DBRoute.of("sys"), sqlBuilder)) {
            if(phoneDs != null){
                for (Row row : phoneDs) {
                    userIdPhoneMap.put(row.getLong("fid"), row.getString("fphone"));
                }
            }
        }


        // Without any phones there is nothing to match, so the second query is not built with an
        // empty IN list.
        if (CollectionUtils.isEmpty(userIdPhoneMap)){
            return userIdMap;
        }

        // 以手机号作为用户编码查找对应用户
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fnumber from t_sec_user where ", new Object[0])
            .appendIn("fnumber", userIdPhoneMap.values().toArray());

        // If several users share a number, the one read last wins.
        Map<String, Long> numberUserIdMap = Maps.newHashMapWithExpectedSize(16);
        try(DataSet numberDs = DB.queryDataSet(ALGO_KEY, DBRoute.of("sys"), sqlBuilder)) {
            if(numberDs != null){
                for (Row row : numberDs) {
                    numberUserIdMap.put(row.getString("fnumber"), row.getLong("fid"));
                }
            }
        }

        assessorId.forEach(assessorUserId ->{
            String phone = userIdPhoneMap.get(assessorUserId);
            // Null or empty phones are skipped, as are phones with no matching user number, so the
            // result can hold fewer entries than the input.
            if (!HRStringUtils.isEmpty(phone)){
                Long userId= numberUserIdMap.get(phone);
                if (userId != null){
                    userIdMap.put(assessorUserId,userId);
                }
            }
        });


        return userIdMap;
    }


}
