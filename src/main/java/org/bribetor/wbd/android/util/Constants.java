/*
 * Groups the app's shared literals as static constants: command and query names, response and
 * report codes, tab tags, list and map keys, statistics table names and types, user-field keys,
 * and small int codes. The class holds no logic. Several constants share one value, such as "0",
 * "1", "00A", "shfs" and the TopPanle ints, so code comparing values cannot tell those constants
 * apart, and only the name shows which meaning is meant.
 */
package org.bribetor.wbd.android.util;

public class Constants {
    // 系统标签
    public static final String SYS_TAG = "gsrket";
    
    //系统版本
    public static final String SYS_VERSION = "sys_version";
    
    public static final String ACTION_ERROR = "com.bribetor.gsrket.action.NOTIFY_ERROR";

    /**
     * Codes are strings, so compare them with equals. "0" is the same literal that
     * WDAUploadAsynctask tests the reply's ret field against, and RESPONSE_VALUE_TREE_SUCCESS is
     * the only non-numeric code.
     */
    public static final String RESPONSE_VALUE_SUCCESS = "0";

    public static final String RESPONSE_VALUE_TREE_SUCCESS = "tree";

    public static final String RESPONSE_VALUE_UNIT_SUCCESS = "2";

    public static final String RESPONSE_VALUE_ERROR = "1";

    /**
     * The only negative code, held as the string "-1".
     */
    public static final String RESPONSE_LOGIN_FAIL = "-1";

    /**
     * Command values are mostly camelCase, but CMD_CONTACTS_CUST's "CONTACTS_LIST" is upper case,
     * and equals comparison is case sensitive.
     */
    public static final String CMD_ENTIREHOUSE = "entireHouse";

    public static final String CMD_Whyf = "wHFNList";

    public static final String CMD_PostoperationHousecall = "sHFSList";

    public static final String CMD_PostpartumHousecall = "cHFSList";

    public static final String CMD_AUDITNUM = "auditNum";

    public static final String CMD_XY = "xYList";

    public static final String CMD_ShouldBirthControl = "yJYList";

    public static final String CMD_Cehyszb = "cEHYSZBList";

    public static final String CMD_CURRENTYEARSYJY = "currentYearSYJY";

    public static final String CMD_ChildBearingHistory = "childBearingHistory";

    public static final String CMD_LOGIN = "userLogin";

    public static final String CMD_PREGNANCYCALL = "pregnancyCall";

    public static final String CMD_PREGNANCYCALL_QUERY = "queryPregnancyCall";

    public static final String CMD_BIRTHCALL = "birthCall";

    public static final String CMD_BIRTHCALL_QUERY = "queryBirthCall";

    public static final String CMD_POSTOPERATIONCALL = "postoperationCall";

    public static final String CMD_FORDELIVERY = "dFMInfo";

    /**
     * Query names follow no single pattern: the pairs for CMD_POSTOPERATIONCALL and
     * CMD_ADDPOSTPARTUMHOUSECALL use the short forms queryShfs and queryChfs, while most others
     * put query in front of the command name.
     */
    public static final String CMD_POSTOPERATIONCALL_QUERY = "queryShfs";

    public static final String CMD_CONTRACEPTECALL = "contracepteCall";

    public static final String CMD_CONTRACEPTECALL_QUERY = "queryContracepteCall";

    public static final String CMD_FLOATINGPOPULATION = "floatingPopulation";

    public static final String CMD_FLOATINGPOPULATION_QUERY = "queryFloatingPopulation";

    public static final String CMD_POPULATIONCHANGE = "populationChange";

    public static final String CMD_ADDPOSTPARTUMHOUSECALL_QUERY = "queryChfs";

    public static final String CMD_ADDPOSTPARTUMHOUSECALL = "postpartumCall";

    public static final String CMD_POPULATIONCHANGE_QUERY = "queryPopulationChange";

    public static final String CMD_REPORTDATAQUERY = "reportDataQuery";
    
    public static final String CMD_CONTACTS = "queryContacts";
    public static final String CMD_CONTACTS_ORG = "childOrgList";

    public static final String CMD_CONTACTS_CUST = "CONTACTS_LIST";

    public static final String CMD_EMERGENCY = "queryEmergencyServicesName";

    public static final String CMD_EMERGENCY_PROPERTY = "queryEmergencyServicesProperty";
    
    /**
     * This command name is separate from SINGLEHOUSE further down, whose value is the report code
     * "07".
     */
    public static final String CMD_SINGLEHOUSE = "singleHouse";//单人户

    public static final String CMD_EMERGENCY_PROPERTYCONTENT = "reportEmergencyServicesContent";

    public static final String CMD_QUERY_UNIT_LIST = "queryUnitList";

    public static final String CMD_UPDATEPWD = "updatePwd";
    
    public static final String CMD_VESRIONUPDATE = "vesrionUpdate";/*软件升级*/
    
    public static final String CMD_GETPARAMTREE = "paramTree";
    
    public static final String CMD_GETORGTREE = "orgTree";
    
    public static final String CMD_FERTILITYCHECK = "fertilityCheck";

    public static final String CMD_MARRIAGECHANGSCHECK = "marriageChangesCheck";

    public static final String CMD_PREGNANCIESCHECK = "pregnanciesCheck";

    public static final String CMD_BIRTFCONTROLSITUATIONCHECK = "birthControlSituationCheck";

    public static final String CMD_STERILIZATIONLISTCHECK = "sterilizationListCheck";

    public static final String CMD_PUTTHELOOPCHECK = "putTheLoopCheck";
    
    public static final String CMD_POLICIESREGULATIONSLIST = "policiesRegulationsList";
    public static final String CMD_POLICIESREGULATIONSDETAILS = "policiesRegulationsDetails";
    
    
    /**
     * Together with the report-field ints further down (3 to 7), this 8 gives the values 3 through
     * 8 with no repeats.
     */
    public static final int CONTRACEPTIVESTATUS = 8;//避孕环状况

    /**
     * Panel indices come in pairs that share a value: INFORMATION and INFORMATIONQUERY are 0,
     * SERVICE and SFLOATPEOPLE are 1, and EMERGENCY and SEARCH are 2, while STATISTICS is 3 and
     * MAIN is 4.
     */
    public static final int TopPanleINFORMATION = 0;

    public static final int TopPanleINFORMATIONQUERY = 0;

    public static final int TopPanleSERVICE = 1;

    public static final int TopPanleSFLOATPEOPLE = 1;

    public static final int TopPanleEMERGENCY = 2;

    public static final int TopPanleSEARCH = 2;

    public static final int TopPanleSTATISTICS = 3;

    public static final int TopPanleMAIN = 4;

    /**
     * Permission levels run from 0 to 3, and PERMISSION_ALL's 3 is PERMISSION_REPORT (1) plus
     * PERMISSION_AUDIT (2), which is also their bitwise OR.
     */
    public static final int PERMISSION_NONE = 0;

    public static final int PERMISSION_REPORT = 1;

    /**
     * These house-call ints reuse 1 and 2, the same numbers as PERMISSION_REPORT and
     * PERMISSION_AUDIT, so an int alone doesn't say which set it belongs to.
     */
    public static final int POSTPARTUMHOUSECALL = 1;

    public static final int POSTOPERATIONHOUSECALL = 2;
    
    public static final int PERMISSION_AUDIT = 2;

    public static final int PERMISSION_ALL = 3;

    /**
     * The report and audit flags share "00A" for yes and "00B" for no, so the string alone does
     * not say which permission it describes.
     */
    public static final String ISREPORTPERMISSION = "00A";

    public static final String NOTREPORTPERMISSION = "00B";

    public static final String ISAUDITPERMISSION = "00A";

    public static final String NOTAUDITPERMISSION = "00B";

    /**
     * An 11-character length for phone number strings.
     */
    public static final int PHONE_NUMBER_LENGTH = 11;

    public static final String TABHOST_INFORMATION = "information"; //信息报告

    public static final String TABHOST_INFORMATIONQUERY = "informationQuery"; //信息查询

    public static final String TABHOST_STATIC_INFORMATION = "static_or_information";

    public static final String TABHOST_AUDIT = "audit";
    
    public static final String TABHOST_EMERGENCY = "emergency";

    public static final String TABHOST_FLOAT = "float";

    public static final String TABHOST_WOMAN = "woman_info";

    public static final String TABHOST_STATISTICS = "statistics";

    public static final String TABHOST_SEARCH = "search";
    
    public static final String TABHOST_SEARCHBYTIME = "searchByTime";//按时间查询

    public static final String TABHOST_SEARCHBYTIME_InformationReport = "searchByTimeInfoRep";//信息报告中的——按时间查询
    
    public static final String TABHOST_CONTACTS = "contacts";

    public static final String TABHOST_PERSON = "person_info";

    public static final String TABHOST_MORE_INFO = "more_info";

    /**
     * Unlike the other TABHOST values, which are words, TABHOST_CHECKED is the string "1", the
     * same value as RESPONSE_VALUE_ERROR and REPORT_TYPE_CHECK.
     */
    public static final String TABHOST_CHECKED = "1";

    public static final String TABHOST_SERVICE = "service_guide";

    /**
     * ParamType_chfs and ParamType_shfs equal EDIT_CHFS and EDIT_SHFS below. A string switch
     * cannot list both names of a pair as cases, because duplicate case labels do not compile.
     */
    public static final String ParamType_chfs = "chfs";
    
    public static final String ParamType_currenthealth = "currenthealth";
    
    public static final String ParamType_renshenresult = "renshenresult";
    
    public static final String ParamType_renshenlocation = "renshenlocation";
    
    public static final String ParamType_contraceptiveStatus = "contraceptiveStatus";//避孕环状况

    public static final String ParamType_shfs = "shfs";

    public static final String SYS_LIST_NAME = "listSysMap";

    public static final String RSS_LIST_NAME = "listRssMap";

    public static final String BYS_LIST_NAME = "listBysMap";

    public static final String CHFS_LIST_NAME = "listChfsMap";

    public static final String SHFS_LIST_NAME = "listShfsMap";
    
    public static final String FR_WOMEN_CANALYSIS = "women_canalysis";
    
    public static final String FR_INFANT_SEX = "infant_sex";
    
    public static final String FR_FERTILITY_PLAN = "fertility_plan";

    public static final String FR_BIRTH_CANALYSIS = "birth_canalysis";

    public static final String FR_MARRIED_WOMEN = "married_women";

    public static final String FR_POPULATION_CHANGE = "population_change";

    public static final String FR_PREGNANT_WOMEN = "pregnant_women";

    public static final String CHFS_INFO_NAME = "listChfsInfoMap";

    /**
     * EDIT_SYS, EDIT_RSS and EDIT_BYS share their stems with SYS_LIST_NAME, RSS_LIST_NAME and
     * BYS_LIST_NAME above.
     */
    public static final String EDIT_LDRK = "ldrk";

    public static final String EDIT_RKSW = "rksw";

    public static final String EDIT_SYS = "sys";

    public static final String EDIT_RSS = "rss";

    public static final String EDIT_BYS = "bys";

    public static final String EDIT_SHFS = "shfs";

    public static final String EDIT_CHFS = "chfs";

    public static final String EDIT_RKBD = "rkbd";

    public static final String EDIT_RKCS = "rkcs";

    // 统计分析库表名
    public static final String STATISTICSTABLENAME_ZCSYJHCTJB = "ZCSY";

    /**
     * Table names mix upper-case codes (ZCSY, ZRBD, SYJY) with lower-case tjfx_ names, and
     * String.equals is case sensitive, so each must be used exactly as written.
     */
    public static final String STATISTICSTABLENAME_YHFNBQJYB = "tjfx_bqjy";

    public static final String STATISTICSTABLENAME_RKZRQKBDB = "ZRBD";

    public static final String STATISTICSTABLENAME_CSYEXBB = "tjfx_csxbb";

    public static final String STATISTICSTABLENAME_YYLFNXXB = "tjfx_yhyf";

    public static final String STATISTICSTABLENAME_YLFNGCJLJJYTJ = "tjfx_yfgcljjy";
    
    public static final String STATISTICSTABLENAME_SYJYTJ = "SYJY";

    // 统计分析类型
    public static final String StatisticsType_zcsyjhctjb = "zcsyjhctjb";

    /**
     * Each type value is the lower-cased suffix of its constant name, e.g. StatisticsType_syjytj
     * is "syjytj".
     */
    public static final String StatisticsType_yhfnbqjyb = "yhfnbqjyb";

    public static final String StatisticsType_rkzrqkbdb = "rkzrqkbdb";

    public static final String StatisticsType_csyexbb = "csyexbb";

    public static final String StatisticsType_yylfnxxb = "yylfnxxb";

    public static final String StatisticsType_ylfngcjljjytj = "ylfngcjljjytj";

    public static final String StatisticsType_syjytj = "syjytj";
    
    public static final String CONTENT_LIST_NAME = "ContentList";

    public static final String CONTENT_NAME = "ContentInfo";
    
    /**
     * User keys are mostly upper case, but the two permission keys are camelCase, and USER_ACT and
     * USER_ORG below follow the upper-case form.
     */
    public static final String USER_ID = "USER_ID";

    public static final String USER_NAME = "USER_NAME";

    public static final String USER_MOBILE = "USER_MOBILE";

    public static final String USER_ISREPORTPERMISSION = "isReportPermission";

    public static final String USER_ISAUDITPERMISSION = "isAuditPermission";

    public static final String USER_ISAUTOLOGIN = "USER_ISAUTOLOGIN";
    
    public static final String USER_ACT = "USER_ACT";
    public static final String USER_ORG = "USER_ORG";
    public static final String WELCOME_URL = "WELCOME_URL";
	public static final String DATAREPORT_RKXX = "dataReport_rkxx";
	public static final String DATAREPORT_YLFN = "dataReport_ylfn";
	public static final String LDRY = "ldry";
	public static final String GZRY = "gzry";
	public static final String JSZG = "jszg";
	public static final String contacts_select_unit = "dwxz";

	//报告操作标志
	public static final String REPORT_TYPE_ADD = "0";//添加
	/**
	 * Report operation codes "0", "1" and "2" are the same strings as RESPONSE_VALUE_SUCCESS,
	 * RESPONSE_VALUE_ERROR and RESPONSE_VALUE_UNIT_SUCCESS, so only context tells them apart.
	 */
	public static final String REPORT_TYPE_CHECK = "1";//审核确认
	public static final String REPORT_TYPE_CHECK_DENY = "2";// 审核否决
	
	public static final String SAVE_SETTING_INFO = "SAVE_SETTING_INFO";
	
	/**
	 * 人口基本信息中的登记种类 start
	 */
    public static final String MARRIAGECHANGSCHECK = "01";//婚变检查
    /**
     * Codes are two-digit, zero-padded strings, so "01" is not equal to "1", and SINGLEHOUSE
     * further down continues the series with "07".
     */
    public static final String PREGNANCIESCHECK = "02";//孕情检查
    public static final String FERTILITYCHECK = "03";//生育检查
    public static final String BIRTFCONTROLSITUATIONCHECK = "04";//节育情况检查
    public static final String STERILIZATIONLISTCHECK = "05";//绝育情况检查
    public static final String PUTTHELOOPCHECK = "06";//放置节育环情况检查
    /**
     * 人口基本信息中的登记种类 end
     */
    
    public static final int BIRTHCONTORLREPORT_TERMINATIONMECHANISMS = 5;
    /**
     * The values 5 and 6 sit between the report-field ints 3 and 4 below and CHILDBEARINGHISTORY's
     * 7.
     */
    public static final int BIRTHCONTORLREPORT_ENFORCEMENTBODY = 6;
    
    public static final int PREGNANCYHISTORYREPORT_LOCATION = 3;//人审位置
    public static final int PREGNANCYHISTORYREPORT_RESULT = 4;//人审结果
    public static final int CHILDBEARINGHISTORY = 7;//生育历史
    
    public static final String SINGLEHOUSE = "07";//单人户报告
    
    /**
     * This is the only non-final field here, so any code can reassign it, and later readers of
     * Constants.CHAR_SET see the new value.
     */
    public static String CHAR_SET = "UTF-8";

    public static final String CMD_PregnantWomanDetailInfo = "pregnantWomanDetailInfo";//查询孕妇详细信息 

    public static final String CMD_PREWoman = "pregnantWomanInfo";
    public static final String CMD_PREHealth = "pregnantHealthCheck";
        
    // AccountsDbAdapter 类别标识
    public static final String ADAPTER_TO_VIEW = "view";
    public static final String ADAPTER_TO_EDIT = "edit";
}
