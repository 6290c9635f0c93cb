/*
 * Shared string constants used as intent extra names, saved-data keys, payment type tags and a
 * file name; as interface fields they are implicitly public, static and final. AGENT_ID and
 * TXN_KEY hold the same strings WaterPayment reads directly, so both read the same saved entries.
 */
package in.co.garsaren.util;

public interface Keys {

    String IS_GENERATE_OTP = "isGenerateOtp";
    String AEPS_ID = "VenusAEPSID";
    String SENDER = "sender";
    String OBJECT = "object";
    String OBJECT2 = "object2";
    String SERDER_MOBILE = "senderMobile";
    String SERDER_ID = "senderId";
    String MERCHANT_NAME = "merchant";
    String DMR_URL = "DMRUrl";
    /**
     * Sent under PAY_KEY when a water bill is paid through ObroNex.
     */
    String WATTER_PAY = "water";
    String GAS_PAY = "gas";
    String LANDLINE_PAY = "landline";
    String INSURANCE_PAY = "Insurance";
    String ELECTRICITY_PAY = "electricity";
    String POSTPAID_PAY = "mobilePostpaid";
    String BENEFICIARY_LIST = "BeneList";
    String DMR = "DMR";

    String AGENT_ID = "agent_id";
    String AGENT_CREDENTIAL = "user_Credential";
    String AGENT_DIST_ID = "agent_dist_id";
    String AGENT_MOBILE = "mobile_number";
    String AGENT_INITIAL = "agent_initial";
    String AGENT_NAME = "agentName";
    String AGENT_EMAIL = "emailId";
    String WALLET_STATUS = "walletStatus";
    String TXN_KEY = "txn_key";
    String BALANCE = "balance";
    String API_KEY = "api_key";
    String APP_TEXT = "app_text";
    String APP_MODE = "appmode";
    String USER_NAME = "username";
    String SUPPORT_NO = "supportNo";
    String OPERATOR = "operator";
    /**
     * The values do not follow the names: CONSUMER_NO holds "consumer_mob" and CONSUMER_NAME holds
     * "consumer_no", so sender and receiver must both use the same constant.
     */
    String CONSUMER_NO = "consumer_mob";
    String AMOUNT = "amount";
    String PAY_KEY = "pay_key";
    String CONSUMER_NAME = "consumer_no";
    String CIRCLE = "circle";
    String SENDER_REGISTER_DATA = "senderRegisterData";
    String OBRONEX_INITIALIZE = "obronex_init";
    String OBRONEX_PREPARED = "obronex_prepared";
    String RESPONSE_MESSAGE = "response_message";
    String STATUS = "Status";
    String FILE_NAME = "venusrecharge.txt";
}
