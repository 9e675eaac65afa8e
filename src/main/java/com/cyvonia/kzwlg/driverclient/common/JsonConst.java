/*
 * Declares a flat set of string constants, each holding the exact text of a JSON field name, plus
 * one int. Every member is public static final and set from a literal, so each is a compile-time
 * constant that Java inlines into the classes that use it. After a value changes, every user must
 * be recompiled or it keeps the old text. Several differently named constants hold the same key
 * text, so they are interchangeable at runtime. Keys are matched exactly, so the case and
 * underscores in a value matter.
 */
package com.cyvonia.kzwlg.driverclient.common;

/**
 * Has no instance state and no methods, so nothing needs to be created or initialised before a
 * constant is read. The implicit public constructor is its only non-static member.
 */
public class JsonConst {
	/**
	 * Values are plain lowercase words with no prefix. Only the value reaches the JSON, never the
	 * constant name, so a key must be copied from the value here rather than inferred from the
	 * name.
	 */
	public static final String ID = "id";
	public static final String REQDATA = "reqdata";
	public static final String RESPDATA = "respdata";
	public static final String IDNUM = "idnum";
	public static final String PWD = "pwd";
	public static final String NAME = "name";
	/**
	 * Holds "captcha", the same text as VERIFY_CODE further down. Either constant reads or writes
	 * the same field, so changing one value without the other would split callers that agree today
	 * onto two different fields.
	 */
	public static final String CAPTCHA = "captcha";
	public static final String MESSAGE = "message";
	public static final String DATA = "data";
	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String STATUS = "status";
	public static final String CREDIT = "credit";
	public static final String CREATE_TIME = "createtime";
	public static final String PHONE_RECHARGE = "phonerecharge";
	public static final String TOPAY_AMOUNT = "topayamount";
	public static final String USEVOICE = "usevoice";
	public static final String SILENTFROM = "silentfrom";
	public static final String NEED_CANCEL = "needcancel";
	public static final String SILENTTO = "silentto";
	public static final String NEED_RECHARGE = "needrecharge";
	public static final String RETCODE = "retcode";
	/**
	 * The value "bill_id" uses an underscore, while neighbours such as BILLCONFIRMTIME run their
	 * words together. The name's style gives no hint which form a key takes.
	 */
	public static final String BILL_ID = "bill_id";
	public static final String REAUTH = "reauth";
	public static final String SILENT = "silent";
	public static final String HASUPDATE = "hasupdate";
	public static final String FORCEUPDATE = "forceupdate";
	public static final String VERSIONINFO = "versioninfo";
	public static final String USE_ALIPAY = "usealipay";
	public static final String USE_WECHAT = "usewechat";
	public static final String PACKING_TYPE = "packingtype";
	public static final String DRIVING_YEARS = "drivingyears";
	public static final String DAY_CERTIFICATED = "daycertificated";
	public static final String HISTORYS = "historys";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String CODE = "code";
	/**
	 * PAY_OFFLINE further down also holds "payoffline", so a lookup through either name reaches
	 * the same field.
	 */
	public static final String PAYOFFLINE = "payoffline";
	public static final String GOODS_COVERAGE = "goodscoverage";
	public static final String TELEPHONE = "telephone";
	public static final String ACCIDENT_COVERAGE = "accidentcoverage";
	public static final String DESCRIPTION = "description";
	public static final String COUNT = "count";
	public static final String RESULT = "result";
	public static final String SYSVER = "sysver";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String VERSION = "version";

	public static final String MODEL = "model";
	public static final String HXPWD = "hxpwd";
	public static final String DRIVINGLICVER = "drivinglicver";
	/**
	 * The value is "drivinglicpic", one word away from DRIVERLICPIC's "driverlicpic". Despite the
	 * similar names, the two constants address separate fields.
	 */
	public static final String DRIVINGLICPIC = "drivinglicpic";
	public static final String DRIVER = "driver";
	public static final String SEX = "sex";
	public static final String USER = "user";
	public static final String IDENTITYPIC1 = "identitypic1";
	/**
	 * CAR_LENGTH further down holds the same "carlength", so both constants name one key.
	 */
	public static final String CARLENGTH = "carlength";
	public static final String RECOMMENDER = "recommender";
	public static final String PLATENO = "plateno";
	public static final String SCORE = "score";
	public static final String FEN = "fen";
	public static final String DRIVERLICPIC1 = "driverlicpic1";
	public static final String VIN = "vin";
	public static final String PHOTO = "photo";
	public static final String ENTYPE = "entype";
	public static final String DRIVERLICINFO = "driverlicinfo";
	public static final String TOTAL_SCORE = "total_score";
	public static final String IDENTITYINFO = "identityinfo";
	public static final String ENNAME = "enname";
	public static final String SCORE_VALUE = "scorevalue";
	/**
	 * LOADING_TIME repeats this "loadingtime" value. The two are interchangeable only while their
	 * values are kept equal.
	 */
	public static final String LOADINGTIME = "loadingtime";
	public static final String DRIVINGTYPE = "drivingtype";
	public static final String IDENTITY = "identity";
	public static final String DRIVERLICNUM = "driverlicnum";
	public static final String PAGEURL = "pageurl";
	public static final String CAPTCHA_TYPE = "captchatype";
	public static final String SNAME = "sname";
	/**
	 * BILL_CONFIRM_TIME further down holds the same "billconfirmtime".
	 */
	public static final String BILLCONFIRMTIME = "billconfirmtime";
	public static final String FILE_NAME = "filename";
	public static final String RECVER = "recver";
	public static final String ISRETURNTRIP = "isreturntrip";
	public static final String OFFSET = "offset";
	public static final String LIMIT = "limit";
	public static final String RECID = "recid";
	public static final String TOTAL_MONEY = "total_money";
	public static final String DATE = "date";
	public static final String TITLE = "title";
	public static final String STARTCITY = "startcity";
	public static final String ENDCITY = "endcity";
	public static final String TRAILERNO = "trailerno";
	public static final String CARTYPE_CODE = "cartypecode";
	/**
	 * "city_name" and "province_name" are keys distinct from CITY ("city") and PROVINCE
	 * ("province"). A field written under one form is not found under the other.
	 */
	public static final String CITY_NAME = "city_name";
	public static final String PROVINCE_NAME = "province_name";
	public static final String CARTYPE = "cartype";
	/**
	 * START_PLACE and END_PLACE further down hold "startplace" and "endplace" too, so each of
	 * those pairs names a single field.
	 */
	public static final String STARTPLACE = "startplace";
	public static final String ENDPLACE = "endplace";
	public static final String VEHICLEVER1 = "vehiclever1";
	public static final String VEHICLEVER2 = "vehiclever2";
	/**
	 * START_POSITION and END_POSITION further down repeat "position1" and "position2". POSITION,
	 * without a digit, is a separate key.
	 */
	public static final String POSITION1 = "position1";
	public static final String POSITION2 = "position2";
	public static final String REMARK = "remark";
	public static final String DES = "des";
	public static final String COMPLAINT = "complaint";
	public static final String CONTENT = "content";
	public static final String CONTACTWAY = "contactway";
	public static final String IDENTITYPIC2 = "identitypic2";
	public static final String EMAIL = "email";
	public static final String FID = "fid";
	public static final String GARDEN = "garden";
	public static final String INFO = "info";
	public static final String IDENTITYVER1 = "identityver1";
	public static final String CORPORATION = "corporation";
	public static final String COLL_ACCOUNT = "collaccount";
	public static final String TRANSPORT_TYPE = "transporttype";
	public static final String PLANTIME = "plantime";
	public static final String MEMO = "memo";
	public static final String GOODSDES = "goodsdes";
	public static final String GOODS_NAME = "goodsname";
	public static final String QUANTITY = "quantity";
	public static final String GOODS_UNIT = "goodsunit";
	/**
	 * Same value as LOADINGTIME, so referencing either produces identical JSON.
	 */
	public static final String LOADING_TIME = "loadingtime";
	public static final String TRANSPORT_TIME = "transporttime";
	public static final String LOCATION = "location";
	public static final String ARRIVED_VOLUME = "arrivedvolume";
	public static final String ARRIVED_WEIGHT = "arrivedweight";
	public static final String STATE_DES = "statedes";
	public static final String COMPANY = "company";
	public static final String SCREENSIZE = "screensize";
	public static final String ACCIDENT_NUM = "accidentnum";
	public static final String PRICETYPE = "pricetype";
	public static final String PRICE = "price";
	public static final String ROUTE = "route";
	public static final String VOLUME = "volume";
	public static final String WEIGHT = "weight";
	public static final String ENTERPRISE = "enterprise";
	public static final String PAYEDTIME = "payedtime";
	public static final String CONFIRMTIME = "confirmtime";
	public static final String AMOUNT = "amount";
	public static final String LOAD = "load";
	public static final String DEALRESULT = "dealresult";
	public static final String SHAREURL = "shareurl";
	public static final String LIST = "list";
	public static final String LINKURL = "linkurl";
	public static final String TRADEDTIME = "tradedtime";
	public static final String TYPE_DES = "typedes";
	public static final String ISTRADED = "istraded";
	public static final String HASCORPORATION = "hascorporation";
	public static final String HASBIZLIC = "hasbizlic";
	public static final String GOODSMATCHED = "goodsmatched";
	public static final String ISDEBT = "isdebt";
	public static final String DPMEMO = "dpmemo";
	public static final String DPPAYMENTWAY = "dppaymentway";
	public static final String DOWNPAYMENT = "downpayment";
	public static final String FINALPAYMENT = "finalpayment";
	public static final String ENEVALUATE = "enevaluate";
	public static final String EVALUATE = "evaluate";
	/**
	 * Equal to CAPTCHA, so a field written with one constant and read with the other still
	 * matches.
	 */
	public static final String VERIFY_CODE = "captcha";

	public static final String CITYS = "citys";
	public static final String BANK_ID = "bankid";
	public static final String DAYS = "days";
	public static final String IS_CERTIFICATED = "iscertificated";
	public static final String CANCEL_TIME = "canceltime";
	public static final String STATE = "state";
	/**
	 * Same text as WAYBILL_ID. It differs from PUSH_WAYBILL_ID, whose value "waybill_id" contains
	 * an underscore and is therefore a different key.
	 */
	public static final String WAYBILLID = "waybillid";
	public static final String DEVICE = "device";
	public static final String ISFIXEDPRICE = "isfixedprice";
	public static final String HASQUOTE = "hasquote";
	public static final String BIRTHDAY = "birthday";
	/**
	 * These keys use the underscore form, as do PROVINCE_SHORT_NAME further down and CITY_NAME and
	 * PROVINCE_NAME above.
	 */
	public static final String PROVINCE_ID = "province_id";
	public static final String CITY_ID = "city_id";
	public static final String USER_TYPE = "usertype";

	public static final String IDENTITYVER2 = "identityver2";
	public static final String VEHICLEPIC1 = "vehiclepic1";
	public static final String ADJUST_FREIGHT = "adjustfreight";
	public static final String ADJUST_REASON = "adjustreason";
	public static final String VEHICLEPIC2 = "vehiclepic2";
	public static final String ARRIVALFILES = "arrivalfiles";
	public static final String VEHICLEPIC3 = "vehiclepic3";
	public static final String ISWIFI = "iswifi";
	public static final String VEHICLELICPICINFO = "vehiclelicpicinfo";
	public static final String EXTRALDES = "extraldes";
	/**
	 * EXTRALDES holds "extraldes" and this constant holds "extrades". The values differ by one
	 * letter, so they are separate keys and neither can stand in for the other.
	 */
	public static final String EXTRA_DES = "extrades";

	public static final String ONLY_VEHICLE = "onlyvehicle";
	public static final String SERVER_TIME = "servertime";

	/**
	 * The only member that is not a String. It holds a count rather than a field name, so it
	 * cannot be used where a key is expected.
	 */
	public static final int DEFAULT_LIMIT = 20;
	public static final String DATE_TYPE = "datetype";
	public static final String IS_REPORT = "isreport";
	public static final String DISTANCE = "distance";
	/**
	 * HAS_COLLECTED further down holds the same "hascollected".
	 */
	public static final String HASCOLLECTED = "hascollected";
	public static final String TOTAL_CERTIFICATED = "totalcertificated";
	public static final String YEAR_CERTIFICATED = "yearcertificated";

	public static final String QUOTETYPE = "quotetype";
	/**
	 * Spelled TOTALSUN, but its value is "totalsum", in line with YEARSUM, MONTHSUM and DAYSUM.
	 * Only the value affects the JSON.
	 */
	public static final String TOTALSUN = "totalsum";
	public static final String YEARSUM = "yearsum";
	public static final String MONTHSUM = "monthsum";
	public static final String DAYSUM = "daysum";
	public static final String PARTNER = "partner";
	public static final String BANK = "bank";
	public static final String MUST_BE_INSURE = "mustbeinsure";

	public static final String ENABLE_COUNT = "enablecount";
	public static final String ENABLE_AMOUNT = "enableamount";

	public static final String CAN_RECHARGE = "canrecharge";
	public static final String CAN_WITHDRAW = "canwithdraw";

	public static final String CAN_EVALUATE = "canevaluate";

	public static final String BANK_CODE = "bankcode";
	public static final String AUTHORITY = "authority";
	public static final String CERTIFICATESTATE = "certificatestate";
	public static final String COOPERATED = "cooperated";

	public static final String ORGANIZATION = "organization";
	/**
	 * The key is the single word "certificated". IS_CERTIFICATED ("iscertificated") is a different
	 * key.
	 */
	public static final String CERTIFI_CATED = "certificated";

	public static final String AVATAR = "avatar";
	public static final String CAN_COMPLAINT = "cancomplaint";

	public static final String ORGANIZATION_ID = "organizationid";
	public static final String RESIDENT = "resident";
	public static final String RESIDENT_CODE = "residentcode";
	public static final String INFORMATION = "information";

	public static final String BRAND = "brand";
	public static final String COUPON_VALUE = "couponvalue";
	public static final String VALIDFROMDATE = "validfromdate";
	public static final String REWARD_TYPE = "rewardtype";
	public static final String INTERVAL = "interval";
	public static final String REGLOCATIONCODE = "reglocationcode";
	public static final String REGLOCATION = "reglocation";
	public static final String MYCOMPLAIN = "mycomplain";
	public static final String MY_QUOTE = "myquote";
	public static final String ROUTES = "routes";

	public static final String PUSHID = "pushid";

	public static final String NOTICE = "notice";
	public static final String ACCEPTPUSH = "acceptpush";
	public static final String ISTTS = "istts";
	public static final String FIRSTISSUEDDATE = "firstissueddate";
	public static final String OPERATORNAME = "operatorname";
	public static final String SIZE = "size";
	/**
	 * These two carry the underscore keys "notice_id" and "deal_id". A run-together form such as
	 * "noticeid" would not match them.
	 */
	public static final String PUSH_NOTICE_ID = "notice_id";
	public static final String PUSH_DEAL_ID = "deal_id";
	public static final String OPERATORCODE = "operatorcode";
	public static final String SETTLE_TIME = "settletime";
	public static final String FINISH_TIME = "finishtime";
	public static final String CLIENTINFO = "clientinfo";
	public static final String CLIENTOS = "clientos";
	public static final String ARCHIVE = "archive";
	public static final String CASH_COUPON = "cashcoupon";
	public static final String UNSELECTABLE = "unselectable";
	/**
	 * Despite the extra letters in the name, the key is "monthcertificated". It sits alongside
	 * TOTAL_CERTIFICATED, YEAR_CERTIFICATED and DAY_CERTIFICATED.
	 */
	public static final String MONTH_THCERTIFICATED = "monthcertificated";
	public static final String BAIL = "bail";
	public static final String PAY_PWD = "paypwd";
	public static final String RECHARGE_NO = "rechargeno";
	public static final String BALANCE = "balance";
	/**
	 * Named CARD_NUMBER, but the key text is the shorter "cardno", and only that text appears in
	 * JSON.
	 */
	public static final String CARD_NUMBER = "cardno";
	/**
	 * "walletpwd_unset" is distinct from WALLET_PWD ("walletpwd") and PAY_PWD ("paypwd"). The
	 * three constants name three separate fields.
	 */
	public static final String WALLETPWD_UNSET = "walletpwd_unset";
	public static final String IS_FUZZY = "isfuzzy";
	public static final String COUPONS = "coupons";
	public static final String COUPON_COUNT = "couponcount";
	public static final String MAX_AMOUNT = "maxamount";
	public static final String OLD_REWARD = "oldreward";
	public static final String REWARD = "reward";
	public static final String GOODS_PRICE = "goodsprice";
	public static final String GOODS_NUM = "goodsnum";
	public static final String GOODS_TYPE = "goodstype";
	public static final String IS_INVOICE_PRICE = "isinvoiceprice";
	public static final String ARRIVETIME = "arrivetime";
	public static final String STARTDATE = "startdate";
	public static final String WAYBILL = "waybill";
	public static final String ENTERPRISE_EVALUATE = "enterpriseevaluate";
	public static final String DRIVER_EVALUATE = "driverevaluate";
	public static final String CONSIGNOR = "consignor";
	public static final String CONSIGNEE = "consignee";
	public static final String PAYMENTACCOUNT = "paymentaccount";
	/**
	 * Together with END_POSITION, START_PLACE and END_PLACE, this constant gives an existing key a
	 * second name. Only START_CITY_CODE and END_CITY_CODE in this block add new key text.
	 */
	public static final String START_POSITION = "position1";
	public static final String START_PLACE = "startplace";
	public static final String START_CITY_CODE = "startcitycode";
	public static final String END_POSITION = "position2";
	public static final String END_PLACE = "endplace";
	public static final String END_CITY_CODE = "endcitycode";
	public static final String IS_AIRTIGHT = "isairtight";
	public static final String HAS_CLAIM = "hasclaim";
	public static final String GOODS_INSURANCE_DES = "goodsinsurancedes";
	public static final String INSURANCE_ID = "insuranceid";

	public static final String DLIST = "dlist";
	/**
	 * Same "hascollected" as HASCOLLECTED, so both names are one key.
	 */
	public static final String HAS_COLLECTED = "hascollected";
	public static final String INSTRUCTION = "instruction";
	public static final String OWNER = "owner";
	public static final String TIMETITLE = "timetitle";
	public static final String INSURANCE = "insurance";
	public static final String OILCARD_NUM = "oilcardnum";
	public static final String BANKCARD_COUNT = "bankcardcount";
	public static final String SCORE_RECORD = "scorerecord";
	public static final String DEPOSIT = "deposit";
	public static final String COUPON_RECORD = "couponrecord";
	public static final String FLOW_CODE_1 = "flowcode1";
	public static final String FLOW_NAME_1 = "flowname1";
	public static final String PLACE1 = "place1";
	public static final String PLACE1_CODE = "place1code";
	public static final String PLACE2 = "place2";
	public static final String PLACE2_CODE = "place2code";
	public static final String FLOW_CODE_2 = "flowcode2";
	public static final String FLOW_NAME_2 = "flowname2";
	public static final String POSITIONTYPE = "positiontype";
	public static final String WITHDRAW = "withdraw";
	public static final String CONFIGS = "configs";
	public static final String COUPON = "coupon";
	public static final String CAR_INFO = "carinfo";
	public static final String READD = "readd";

	public static final String IS_ALMOST_EXPIRED = "isalmostexpired";
	public static final String EXPIRED_TIME = "expiredtime";

	public static final String EN_STATISTIC = "enstatistic";
	public static final String DR_STATISTIC = "drstatistic";

	public static final String BUY_ACCIDENT = "buyaccident";
	public static final String VEHICLE = "vehicle";
	public static final String GOODS = "goods";

	/**
	 * Same value as WAYBILLID.
	 */
	public static final String WAYBILL_ID = "waybillid";

	public static final String STAFF = "staff";
	public static final String CONTAIN_TAX = "containtax";

	public static final String POSITION = "position";
	public static final String DELAY = "delay";
	public static final String TRANSPORTFILES = "transportfiles";

	public static final String ISDEPOSITPAID = "isdepositpaid";

	public static final String GOODSOFMONTH = "goodsofmonth";
	public static final String MONEY = "money";
	public static final String HAS_MORE = "hasmore";

	public static final String BILLCOUNT = "billcount";
	public static final String DEPARTTIME = "departtime";
	public static final String PUBLISH_TIME = "publishtime";
	public static final String ALIPAYBILLINFO = "alipaybillinfo";
	public static final String CAR_OWNER = "carowner";
	public static final String REASON = "reason";

	/**
	 * Same value as CARLENGTH. CAR_ID below, by contrast, uses the underscore form "car_id".
	 */
	public static final String CAR_LENGTH = "carlength";
	public static final String CAR_ID = "car_id";
	
	public static final String CONFIRM = "confirm";

	// for push string
	public static final String PUSH_UPDATE_URI = "update_uri";
	/**
	 * Every key in this push group uses underscores. So "goods_id" does not match GOODS or
	 * GOODS_NAME, and "waybill_id" does not match WAYBILLID's "waybillid".
	 */
	public static final String PUSH_TYPE = "push_type";
	public static final String PUSH_GOODS_ID = "goods_id";
	public static final String PUSH_ENTERPRISE_ID = "enterprise_id";
	public static final String PUSH_WAYBILL_ID = "waybill_id";

	/**
	 * ENGINENO further down also holds "engineno", so both constants address one field.
	 */
	public static final String ENGINE_NO = "engineno";
	public static final String FRAME_NO = "frameno";
	public static final String IS_SEARCH = "issearch";
	public static final String VEHICLELICSTATE = "vehiclelicstate";
	public static final String VEHICLETYPE = "vehicletype";
	public static final String DRIVERLICSTATE = "driverlicstate";
	public static final String VEHICLESTATE = "vehiclestate";
	public static final String VEHICLELICINFO = "vehiclelicinfo";
	public static final String IDENTITYPICINFO = "identitypicinfo";
	public static final String DRIVERLICPICINFO = "driverlicpicinfo";
	public static final String IDENTITYSTATE = "identitystate";
	public static final String PROVINCE_SHORT_NAME = "province_short_name";
	public static final String SCRAPDATE = "scrapdate";
	public static final String ISAPPEAL = "isappeal";
	public static final String REPORT_TIME = "reporttime";
	/**
	 * The value is the bare word "key", so this constant reads or writes a JSON field with exactly
	 * that name.
	 */
	public static final String PROPERTIES_JSON_KEY = "key";
	public static final String ADDRESS = "address";
	public static final String SIZE_WIDTH = "sizewidth";
	public static final String SIZE_LENGTH = "sizelength";
	public static final String SIZE_HEIGHT = "sizeheight";

	public static final String DRIVERLICPIC2 = "driverlicpic2";
	public static final String AMOUNT_TITLE = "amounttitle";
	public static final String HASORGCODE = "hasorgcode";
	public static final String REGIST_NO = "registno";
	public static final String FILE_DATA = "filedata";
	public static final String MD5 = "md5";
	public static final String DEAL_RECORD = "dealrecord";
	public static final String CAN_INSURE = "caninsure";
	public static final String NO_PAY_PWD = "nopaypwd";

	public static final String ATTITUDE = "attitude";
	public static final String AVATAR_FID = "avatarfid";
	public static final String BANK_CARD = "bankcard";
	public static final String BEGIN_TIME = "begintime";
	/**
	 * Duplicates BILLCONFIRMTIME's value.
	 */
	public static final String BILL_CONFIRM_TIME = "billconfirmtime";
	public static final String CAR_HEAD = "car_head";
	public static final String CAR_TYPE_NAME = "cartypename";
	public static final String CASH = "cash";
	public static final String CHARGE = "charge";
	public static final String CLASS_NO = "classno";
	public static final String COMPENSATE = "compensate";
	public static final String CONTACT = "contact";
	public static final String COUNTY = "county";
	public static final String DENOMINATION = "denomination";
	public static final String DISPLAYTIME = "displaytime";
	public static final String DOWNPAYOFFLINE = "downpayoffline";
	public static final String DREVALUATE = "drevaluate";
	/**
	 * "driverlicpic" has no digit, so it is a different key from DRIVERLICPIC1 and DRIVERLICPIC2,
	 * and from DRIVINGLICPIC's "drivinglicpic".
	 */
	public static final String DRIVERLICPIC = "driverlicpic";
	/**
	 * The numbered keys here and below come in pairs told apart only by a trailing digit. For
	 * example, DRIVING_YEARS_1 ("drivingyears1") is a different key from the unnumbered
	 * DRIVING_YEARS ("drivingyears").
	 */
	public static final String DRIVER_ID_NO_1 = "driveridno1";
	public static final String DRIVER_ID_NO_2 = "driveridno2";
	public static final String DRIVER_NAME_1 = "drivername1";
	public static final String DRIVER_NAME_2 = "drivername2";
	public static final String DRIVER_PHONE_1 = "driverphone1";
	public static final String DRIVER_PHONE_2 = "driverphone2";
	public static final String DRIVING_LICENSE = "drivinglicense";
	public static final String DRIVING_YEARS_1 = "drivingyears1";
	public static final String DRIVING_YEARS_2 = "drivingyears2";
	public static final String ENCLOSURE = "enclosure";
	public static final String ENDADDRESS = "endaddress";
	public static final String END_TIME = "endtime";
	/**
	 * Same text as ENGINE_NO.
	 */
	public static final String ENGINENO = "engineno";
	public static final String EXPIRATIONDATE = "expirationdate";
	public static final String EXPIRATION_TIME = "expirationtime";
	public static final String FAIL_REASON = "failreason";
	public static final String FLOW1 = "flow1";
	public static final String FLOW2 = "flow2";
	public static final String FLOWS = "flows";
	public static final String FREIGHT = "freight";
	public static final String GOODS_POLICY_NO = "goodspolicyno";
	public static final String IDENTIFICATION = "identification";
	public static final String IMAGE_PATH = "imagepath";
	public static final String ISSUEDDATE = "issueddate";
	public static final String METHOD = "method";
	public static final String NETTYPE = "nettype";
	public static final String OCCUR_AREA = "occur_area";
	public static final String OCCUR_DATE = "occur_date";
	public static final String OFFICER = "officer";
	public static final String PAYMENT = "payment";
	/**
	 * Same value as PAYOFFLINE. DOWNPAYOFFLINE above is a separate key.
	 */
	public static final String PAY_OFFLINE = "payoffline";
	public static final String PHOTOVER = "photover";
	public static final String PREMIUM = "premium";
	public static final String ROUTE_CODE = "routecode";
	public static final String STARTADDRESS = "startaddress";
	public static final String START_TIME = "starttime";
	public static final String TAG = "tag";
	public static final String TIME = "time";
	public static final String TRADEID = "tradeid";
	public static final String ULIST = "ulist";
	public static final String UNIT = "unit";
	public static final String URI = "uri";
	/**
	 * VOLUME1/VOLUME2 and WEIGHT1/WEIGHT2 are distinct from the unnumbered VOLUME and WEIGHT, and
	 * from ARRIVED_VOLUME and ARRIVED_WEIGHT.
	 */
	public static final String VOLUME1 = "volume1";
	public static final String VOLUME2 = "volume2";
	public static final String WALLET_PWD = "walletpwd";
	public static final String WEIGHT1 = "weight1";
	public static final String WEIGHT2 = "weight2";

}
