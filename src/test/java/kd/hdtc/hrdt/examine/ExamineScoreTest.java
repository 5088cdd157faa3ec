/*
 * Checks each scoring area of the examine report by inserting source data for two trainees, then
 * searching once and comparing column scores. 甲 meets every condition and 乙 misses one. Data goes
 * in two ways: sql writes rows straight into other apps' tables on named routes, and save stores
 * platform records. rec and r build unsaved referenced records that are matched by name. In has, a
 * score of 0 means the column is null or zero.
 */
package kd.hdtc.hrdt.examine;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;

/** Each score source's conditions: 甲 (a) meets them, 乙 (b) misses each by one condition. */
class ExamineScoreTest extends ExamineBase {

    /**
     * Used as the qualifying date in several tests and as the day some rows must match.
     */
    static final Date JAN1 = day("2024-01-01");

    static Date day(String text) {
        // java.sql.Date parses the yyyy-MM-dd text at local midnight, and wrapping it keeps the
        // value a plain java.util.Date.
        return new Date(java.sql.Date.valueOf(text).getTime());
    }

    @Test
    void odcScoresApprovedOrgBillsAndEnabledStaffOf2024() throws Throwable {
        String bill = "fid,fcreatorid,fbillstatus";
        String staff = "fid,fcreatorid,fyear,fenable";
        // Only 甲's bill has status C, and only 甲's staff row is both in the scored year and
        // enabled. 乙 has one row from the year before and one disabled row, so neither counts.
        sql("hr", "t_homs_orgchgbill", bill, 1, a, "C");
        sql("hr", "t_homs_orgchgbill", bill, 2, b, "A");
        sql("hr", "t_haos_staff", staff, 1, a, day("2024-06-01"), "1");
        sql("hr", "t_haos_staff", staff, 2, b, day("2023-06-01"), "1");
        sql("hr", "t_haos_staff", staff, 3, b, JAN1, "0");
        Map<Long, Row> rows = search(false, a, b);
        // Each met condition earns its column's fixed points: 2 for the org bill and 3 for staff.
        has(rows.get(a), "orgbill 2 staff 3");
        has(rows.get(b), "orgbill 0 staff 0");
    }

    @Test
    void hrScoresOnboardingContractFileAndRegularisationWork() throws Throwable {
        // 甲's action scheme 20 uses activity 10 and 乙's scheme 21 uses activity 11. Both trainees'
        // activity info rows point at scheme 20.
        sql("hmp", "t_hrcs_activity", "fid,fname", 10, "信息采集");
        sql("hmp", "t_hrcs_activity", "fid,fname", 11, "入职引导");
        sql("hmp", "t_hrcs_actscheme", "fid,fcreatorid", 20, a);
        sql("hmp", "t_hrcs_actscheme", "fid,fcreatorid", 21, b);
        sql("hmp", "t_hrcs_actschemeentry", "fid,factivityid", 20, 10);
        sql("hmp", "t_hrcs_actschemeentry", "fid,factivityid", 21, 11);
        sql("hrb.hom", "t_hom_activityinfo", "fid,fmodifierid,factivityschemeid", 1, a, 20);
        sql("hrb.hom", "t_hom_activityinfo", "fid,fmodifierid,factivityschemeid", 2, b, 20);
        for (long id = 1; id <= 2; id++) {
            // Onboarding bill 1, with enroll status 3, is 甲's, and bill 2, with status 2, is 乙's.
            // Only 甲 gets onboardcomplete.
            sql("hrb.hom", "t_hom_onbrdbill", "fid,fenrollstatus", id, id == 1 ? "3" : "2");
            sql("hrb.hom", "t_hom_onbrdbill_a", "fid,fcreatorid", id, id == 1 ? a : b);
        }
        // The contract template, sign bill and sign bill creator rows exist only for 甲.
        sql("hrb.hlcm", "t_hlcm_contracttemp", "fid,fcreatorid", 1, a);
        sql("hrb.hlcm", "t_hlcm_signbill", "fid", 1);
        sql("hrb.hlcm", "t_hlcm_signbill_p", "fid,fcreatorid", 1, a);
        // The business app id decides the column. 甲's policy counts for contractstrategy and 乙's
        // for filestrategy, so each trainee scores in one of the two.
        sql("hmp", "t_brm_policy", "fid,fcreatorid,fbizappid", 1, a, "1WXBXYCLS05D");
        sql("hmp", "t_brm_policy", "fid,fcreatorid,fbizappid", 2, b, "1WXBPN7+OHJZ");
        // 甲 has configs with employee "1" and "0" and scores fileview 2; 乙's single config with
        // "1" scores 0.
        sql("hr", "t_hspm_multiviewconfig", "fid,fcreatorid,femployee", 1, a, "1");
        sql("hr", "t_hspm_multiviewconfig", "fid,fcreatorid,femployee", 2, a, "0");
        sql("hr", "t_hspm_multiviewconfig", "fid,fcreatorid,femployee", 3, b, "1");
        // 甲's phone is the number of user 900, who created a regularisation bill; 乙's phone is nobody's number
        sql("sys", "t_sec_user", "fid,fphone,fnumber", a, "131", "a1");
        sql("sys", "t_sec_user", "fid,fphone,fnumber", b, "132", "b1");
        sql("sys", "t_sec_user", "fid,fphone,fnumber", 900, null, "131");
        // The regularisation bill by user 900 reaches 甲 only through the phone link. Both trainees
        // have an ask-details row with the same status, yet only 甲 scores applyforfullmember and
        // positiveresult.
        sql("hrb.hdm", "t_hdm_regbasebill", "fid,fcreatorid,fregstatus", 1, 900, "1040");
        sql("hrb.hdm", "t_hdm_regaskdetails", "fid,finitiatorid,fstatus", 1, a, "1030");
        sql("hrb.hdm", "t_hdm_regaskdetails", "fid,finitiatorid,fstatus", 2, b, "1030");
        Map<Long, Row> rows = search(false, a, b);
        has(rows.get(a), "actscheme 5 onboardactive 4 inforcollect 4 onboardcomplete 2 signaturetemplate 2 contractstrategy 2"
            + " contractsigning 1 applyforfullmember 4 positiveresult 1 fileview 2 filestrategy 0");
        has(rows.get(b), "actscheme 0 onboardactive 0 inforcollect 4 onboardcomplete 0 signaturetemplate 0 contractstrategy 0"
            + " contractsigning 0 applyforfullmember 0 positiveresult 0 fileview 0 filestrategy 3");
    }

    @Test
    void sitScoresTheTraineesOwnInsuranceTaskAndItsItems() throws Throwable {
        // Each trainee gets an insurance task whose payer and standard names start with the
        // trainee's number and name, plus a pushed calculation row with four items.
        for (long u : new long[] {a, b}) {
            String pre = u == a ? "a1甲" : "b1乙";
            long task = id(save("hcsi_sinsurtask", "creator", u, "welfarepayer", r(pre + "社保单位"),
                "mulsinsurstd", entry("fbasedataid", r(pre + "参保标准"))));
            // 乙's calculation row carries 甲's phone: not 乙's own
            save("hcsi_calperson", "sinsurtask", task, "empnumberdb", "131", "pushstatus", "pushed", "entryentity",
                entry("insuranceitem amountvalue", r("养老保险个人缴费金额"), 2000, r("养老保险单位缴费金额"), "2000.00",
                    r("住房公积金个人缴费金额"), 1000, r("住房公积金单位缴费金额"), 999));
        }
        Map<Long, Row> rows = search(false, a, b);
        // The calculation rows are tied to 甲 by phone 131, so only 甲 scores. Pension amounts 2000
        // and "2000.00" give endowment 4. The fund amounts 1000 and 999 leave reservefund at 0.
        has(rows.get(a), "endowment 4 reservefund 0 socialpromotion 2");
        has(rows.get(b), "endowment 0 reservefund 0 socialpromotion 0");
    }

    @Test
    void swcScoresSalaryStructureDecisionAndPayroll() throws Throwable {
        // Structures are created under the trainee's own number and name. 乙's is built the same
        // way but with another country and scores 0.
        save("hcdm_salaystructure", "creator", a, "name", "a1甲薪酬结构", "country", r("中国"),
            "entryentity", entry("standarditem fixeditem", r("a1基本工资"), "1", r("a1绩效工资"), "0"));
        save("hcdm_salaystructure", "creator", b, "name", "b1乙薪酬结构", "country", r("美国"),
            "entryentity", entry("standarditem fixeditem", r("b1基本工资"), "1", r("b1绩效工资"), "0"));
        for (long u : new long[] {a, b}) {
            String no = u == a ? "a1" : "b1";
            long bill = id(save("hcdm_adjapprbill", "creator", u, "billname", no + (u == a ? "甲" : "乙") + "定薪申请单-01"));
            // 乙's decision rows use a later day than JAN1, and decideperson is still 2 for both
            // trainees.
            Date day = u == a ? JAN1 : day("2024-02-01");
            save("hcdm_adjapprperson", "adjapprbill", bill, "number", u == a ? "131" : "132", "salarystructure",
                r(no + (u == a ? "甲" : "乙") + "薪酬结构"), "entryentity",
                entry("standarditem amount salbsed", r(no + "基本工资"), 3000, day, r(no + "绩效工资"), 2000, day));
        }
        // Only 甲 has a payroll task, with a calculation person found by phone 131. Its table gives
        // 3 to each named item except the actual-pay item, 0, and itemandvalue is 5.
        long task = id(save("hsas_calpayrolltask", "creator", a, "name", "a1甲薪资核算",
            "payrollscene", r("a1甲薪资核算场景"), "period", rec("perioddate", day("2024-01-31"))));
        long person = id(save("hsas_calperson", "caltask", task, "empnumber", "131"));
        save("hsas_caltable", "calpersonid", person, "hsas_caltableentry", entry("salaryitem calamountvalue",
            r("a1节假日加班费"), "1379.31", r("a1应发合计"), "7379.31", r("a1员工个人养老保险"), 2000, r("a1员工个人公积金"), 1000, r("a1实发合计"), 4379));
        Map<Long, Row> rows = search(false, a, b);
        has(rows.get(a), "salarystructure 3 decideperson 2 itemandvalue 5 itemovertime 3 itemshoudissued 3"
            + " itemendowment 3 itemreservefund 3 itemactualissued 0");
        has(rows.get(b), "salarystructure 0 decideperson 2 itemandvalue 0 itemovertime 0");
    }

    @Test
    void wtcScoresAttendanceSetupRecordsAndResults() throws Throwable {
        sql("wtc", "t_wtbd_tcardrule", "fid,fcreatorid", 1, a);
        sql("wtc", "t_wtis_integrationrule", "fid,fcreatorid", 1, a);
        // Attendance persons are linked to trainees by number: p carries 甲's phone and q 乙's.
        long p = id(save("wtp_attendperson", "number", "131"));
        long q = id(save("wtp_attendperson", "number", "132"));
        // For most sources p gets the qualifying value and q the other, for example generation
        // status 1 against 0, current version 1 against 0, and bill status C against A.
        save("wtis_payatttaskdetail", "generstatus", "1", "creator", a);
        save("wtis_payatttaskdetail", "generstatus", "0", "creator", b);
        save("wtp_attfilebase", "person", p, "iscurrentversion", "1");
        save("wtp_attfilebase", "person", q, "iscurrentversion", "0");
        save("wtabm_vaapplyself", "personid", p, "applytyperadio", "0", "billstatus", "C", "entryentity", entry("entryvacationtype", r("带薪年假")));
        save("wtabm_vaapplyself", "personid", q, "applytyperadio", "0", "billstatus", "A", "entryentity", entry("entryvacationtype", r("带薪年假")));
        // The exception records and roster rows are identical for p and q, yet exrecord scores
        // only for 甲, since the rows are tied to persons by number.
        save("wtte_exrecord", "personid", p, "confirmstatus", "1", "recorddate", JAN1);
        save("wtte_exrecord", "personid", q, "confirmstatus", "1", "recorddate", JAN1);
        save("wtpm_supsignpc", "personid", p, "entryentity", entry("signdate", JAN1));
        save("wtpm_supsignpc", "personid", q, "entryentity", entry("signdate", day("2024-01-02")));
        save("wts_personroster", "attperson", p, "datastatus", "1");
        save("wts_personroster", "attperson", q, "datastatus", "1");
        save("wtpm_oncecard", "attperson", p);
        // An attendance item created by 甲 is given a zero-second record for p below, and
        // attresultitem is expected to be 2.
        Object own = save("wtbd_attitem", "creator", a, "name", "自定义项", "datastatus", "1", "status", "C", "enable", "1");
        for (long pe : new long[] {p, q}) {
            boolean hit = pe == p;
            // Thresholds are tested at the edge: 1800 seconds of lateness counts while 1799 does
            // not, and 1 in hours of overtime counts while 59 in minutes does not.
            save("wtdtd_attrecorddetail", "attitemid", r("迟到"), "attmain", rec("personid", pe), "valuesecond", hit ? 1800 : 1799);
            save("wtctd_atttotaldetail", "attitemid", rec("name", "加班", "unit", hit ? "hour" : "minute"),
                "attmain", rec("personid", pe), "valuelong", hit ? 1 : 59);
        }
        save("wtdtd_attrecorddetail", "attitemid", own, "attmain", rec("personid", p), "valuesecond", 0);
        save("wtdtd_attrecorddetail", "attitemid", r("夜班"), "attmain", rec("personid", p));
        Map<Long, Row> rows = search(false, a, b);
        // shift and qtdetail stay 0 even for 甲, so no source here feeds them.
        has(rows.get(a), "tcardrule 1 shift 0 attdatapushrule 2 attdatapushresult 3 attfile 3 vaapply 4 exrecord 4 effcard 2"
            + " attresultitem 2 attlateness 2 attnightshifts 2 attovertime 2 qtdetail 0");
        has(rows.get(b), "tcardrule 0 attdatapushrule 0 attdatapushresult 0 attfile 0 vaapply 0 exrecord 0 effcard 0"
            + " attresultitem 0 attlateness 0 attnightshifts 0 attovertime 0");
    }
}
