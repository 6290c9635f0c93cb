/*
 * Declares the app's HTTP endpoints for Retrofit, which builds each method into a Call that the
 * caller runs with execute or enqueue. The endpoints cover a version check and a file download, an
 * access-key request, the DMR sender, OTP, beneficiary, transfer and status calls, a payment log,
 * electricity bill operator, fetch and pay calls, and settlement bank management. Relative paths
 * resolve against the base URL that a Retrofit instance is built with; two base URL constants are
 * declared, and the second sits above the settlement group.
 */
package in.co.garsaren.network;

import in.co.garsaren.network.model.MainResponse;
import in.co.garsaren.network.model.aeps.AepsAddSettlementBankRequest;
import in.co.garsaren.network.model.aeps.AepsRequest;
import in.co.garsaren.network.model.aeps.AepsResponse;
import in.co.garsaren.network.model.aeps.AepsSettlementDetailsResponse;
import in.co.garsaren.network.model.aeps.AepsSettlementRequestRequest;
import in.co.garsaren.network.model.aeps.BankListResponse;
import in.co.garsaren.network.model.dmr.AccountVerifyRequest;
import in.co.garsaren.network.model.dmr.AccountVerifyResponse;
import in.co.garsaren.network.model.dmr.AddBeneficiaryRequest;
import in.co.garsaren.network.model.dmr.AddBeneficiaryResponse;
import in.co.garsaren.network.model.dmr.MoneyTransferRequest;
import in.co.garsaren.network.model.dmr.MoneyTransferResponse;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyRequest;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyResponse;
import in.co.garsaren.network.model.dmr.SenderDetailsResponse;
import in.co.garsaren.network.model.dmr.SenderRegisterRequest;
import in.co.garsaren.network.model.dmr.SenderRegisterResponse;
import in.co.garsaren.network.model.dmr.TransactionResponse;
import in.co.garsaren.network.model.obronex.ObroNexRequest;
import in.co.garsaren.network.model.obronex.ObroNexResponse;
import in.co.garsaren.network.model.rechargeBill.ElectricityFetchBillRequest;
import in.co.garsaren.network.model.rechargeBill.ElectricityPayBillRequest;
import in.co.garsaren.network.model.rechargeBill.ElectricityResponse;
import in.co.garsaren.network.model.rechargeBill.OperatorListModel;
import in.co.garsaren.network.model.version.AppVersionResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface AppMethods {
    /**
     * util method
     */
    String BASE_URL = "https://service.walletapp.example/";
    @GET("utility/GetVersion")
    Call<AppVersionResponse> getAppLatestVersion();
    @GET
    @Streaming
    @Headers("Accept: application/octet-stream")
    Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String fileUrl);

    @POST("utility/GetVenusAccessKey")
    Call<AepsResponse> getAepsAccessKeys(@Body AepsRequest body);

    /**
     * dmr api
     */
    @POST("api/DMR/GetSender/{senderMobileNumber}")
    Call<SenderDetailsResponse> findSenderDetails(@Path("senderMobileNumber") String senderMobileNumber);
    @POST("api/DMR/SenderRegistration")
    Call<SenderRegisterResponse> registerSender(@Body SenderRegisterRequest body);
    /**
     * generateOTP and verifyOTP share one request type and one response type, so the same object
     * shape serves both steps.
     */
    @POST("api/DMR/GenerateOTP")
    Call<OtpGenerateVerifyResponse> generateOTP(@Body OtpGenerateVerifyRequest body);

    @POST("api/DMR/VerifyOTP")
    Call<OtpGenerateVerifyResponse> verifyOTP(@Body OtpGenerateVerifyRequest body);

    @POST("api/DMR/AccountVerification")
    Call<AccountVerifyResponse> verifyAccount(@Body AccountVerifyRequest body);

    @POST("api/DMR/AddBeneficiary")
    Call<AddBeneficiaryResponse> addBeneficiary(@Body AddBeneficiaryRequest body);

    @POST("api/DMR/MoneyTransfer")
    Call<MoneyTransferResponse> moneyTransfer(@Body MoneyTransferRequest body);

    /**
     * Retrofit substitutes the path value and URL-encodes it; a null value makes the call fail
     * with IllegalArgumentException when it is built, before any request is sent.
     */
    @GET("api/DMR/GetDMTTxn/{AgentID}")
    Call<TransactionResponse> getTransactions(@Path("AgentID") String AgentID);

    /**
     * This returns the same response type as getTransactions, but for the one transaction id in
     * the path.
     */
    @GET("api/DMR/CheckStatus/{TxnId}")
    Call<TransactionResponse> checkStatusOfTransaction(@Path("TxnId") String TxnId);

    @POST("api/EzyTap/TransactionLog")
    Call<ObroNexResponse> obroNexPaymentTransactionLog(@Body ObroNexRequest body);

    /**
     * bill recharge apis
     */
    @GET("electricity/GetOperator")
    Call<List<OperatorListModel>> getElectricityOperator();

    /**
     * Fetching and paying a bill both return ElectricityResponse, so one model reads both results.
     */
    @POST("electricity/FetchBill")
    Call<ElectricityResponse> fetchElectricityBill(@Body ElectricityFetchBillRequest body);

    @POST("electricity/BillPayment")
    Call<ElectricityResponse> payElectricityBill(@Body ElectricityPayBillRequest body);

    /**
     * aeps urls
     */
    String BASE_URL_AEPS = "https://api.settlement.example/";

    @GET("walletapp/GetBankList")
    Call<BankListResponse> getBankList();

    @POST("walletapp/AddSettlementBank")
    Call<MainResponse> addAepsSettlementBank(@Body AepsAddSettlementBankRequest body);

    /**
     * The bank id travels only in the path of a GET with no body; as with adding a bank and
     * requesting settlement, the result is the generic MainResponse.
     */
    @GET("walletapp/deleteSettlementBank/{SettlementBankId}")
    Call<MainResponse> deleteAepsSettlementBank(@Path("SettlementBankId") String SettlementBankId);

    @GET("walletapp/settlement-details/{AgentId}")
    Call<AepsSettlementDetailsResponse> getAepsSettlementList(@Path("AgentId") String AgentId);

    @POST("walletapp/settlementrequest")
    Call<MainResponse> requestSettlement(@Body AepsSettlementRequestRequest body);
}
