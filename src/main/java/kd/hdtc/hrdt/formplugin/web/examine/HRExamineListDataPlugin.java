/*
 * Builds the examine report for the users picked in the selectuser filter. Each user gets a value
 * map keyed by user id, and a chain of examine services adds their own columns and scores. A total
 * is then summed from the accumulating columns, the rows are saved to hrdt_examine, and the result
 * is returned as a DataSet. With isnew set, every selected user is rescored; otherwise stored rows
 * are reused, and only users without one are scored and merged in. fieldsList and serviceList are
 * instance state filled at the start of query, and their order fixes the column order used
 * everywhere else.
 */
package kd.hdtc.hrdt.formplugin.web.examine;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdt.formplugin.web.examine.business.IHRExamineListService;
import kd.hdtc.hrdt.formplugin.web.examine.business.impl.HRExamineListServiceImpl;
import kd.hdtc.hrdt.formplugin.web.examine.business.impl.ODCExamineListServiceImpl;
import kd.hdtc.hrdt.formplugin.web.examine.business.impl.SITExamineListServiceImpl;
import kd.hdtc.hrdt.formplugin.web.examine.business.impl.SWCExamineListServiceImpl;
import kd.hdtc.hrdt.formplugin.web.examine.business.impl.WTCExamineListServiceImpl;

public class HRExamineListDataPlugin extends AbstractReportListDataPlugin {

    private static final Log log = LogFactory.getLog(HRExamineListDataPlugin.class);

    private static final String ENTITY_NAME = "hrdt_examine";

    /**
     * Ordered column list: the index of each entry is its position in every Object[] row, in the
     * RowMeta and in the select string. The five base columns never accumulate.
     */
    private List<HRExamineDataBo> fieldsList = new ArrayList<>(10);

    /**
     * Services are called in list order, both to append columns and to write scores.
     */
    private List<IHRExamineListService> serviceList =new ArrayList<>(10) ;

    /**
     * Must run before addField so the five base columns come first and the service columns follow
     * them.
     */
    private void init(){
        //初始化的字段列表
        fieldsList.add(new HRExamineDataBo("examinedate", DataType.DateType,false));
        fieldsList.add(new HRExamineDataBo("userid", DataType.LongType,false));
        fieldsList.add(new HRExamineDataBo("username", DataType.StringType,false));
        fieldsList.add(new HRExamineDataBo("usernumber", DataType.StringType,false));
        fieldsList.add(new HRExamineDataBo("totalscore", DataType.BigDecimalType,false));

        //增加ODC可熟服务插件
        serviceList.add(new ODCExamineListServiceImpl());
        //增加HR可熟服务插件
        serviceList.add(new HRExamineListServiceImpl());
        //增加SIT可熟服务插件
        serviceList.add(new SITExamineListServiceImpl());
        //增加SWC可熟服务插件
        serviceList.add(new SWCExamineListServiceImpl());
        //增加WTC可熟服务插件
        serviceList.add(new WTCExamineListServiceImpl());
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        // init and addField fill the column and service lists before anything reads them.
        init();
        addField();

        //先找筛选过滤条件
        FilterInfo filter = reportQueryParam.getFilter();

        //选择员工集合
        DynamicObjectCollection selectUsers = filter.getDynamicObjectCollection("selectuser");

        //最终展示 key=user.id ；value=展示用Map
        Map<Long, Map<String, Object>> dataMap = new HashMap<>(selectUsers.size());
        //考试日期用当前日期
        Date currDate = new Date();
        //先装入基本数据
        for (DynamicObject selectUser : selectUsers) {
            // The user id keys both the display map and the stored row, so a user selected twice
            // ends up as one row.
            Long userId = selectUser.getLong("id");
            //存储返回数据
            Map<String, Object> statData = new HashMap<>(16);
            statData.put("userid", userId);
            statData.put("usernumber",selectUser.getString("number"));
            statData.put("username", selectUser.getString("name"));
            // Every freshly scored row in one run shares this timestamp; reused stored rows keep
            // their own saved date.
            statData.put("examinedate", currDate);
            dataMap.put(userId, statData);
        }

        boolean isQueryNew = filter.getBoolean("isnew");
        if (isQueryNew) {
            //获取考核数据结果
            setHRExamineScore(dataMap);
            //保存到DB
            saveExamineData(dataMap);
            //筛选出显示数据
            List<Object[]> dataList = buildShowData(dataMap);
            // The in-memory rows are wrapped in a DataSet whose schema comes from fieldsList, in
            // the same order buildShowData used.
            Algo algo = Algo.create(this.getClass().getName());
            return algo.createDataSet(dataList.iterator(), getRowMeta());
        } else {
            //1.先从表中区查询已有考核数据用户的
            Set<Long> userIds = new HashSet<>(selectUsers.size());
            for (DynamicObject user : selectUsers) {
                userIds.add(user.getLong("id"));
            }
            List<Long> existedUserIds = new ArrayList<>(userIds.size());
            QFilter qFilter = new QFilter("userid", "in", userIds);
            // Loads the stored rows for every selected user, newest first; this DataSet is the one
            // returned or unioned below.
            DataSet dataSet =
                QueryServiceHelper.queryDataSet("queryExamUser", ENTITY_NAME, getSelectFields(), qFilter.toArray(),
                    "examinedate desc");
            //copy DataSet， foreach后会关闭当前DataSet
            DataSet copyDataSet = dataSet.copy();
            if (copyDataSet != null) {
                while (copyDataSet.hasNext()) {
                    // Collects ids of users that already have a stored row; the loop reads only
                    // the copy.
                    Row row = copyDataSet.next();
                    existedUserIds.add(row.getLong("userid"));
                }
            }
            //2.查询没有查询过考核数据的
            Set<Long> queryUserIds = userIds.stream().filter(id -> !existedUserIds.contains(id)).collect(
                Collectors.toSet());
            if (CollectionUtils.isNotEmpty(queryUserIds)) {
                // Removes already stored users from dataMap, so the services score only new users
                // and the save touches only them.
                Iterator<Map.Entry<Long, Map<String, Object>>> userIterator = dataMap.entrySet().iterator();
                while (userIterator.hasNext()) {
                    Map.Entry<Long, Map<String, Object>> entry = userIterator.next();
                    Long userId = entry.getKey();
                    if (!queryUserIds.contains(userId)) {
                        userIterator.remove();
                    }
                }
                setHRExamineScore(dataMap);
                //保存到DB
                saveExamineData(dataMap);
                // 3.筛选出显示数据
                List<Object[]> dataList = buildShowData(dataMap);
                Algo algo = Algo.create(this.getClass().getName());
                DataSet ds = algo.createDataSet(dataList.iterator(), getRowMeta());
                // The union lines up because getSelectFields and getRowMeta are both built from
                // fieldsList in the same order; the merged set is re-sorted newest first.
                dataSet = dataSet.union(ds).orderBy(new String[]{"examinedate desc"});
            }
            // When every selected user already had a stored row, the stored data is returned
            // without rescoring.
            return dataSet;
        }
    }

    /**
     * Each service appends its own HRExamineDataBo columns to fieldsList, after the base columns
     * and after any earlier service's columns.
     */
    private void addField(){
        if(CollectionUtils.isNotEmpty(serviceList)){
            for(IHRExamineListService service:serviceList){
                service.addFields(fieldsList);
            }
        }
    }

    /**
     * Services write their scores into each user's map first; the total is computed only after all
     * of them have run.
     */
    private void setHRExamineScore(Map<Long, Map<String, Object>> dataMap){
        if(CollectionUtils.isNotEmpty(serviceList)){
            for(IHRExamineListService service:serviceList){
                service.setExamineScore(dataMap);
            }
        }
        setTotalScore(dataMap);
    }

    private void setTotalScore(Map<Long, Map<String, Object>> dataMap){
        if(ObjectUtils.isEmpty(dataMap)){
            return;
        }
        // Overwrites any totalscore a service may have put in the map.
        for(Map<String,Object> scoreInfo:dataMap.values()){
            BigDecimal total = accumulateTotalScore(scoreInfo);
            scoreInfo.put("totalscore",total);
        }
    }

    // 按照标识汇总考核总分
    private BigDecimal accumulateTotalScore(Map<String,Object> examineInfo){
        BigDecimal totalScore = new BigDecimal("0");
        for (HRExamineDataBo field : fieldsList) {
            if(!field.isAccumulate()){
                continue;
            }
            Object score = examineInfo.get(field.getFieldNumber());
            // Only Number values count; missing or non-numeric entries are skipped. Going through
            // String.valueOf keeps the decimal text, so accumulating values 80 and 12.5 give 92.5.
            if(score!=null&&score instanceof Number){
                String numValue = String.valueOf(score);
                totalScore = totalScore.add(new BigDecimal(numValue));
            }
        }
        return totalScore;
    }

    private void saveExamineData(Map<Long, Map<String, Object>> dataMap) {
        //先构建已存在的数据集
        QFilter qFilter = new QFilter("userid", "in", dataMap.keySet());
        // Loads stored rows for exactly the users in dataMap so they are updated in place rather
        // than duplicated.
        DynamicObject[] userArr = BusinessDataServiceHelper.load(ENTITY_NAME, getSelectFields(), qFilter.toArray());
        // Maps stored rows by userid; Collectors.toMap throws IllegalStateException if two stored
        // rows share a userid.
        Map<Long, DynamicObject> resultMap =
            userArr.length > 0 ? Arrays.stream(userArr).collect(Collectors.toMap(user -> user.getLong("userid"),
                v -> v)) : new HashMap<>();

        //循环dataMap，判断是否新增/修改
        List<DynamicObject> statisticDataList = new ArrayList<>(dataMap.size());
        for (Map<String, Object> examineInfo : dataMap.values()) {
            Long userId = (Long)examineInfo.get("userid");
            DynamicObject statisticData = resultMap.get(userId);
            // A user with no stored row gets a new hrdt_examine object, so the save below inserts
            // it.
            if (statisticData == null) {
                statisticData = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
            }
            setValToDyn(statisticData, examineInfo);
            statisticDataList.add(statisticData);
        }
        // Inserts and updates are sent together in one save call.
        SaveServiceHelper.save(statisticDataList.toArray(new DynamicObject[0]));
    }

    //筛选出显示数据
    private List<Object[]> buildShowData(Map<Long, Map<String, Object>> dataMap) {
        List<Object[]> dataList = new ArrayList<>(dataMap.size());
        for (Map<String, Object> info : dataMap.values()) {
            // A field a service did not fill becomes a null cell in that position.
            Object[] data = new Object[fieldsList.size()];
            // 按字段列表的顺序取值
            for (int index = 0; index < fieldsList.size(); index++) {
                HRExamineDataBo fieldBo = fieldsList.get(index);
                data[index] = info.get(fieldBo.getFieldNumber());
            }
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * Writes every column of fieldsList onto the entity; a missing or null value is written as 0
     * instead of being left unset.
     */
    private void setValToDyn(DynamicObject statisticData, Map<String, Object> examineInfo) {
        if (statisticData == null || ObjectUtils.isEmpty(examineInfo)) {
            return;
        }
        for(HRExamineDataBo bo:fieldsList){
            Object value = examineInfo.get(bo.getFieldNumber());
            if(value!=null){
                statisticData.set(bo.getFieldNumber(),value);
            }else{
                statisticData.set(bo.getFieldNumber(),0);
            }
        }
    }

    /**
     * Comma-joined property list in column order, for example
     * "examinedate,userid,username,usernumber,totalscore" followed by any service columns; it is
     * used both for the query and for the load.
     */
    private String getSelectFields() {
        List<String> fieldNameList = fieldsList.stream().map(HRExamineDataBo::getFieldNumber).collect(Collectors.toList());
        return Joiner.on(",").join(fieldNameList);
    }

    /**
     * Builds the schema for the in-memory rows; its order must match buildShowData and
     * getSelectFields for the union in query to align.
     */
    private RowMeta getRowMeta() {
        List<Field> showFieldList = new ArrayList<>(fieldsList.size());
        fieldsList.stream().forEach(data -> showFieldList.add(new Field(data.getFieldNumber(), data.getDataType())));
        Field[] fieldArr = showFieldList.toArray(new Field[0]);
        return new RowMeta(fieldArr);
    }

}
