-- Stand-in host: the other apps' tables that the product's SQL reads, per route, made empty on a route's first use.
-- route hr
create table t_homs_orgchgbill (fid bigint, fcreatorid bigint, fbillstatus varchar(1));
create table t_haos_staff (fid bigint, fcreatorid bigint, fyear date, fenable varchar(1));
create table t_hspm_multiviewconfig (fid bigint, fcreatorid bigint, femployee varchar(1));
-- route hmp
create table t_hrcs_actscheme (fid bigint, fcreatorid bigint);
create table t_hrcs_actschemeentry (fid bigint, factivityid bigint);
create table t_hrcs_activity (fid bigint, fname varchar(255));
create table t_brm_policy (fid bigint, fcreatorid bigint, fbizappid varchar(36));
-- route hrb.hom
create table t_hom_activityinfo (fid bigint, fmodifierid bigint, factivityschemeid bigint);
create table t_hom_onbrdbill (fid bigint, fenrollstatus varchar(10));
create table t_hom_onbrdbill_a (fid bigint, fcreatorid bigint);
-- route hrb.hlcm
create table t_hlcm_contracttemp (fid bigint, fcreatorid bigint);
create table t_hlcm_signbill (fid bigint);
create table t_hlcm_signbill_p (fid bigint, fcreatorid bigint);
-- route hrb.hdm
create table t_hdm_regbasebill (fid bigint, fcreatorid bigint, fregstatus varchar(10));
create table t_hdm_regaskdetails (fid bigint, finitiatorid bigint, fstatus varchar(10));
-- route sys
create table t_sec_user (fid bigint, fphone varchar(50), fnumber varchar(50));
-- route wtc
create table t_wtbd_tcardrule (fid bigint, fcreatorid bigint);
create table t_wtbd_shift (fid bigint, fcreatorid bigint);
create table t_wtp_vacationplan (fid bigint, fcreatorid bigint);
create table t_wtp_exscheme (fid bigint, fcreatorid bigint);
create table t_wtis_integrationrule (fid bigint, fcreatorid bigint);
