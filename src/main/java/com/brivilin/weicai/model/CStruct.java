/*
 * Groups plain data holders for account, pusher and init-parameter records as static nested
 * classes with public fields and no behavior. Most RESULT_ types pair a RESULT_ERROR_CODE with a
 * payload, and some carry only the error. DB_ACCOUNT_INFO_EX bundles the account record with its
 * VIP level, names, registration record and identity card data.
 */
package com.brivilin.weicai.model;

public class CStruct {
    /**
     * Carries an error code twice, once as a string and once as an int.
     */
    public static class RESULT_ERROR_CODE {
        public String strErrorCode;
        public int iErrorCode;
    }

    public static class RESULT_REGISTER_CODE {
        public RESULT_ERROR_CODE error;
        public String strRegCode;
    }

    /**
     * A registration result: the error plus the full extended account record.
     */
    public static class RESULT_ACCOUNT_REGISTER {
        public RESULT_ERROR_CODE error;
        public DB_ACCOUNT_INFO_EX accountInfoEx;
    }

    public static class RESULT_ACCOUNT_PWD_BY_CODE {
        public RESULT_ERROR_CODE error;
        public DB_ACCOUNT_PWD pwdInfo;
    }

    /**
     * A stored password string together with a crypt type and a last-modified time.
     */
    public static class DB_ACCOUNT_PWD {
        public String strAccountPwd;
        public long dtLastModified;
        public int uiCryptType;
    }

    /**
     * Carries only an error. The same holds for the four result types that follow.
     */
    public static class RESULT_ACCOUNT_OFFICIAL_NAME {
        public RESULT_ERROR_CODE error;
    }

    public static class RESULT_ACCOUNT_REFER_CODE {
        public RESULT_ERROR_CODE error;
    }

    public static class RESULT_ACCOUNT_SIGNATURE {
        public RESULT_ERROR_CODE error;
    }

    public static class RESULT_ACCOUNT_LOGO_URL {
        public RESULT_ERROR_CODE error;
    }

    public static class RESULT_ACCOUNT_REFERRER {
        public RESULT_ERROR_CODE error;
    }

    public static class RESULT_RESET_PWD_CODE {
        public RESULT_ERROR_CODE error;
        public String strResetCode;
    }

    /**
     * accountName and referrerName share the type DB_ACCOUNT_NAME. That type joins a user name
     * record and a mobile record, each with its own status and last-modified time.
     */
    public static class DB_ACCOUNT_INFO_EX {
        public DB_ACCOUNT_INFO accountInfo;
        public DB_ACCOUNT_VIP_LEVEL vipLevel;
        public DB_ACCOUNT_NAME accountName;
        public DB_ACCOUNT_NAME referrerName;
        public DB_ACCOUNT_REG_RECORD regRecord;
        public DB_ACCOUNT_IDENTITY_CARD ic_info;
    }

    /**
     * Rates are floats, while ids, levels and layout flags are longs. Times are longs with no unit
     * fixed here.
     */
    public static class DB_ACCOUNT_INFO {
        public long ulAccountId;
        public String strReferCode;
        public float fAgentRebates;
        public float fTransferTax;
        public float fTransferRebates;
        public String strLogoUrl;
        public long ulAccountLevel;
        public long ulReferrerId;
        public String strSignature;
        public long ulLayoutFlags;
        public long dtCreateTime;
        public long dtLastModified;
    }

    public static class DB_ACCOUNT_VIP_LEVEL {
        public DB_ACCOUNT_VIP_INFO vipInfo;
        public int uiUpgradeValue;
        public String strVipName;
        public String strDescription;
    }

    public static class DB_ACCOUNT_VIP_INFO {
        public int uiVipLevel;
        public int uiVipValue;
        public long ulFunctionFlags;
        public long dtCreateTime;
        public long dtLastModified;
    }

    public static class DB_ACCOUNT_NAME {
        public DB_USER_NAME name;
        public DB_ACCOUNT_MOBILE mobile;
    }

    public static class DB_USER_NAME {
        public String strUserName;
        public int uiStatus;
        public long dtLastModified;
    }

    public static class DB_ACCOUNT_MOBILE {
        public String strMobile;
        public int uiStatus;
        public long dtLastModified;
    }

    /**
     * Registration record: mobile number, device info, registration source, two position
     * coordinates, server id and IP.
     */
    public static class DB_ACCOUNT_REG_RECORD {
        public String strMobile;
        public String strDeviceInfo;
        public int uiRegFrom;
        public double dbPositionX;
        public double dbPositionY;
        public int uiServerId;
        public String strRegIp;
    }

    /**
     * Identity card record: holder details, card number, image URLs for both sides, and a status.
     */
    public static class DB_ACCOUNT_IDENTITY_CARD {
        public String strName;
        public String strCardNo;
        public String strCardBkUrl;
        public String strCardFrontUrl;
        public int uiStatus;
        public String strNationality;
        public int uiSex;
        public long dtBirthday;
        public String strAddress;
        public String strDescription;
        public long dtCreateTime;
        public long dtLastModified;
    }

    public static class RESULT_PUSHER_INFO {
        public RESULT_ERROR_CODE error;
        public DB_PUSHER_INFO pusherInfo;
    }

    public static class DB_PUSHER_INFO {
        public String strPusherUuid;
        public String strPusherCode;
        public int uiPusherType;
        public long dtHeartbeatTime;
        public long dtCreateTime;
        public int uiServerId;
    }

    /**
     * Init result: the error, the init parameters and a pusher tag id string.
     */
    public static class RESULT_INIT_PARAM {
        public RESULT_ERROR_CODE error;
        public DB_INIT_PARAM initParam;
        public String strPusherTagId;
    }

    public static class DB_INIT_PARAM {
        public int uiHeartbeatTime;
        public int uiComponentMask;
        public DB_EXCHANGE_RATIO er;
    }

    /**
     * An exchange ratio held as two ints, a gold amount and a currency amount.
     */
    public static class DB_EXCHANGE_RATIO {
        public int uiGoldMoney;
        public int uiCurrencyMoney;
    }
}
