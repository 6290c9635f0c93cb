/*
 * Android screen that loads the electricity operators, fetches one consumer's bill and then pays
 * it from the wallet or through ObroNexPaymentActivity. onCreate hides every field but the
 * operator dropdown and starts getOperatorList. Picking an operator stores operatorModel and calls
 * setSubdivision(true), which shows at most one extra field for that operator and sets the flag
 * that makes the fetch button require it. A successful fetchBill stores fetchResponse, fills
 * amount, name and due date, locks the consumer number and swaps the fetch button for the pay
 * button. payElectricityBill reads operatorModel, subDiv and fetchResponse, so an operator must be
 * chosen and a bill fetched before either pay path runs.
 */
package in.co.garsaren.rechargeBill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import in.co.garsaren.R;
import in.co.garsaren.obronex.ObroNexPaymentActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.rechargeBill.ElectricityFetchBillRequest;
import in.co.garsaren.network.model.rechargeBill.ElectricityPayBillRequest;
import in.co.garsaren.network.model.rechargeBill.ElectricityResponse;
import in.co.garsaren.network.model.rechargeBill.OperatorListModel;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form for fetching and then paying an electricity bill, by wallet or by Obronex card payment. A
 * bill must be fetched before it can be paid.
 */
public class ElectricityPayment extends BaseActivity {
    /**
     * Input layouts whose visibility changes by stage: before selection, after selection (consumer
     * number plus one operator-specific field), and after a fetch succeeds (amount, name, due
     * date).
     */
    private TextInputLayout til_operator, til_amount, til_bill_unit_no, til_subdivision, til_cycle_no, til_consumer_no, til_consumer_mobile, til_due_date, til_name;
    private MaterialAutoCompleteTextView mactv_operator;
    private Button btn_pay_bill, btn_fetch_bill;
    private Context context;
    /**
     * Filled from the form on button clicks; subDiv is the single operator-specific value sent to
     * the server in both the fetch and the pay request.
     */
    private String consumerNo = "", amountString = "", spinnerselected = "", subDiv = "", consumerMobNo = "";
    private List<OperatorListModel> operatorList;
    private ProgressDialog pd;
    private OperatorListModel operatorModel;
    private ElectricityResponse fetchResponse;
    /**
     * The mobile, cycle, subdivision and bill unit flags are set by setSubdivision; at most one is
     * true at a time, and it tells the fetch button which extra field to read and require.
     */
    private boolean fetchBillFlag = false, mobileFlag = false, cycleFlag = false, subdivisionFlag = false, billUnitFlag = false;
    /**
     * These keep their last typed values across operator changes, because setSubdivision resets
     * only the flags and subDiv.
     */
    private String billUnitNo = "", subdivisionNo = "", cycleNo = "";
    /**
     * Matched in onActivityResult to pick out the Obronex result.
     */
    private static final int OBRONEX_REQUEST = 101;
    /**
     * Read once in onCreate and sent as the login id of every payment request.
     */
    private String agentId;
    /**
     * Stays empty for wallet payments. It is set only when Obronex returns RESULT_OK.
     */
    private String serviceRequestId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_electricity_payment_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Electricity Bill Payment");
        context = ElectricityPayment.this;
        initView();
        // The agent id is read from data stored under "agent_id" by Utils.getData.
        agentId = Utils.getData(getApplicationContext(), "agent_id");
        // Everything below the operator dropdown starts hidden; the item click and a successful
        // fetch reveal the rest.
        Utils.hideView(til_consumer_no);
        Utils.hideView(til_consumer_mobile);
        Utils.hideView(til_subdivision);
        Utils.hideView(til_bill_unit_no);
        Utils.hideView(til_cycle_no);
        Utils.hideView(til_amount);
        Utils.hideView(til_name);
        Utils.hideView(til_due_date);
        til_amount.setVisibility(View.GONE);
        // Asynchronous; the dropdown stays empty until the operator list arrives.
        getOperatorList();
        mactv_operator.setOnItemClickListener((adapterView, view, i, l) -> {
            // Negative positions clear the selection, so the fetch button's "Select Operator"
            // check catches it.
            if (i > -1) {
                Utils.showView(til_consumer_no);
                // A successful fetch locks the consumer number field, so choosing an operator
                // unlocks it again.
                Objects.requireNonNull(til_consumer_no.getEditText()).setFocusableInTouchMode(true);
                Objects.requireNonNull(til_consumer_no.getEditText()).setFocusable(true);
                // A bill fetched for the earlier operator is fetched again before it can be paid.
                Utils.showView(btn_fetch_bill);
                Utils.hideView(btn_pay_bill);
                // The position counts within the adapter's list, which typing filters, so the
                // model is read from the adapter.
                operatorModel = (OperatorListModel) adapterView.getItemAtPosition(i);
                spinnerselected = operatorModel.getOperatorName();
                // Passing true clears all flags and extra fields first, so only the new operator's
                // field is shown.
                setSubdivision(true);
            } else {
                operatorModel = null;
                spinnerselected = "";
                subDiv = "";
            }
        });

        btn_fetch_bill.setOnClickListener(v -> {
            // Each extra field is read only while its flag is set, so text in a hidden field is
            // not picked up; the variable keeps its earlier value instead.
            consumerNo = Objects.requireNonNull(til_consumer_no.getEditText()).getText().toString().trim();
            if (cycleFlag) {
                cycleNo = Objects.requireNonNull(til_cycle_no.getEditText()).getText().toString().trim();
            }
            if (mobileFlag) {
                consumerMobNo = Objects.requireNonNull(til_consumer_mobile.getEditText()).getText().toString().trim();
            }
            if (subdivisionFlag) {
                subdivisionNo = Objects.requireNonNull(til_subdivision.getEditText()).getText().toString().trim();
            }
            if (billUnitFlag) {
                billUnitNo = Objects.requireNonNull(til_bill_unit_no.getEditText()).getText().toString().trim();
            }
            // Checks run in this order and the first failure shows its toast and stops, so the
            // bill is fetched only once every required field is filled.
            if (spinnerselected.isEmpty()) {
                L.toast(getApplicationContext(), "Select Operator");
            } else if (consumerNo.isEmpty()) {
                L.toast(getApplicationContext(), "Enter Valid Connection Number");
            } else if (mobileFlag && consumerMobNo.isEmpty()) {
                L.toast(getApplicationContext(), "Enter Consumer Mobile Number");
            } else if (cycleFlag && cycleNo.isEmpty()) {
                L.toast(getApplicationContext(), "Enter Cycle Number");
            } else if (billUnitFlag && billUnitNo.isEmpty()) {
                L.toast(getApplicationContext(), "Enter Billing Unit Number");
            } else if (subdivisionFlag && subdivisionNo.isEmpty()) {
                L.toast(getApplicationContext(), "Enter Subdivision Number");
            } else {
                // refresh subDiv from the values just entered
                setSubdivision(false);
                fetchBill();
            }
        });

        btn_pay_bill.setOnClickListener(v -> {
            // The consumer number field is locked after a fetch, so this normally re-reads the
            // value the bill was fetched with.
            consumerNo = Objects.requireNonNull(til_consumer_no.getEditText()).getText().toString().trim();
            // The bill payment sends the fetched due amount, so the dialog and the card take it too.
            amountString = fetchResponse.getDueAmount();
            // The mobile field is read here even when it is hidden, and the value goes into the
            // payment request.
            consumerMobNo = Objects.requireNonNull(til_consumer_mobile.getEditText()).getText().toString().trim();

            if (spinnerselected.isEmpty()) {
                L.toast(getApplicationContext(), "Select Operator");
            } else if (consumerNo.isEmpty()) {
                L.toast(getApplicationContext(), "Enter Valid Connection Number");
            } else {
                // Passing false leaves the flags alone and recomputes subDiv from the values held
                // now.
                setSubdivision(false);
                // The dropdown text becomes the operator name shown in the dialog and passed to
                // the payment and success screens.
                spinnerselected = mactv_operator.getText().toString();
                // The confirm dialog reuses a mobile-number layout, so its label is rewritten to
                // "Account No" and it shows the consumer number.
                Dialog dialog = Utils.getDialog(context, R.layout.activity_sure_ask);
                TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
                TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
                TextView tv_close = dialog.findViewById(R.id.tv_close);

                TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
                TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
                TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);
                TextView mobbtext = dialog.findViewById(R.id.id_sure_ask_mobileno_text);
                mobbtext.setText("Account No");
                mobb.setText(consumerNo);
                amtt.setText(amountString);
                operatorr.setText(spinnerselected);

                // The wallet path pays at once with serviceRequestId still empty.
                btn_wallet.setOnClickListener(view -> {
                    payElectricityBill();
                    dialog.cancel();
                });

                btn_obronex.setOnClickListener(view -> {
                    // The consumer number travels under "consumer_mob", and the name field filled
                    // by the fetch travels under "consumer_no".
                    Intent intent = new Intent(getApplicationContext(), ObroNexPaymentActivity.class);
                    intent.putExtra("amount", amountString);
                    intent.putExtra("operator", spinnerselected);
                    intent.putExtra("consumer_mob", consumerNo);
                    intent.putExtra("consumer_no", Objects.requireNonNull(til_name.getEditText()).getText().toString());
                    intent.putExtra("pay_key", Keys.ELECTRICITY_PAY);
                    // The outcome comes back through onActivityResult under OBRONEX_REQUEST, which
                    // triggers the same bill payment.
                    startActivityForResult(intent, OBRONEX_REQUEST);
                    dialog.cancel();
                });

                tv_close.setOnClickListener(view -> dialog.cancel());
                dialog.show();
            }
        });
    }

    /**
     * Must run after setContentView and before any field is touched, since every view reference
     * below is taken from the layout set in onCreate.
     */
    private void initView() {
        mactv_operator = findViewById(R.id.mactv_operator);
        til_operator = findViewById(R.id.til_operator);
        til_subdivision = findViewById(R.id.til_subdivision);
        til_bill_unit_no = findViewById(R.id.til_bill_unit_no);
        til_cycle_no = findViewById(R.id.til_cycle_no);
        til_amount = findViewById(R.id.til_amount);
        til_consumer_no = findViewById(R.id.til_consumer_no);
        til_consumer_mobile = findViewById(R.id.til_mob_no);
        til_name = findViewById(R.id.til_name);
        til_due_date = findViewById(R.id.til_due_date);
        btn_pay_bill = findViewById(R.id.btn_pay_bill);
        btn_fetch_bill = findViewById(R.id.btn_fetch_bill);
    }

    /**
     * Works out which extra field the chosen operator needs and copies its held value into subDiv.
     * Example: operator code "JBE" with subdivisionNo "12" shows the subdivision field, sets
     * subdivisionFlag and gives subDiv "12". Codes TAE, THE and TSE need no extra field and put a
     * fixed city name in subDiv. Any other code shows nothing; subDiv stays empty after a reset,
     * or keeps its previous value when isFetch is false.
     */
    private void setSubdivision(boolean isFetch) {
        if (isFetch) {
            Utils.hideView(til_bill_unit_no);
            Utils.hideView(til_due_date);
            Utils.hideView(til_consumer_mobile);
            Utils.hideView(til_subdivision);
            Utils.hideView(til_cycle_no);
            Utils.hideView(til_amount);
            Utils.hideView(til_name);
            Utils.hideView(til_name);
            fetchBillFlag = false;
            mobileFlag = false;
            cycleFlag = false;
            subdivisionFlag = false;
            billUnitFlag = false;
            subDiv = "";
        }
        // operatorModel must be set by the dropdown click before this runs; the code is compared
        // ignoring case.
        String opCode = operatorModel.getOperatorCode();
        if ("DHE".equalsIgnoreCase(opCode) || "UHE".equalsIgnoreCase(opCode)) {
            Utils.showView(til_consumer_mobile);
            subDiv = consumerMobNo;
            mobileFlag = true;

        } else if ("JBE".equalsIgnoreCase(opCode)) {
            Utils.showView(til_subdivision);
            subDiv = subdivisionNo;
            subdivisionFlag = true;

        } else if ("MSE".equalsIgnoreCase(opCode)) {
            Utils.showView(til_bill_unit_no);
            subDiv = billUnitNo;
            billUnitFlag = true;

        } else if ("REE".equalsIgnoreCase(opCode)) {
            Utils.showView(til_cycle_no);
            subDiv = cycleNo;
            cycleFlag = true;
        } else if ("TAE".equalsIgnoreCase(opCode)) {
            subDiv = "Agra";
        } else if ("THE".equalsIgnoreCase(opCode)) {
            subDiv = "Ahmedabad";
        } else if ("TSE".equalsIgnoreCase(opCode)) {
            subDiv = "Surat";
        }
    }

    // get operator list
    private void getOperatorList() {
        // With no connection nothing is requested and no message is shown here.
        if (NetworkConnection.checkConnection(context)) {
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(false);
            // Both callbacks dismiss the progress dialog before doing anything else.
            RetrofitClient.getClient(context).getElectricityOperator().enqueue(new Callback<List<OperatorListModel>>() {
                @Override
                public void onResponse(Call<List<OperatorListModel>> call, Response<List<OperatorListModel>> response) {
                    pd.dismiss();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            operatorList = response.body();
                            // ArrayAdapter shows each OperatorListModel by its toString text, and
                            // the item click reads the model back from the adapter.
                            ArrayAdapter<OperatorListModel> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, operatorList);
                            adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
                            mactv_operator.setAdapter(adapter);
                        } else {
                            L.toast(context, "No Operator List");
                        }
                    } catch (Exception e) {
                        L.toast(context, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Call<List<OperatorListModel>> call, Throwable t) {
                    pd.dismiss();
                    L.toast(context, t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Uses consumerNo, consumerMobNo and subDiv as set by the fetch button just before.
     */
    private void fetchBill() {
        if (NetworkConnection.checkConnection(context)) {
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(false);
            ElectricityFetchBillRequest request = new ElectricityFetchBillRequest();
            request.setConsumerId(consumerNo);
            request.setOperatorCode(operatorModel.getOperatorCode());
            request.setConsumerMobileNo(consumerMobNo);
            request.setSubDiv(subDiv);
            // Logs the request body as text before it is sent.
            L.m2("fetchBill", Utils.getStringFromModel(request));
            RetrofitClient.getClient(context).fetchElectricityBill(request).enqueue(new Callback<ElectricityResponse>() {
                @Override
                public void onResponse(Call<ElectricityResponse> call, Response<ElectricityResponse> response) {
                    pd.dismiss();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            fetchResponse = response.body();
                            // Only "Success", in any letter case, reveals the bill; any other
                            // status only shows the description.
                            if ("Success".equalsIgnoreCase(fetchResponse.getResponseStatus())) {
                                Utils.showView(til_amount);
                                Utils.showView(til_name);
                                Utils.showView(til_due_date);
                                Utils.showView(btn_pay_bill);
                                Utils.hideView(btn_fetch_bill);
                                // Locking the consumer number keeps the paid account the same as
                                // the fetched one until another operator is picked.
                                Objects.requireNonNull(til_consumer_no.getEditText()).setFocusableInTouchMode(false);
                                Objects.requireNonNull(til_consumer_no.getEditText()).setFocusable(false);
                                Utils.setBalance(Objects.requireNonNull(til_amount.getEditText()), fetchResponse.getDueAmount());
                                Objects.requireNonNull(til_name.getEditText()).setText(fetchResponse.getConsumerName());
                                Objects.requireNonNull(til_due_date.getEditText()).setText(fetchResponse.getDueDate());

                            } else if ("Failed".equalsIgnoreCase(fetchResponse.getResponseStatus())) {
                                // The empty-string prefix turns a null description into the text
                                // "null" instead of passing null to the toast.
                                L.toast(context, "" + fetchResponse.getDescription());
                            } else {
                                L.toast(context, "" + fetchResponse.getDescription());
                            }
                        } else {
                            L.toast(context, "No Details Available");
                        }
                    } catch (Exception e) {
                        L.toast(context, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Call<ElectricityResponse> call, Throwable t) {
                    pd.dismiss();
                    L.toast(context, t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Used by both the wallet path and the Obronex path. The amount and order id come from
     * fetchResponse, not from user input.
     */
    private void payElectricityBill() {
        if (NetworkConnection.checkConnection(context)) {
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(false);
            ElectricityPayBillRequest request = new ElectricityPayBillRequest();
            request.setConsumerId(consumerNo);
            request.setOperatorCode(operatorModel.getOperatorCode());
            request.setConsumerMobileNo(consumerMobNo);
            request.setSubDiv(subDiv);
            // Amount and order id tie this payment to the bill returned by the last successful
            // fetch.
            request.setAmount(fetchResponse.getDueAmount());
            request.setOrderId(fetchResponse.getOrderId());
            request.setLoginId(agentId);
            // Empty for wallet payments; holds the Obronex id when called from onActivityResult.
            request.setObronexServiceRequestId(serviceRequestId);

            RetrofitClient.getClient(context).payElectricityBill(request).enqueue(new Callback<ElectricityResponse>() {
                @Override
                public void onResponse(Call<ElectricityResponse> call, Response<ElectricityResponse> response) {
                    pd.dismiss();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            ElectricityResponse res = response.body();
                            // A null status throws here and is caught below, ending in an error
                            // dialog.
                            if (res.getResponseStatus().equalsIgnoreCase("Success")) {
                                nextSuccessScreen(res.getDescription());
                            } else {
                                showErrorDialog(res.getDescription());
                            }
                        } else {
                            showErrorDialog("No Response");
                        }
                    } catch (Exception e) {
                        // Any error while handling the response is shown in the status dialog, and
                        // the screen stays open.
                        showErrorDialog(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Call<ElectricityResponse> call, Throwable t) {
                    pd.dismiss();
                    showErrorDialog(t.getLocalizedMessage());
                }
            });
        }
    }

    // obronex response
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here.
        if (requestCode == OBRONEX_REQUEST) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the Obronex id is stored first, so the payment request built next
                // carries it.
                serviceRequestId = data.getStringExtra("serviceRequestId");
                payElectricityBill();
            } else if (data != null) {
                showErrorDialog(data.getStringExtra("status"));
            }
        }
    }

    private void nextSuccessScreen(String msg) {
        // The success screen gets the server description, consumer number, operator name and the
        // fetched due amount.
        Intent in1 = new Intent(context, SuccessfulDetails.class);
        in1.putExtra("responce", msg);
        in1.putExtra("mobileno", consumerNo);
        in1.putExtra("requesttype", "Electricity");
        in1.putExtra("operator", spinnerselected);
        in1.putExtra("amount", fetchResponse.getDueAmount());
        startActivity(in1);
        // Finishing removes the form, so going back from the success screen does not return to a
        // bill already paid.
        finish();
    }

    private void showErrorDialog(String msg) {
        L.showDialog(context, "Status", msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
