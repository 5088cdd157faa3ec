/*
 * Scores each user in dataMap on two HR checks, using grouped queries against the hr database. A
 * user gets ORGBILL_SCORE under orgbill when they created at least one organisation change bill in
 * status C. A user gets STAFF_SCORE under staff when they created enabled staffing records for
 * year 2024. addFields registers both columns, and setExamineScore writes the scores straight into
 * each user's row map, keyed by user id.
 */
package kd.hdtc.hrdt.formplugin.web.examine.business.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.hdtc.hrdt.formplugin.web.examine.HRExamineDataBo;
import kd.hdtc.hrdt.formplugin.web.examine.business.IHRExamineListService;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @description: 组织变动单与编制信息考核
 */
public class ODCExamineListServiceImpl implements IHRExamineListService {

    /**
     * Route key passed to DBRoute.of, so both queries run against the hr database.
     */
    private final static String HR_DB_KEY = "hr";

    private static final String ORGBILL_COLUMN = "orgbill";

    private static final String STAFF_COLUMN = "staff";

    /**
     * Points a user earns when their bill count is positive; STAFF_SCORE is the counterpart for
     * the staff column.
     */
    private static final int ORGBILL_SCORE = 2;

    private static final int STAFF_SCORE = 3;

    @Override
    public void addFields(List<HRExamineDataBo> fieldsList) {
        fieldsList.add(new HRExamineDataBo(ORGBILL_COLUMN, DataType.BigDecimalType, true));
        fieldsList.add(new HRExamineDataBo(STAFF_COLUMN, DataType.BigDecimalType, true));
    }

    @Override
    public void setExamineScore(Map<Long, Map<String, Object>> dataMap) {
        // The two checks write different keys, so their order does not change the result; users
        // with no qualifying rows get no entry for either column.
        calculateOrgBillScore(dataMap);
        calculateStaffScore(dataMap);
    }

    /**
     * 组织变动单
     */
    private void calculateOrgBillScore(Map<Long, Map<String, Object>> dataMap) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fcreatorid,count(fid) as num from t_homs_orgchgbill where", new Object[]{});
        // appendIn adds an IN condition over every user id in dataMap, so one grouped query
        // returns a count per creator instead of running one query per user.
        sqlBuilder.appendIn(" fcreatorid", dataMap.keySet().toArray());
        sqlBuilder.append(" and fbillstatus = 'C'", new Object[]{});
        sqlBuilder.append(" group by fcreatorid", new Object[]{});
        try (DataSet ds = DB.queryDataSet("queryDataPerm", DBRoute.of(HR_DB_KEY), sqlBuilder)) {
            if (ds != null) {
                for (Row row : ds) {
                    Map<String, Object> info = dataMap.get(row.getLong("fcreatorid"));
                    // 存在已审核的组织变动单即给分
                    if (row.getInteger("num") > 0) {
                        info.put(ORGBILL_COLUMN, ORGBILL_SCORE);
                    }
                }
            }
        }
    }

    /**
     * 编制信息
     */
    private void calculateStaffScore(Map<Long, Map<String, Object>> dataMap) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Grouping by creator and year gives one row per year; a user with records in both 2023
        // and 2024 produces two rows, and only the 2024 row sets the score.
        sqlBuilder.append("select fcreatorid,fyear,count(fid) as num from t_haos_staff where fenable = '1'", new Object[]{});
        sqlBuilder.appendIn(" and fcreatorid", dataMap.keySet().toArray());
        sqlBuilder.append(" group by fcreatorid,fyear", new Object[]{});
        try (DataSet ds = DB.queryDataSet("queryDataPerm", DBRoute.of(HR_DB_KEY), sqlBuilder)) {
            if (ds != null) {
                for (Row row : ds) {
                    Map<String, Object> info = dataMap.get(row.getLong("fcreatorid"));
                    Date year = row.getDate("fyear");
                    // 指定年份录入了编制信息，就给分
                    if (row.getInteger("num") > 0 && year != null && HRDateTimeUtils.getYear(year) == 2024) {
                        info.put(STAFF_COLUMN, STAFF_SCORE);
                    }
                }
            }
        }
    }
}
