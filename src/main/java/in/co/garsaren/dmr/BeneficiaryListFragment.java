/*
 * Shows the stored sender's beneficiaries in a list and handles the pay, verify and delete actions
 * that the list adapter reports for each row. The sender is kept as JSON in local storage under
 * "sender". Each resume draws the list from that stored copy right away, then fetches fresh sender
 * details from the server, saves them over it and draws the list again. Verify and delete both
 * start with a confirmation dialog: verify posts an IMPS account check and shows the returned name
 * and remarks, while delete passes an OTP request to VerifyOtpDialog, whose callback reloads the
 * sender. Every network call shares the single progress dialog field pd.
 */
package in.co.garsaren.dmr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.co.garsaren.R;
import in.co.garsaren.dmr.adapter.BeneficiaryListAdapter;
import in.co.garsaren.dmr.onboardSender.VerifyOtpDialog;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.AccountVerifyData;
import in.co.garsaren.network.model.dmr.AccountVerifyRequest;
import in.co.garsaren.network.model.dmr.AccountVerifyResponse;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyRequest;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.network.model.dmr.SenderBeneficiary;
import in.co.garsaren.network.model.dmr.SenderDetailsResponse;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter calls payNow, verifyBeneAccount and deleteBene on this fragment for the row the user
 * acted on.
 */
public class BeneficiaryListFragment extends Fragment implements BeneficiaryListAdapter.BeneficiaryListener {
    /**
     * Holds the most recent loading dialog. Each request overwrites it, and each reply dismisses
     * whatever it holds at that moment.
     */
    private ProgressDialog pd;
    private Context context;
    /**
     * Parsed once in onCreateView and used for the sender id and mobile number in every request.
     * findSenderRequest saves fresh data to storage but does not assign it to this field.
     */
    private Sender sender;
    private Dialog d;

    // Views
    private RecyclerView listView;
    /**
     * Replaced by a new adapter each time getListBene finds beneficiaries.
     */
    private BeneficiaryListAdapter adapter;
    private FloatingActionButton floatingButton;
    private TextView tvEmptyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dmr_money_trans_listview_fragment, container, false);
        // ADJUST_PAN pans the window so that a focused input field is not hidden by the soft
        // keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        context = getActivity();

        listView = view.findViewById(R.id.listview);
        tvEmptyList = view.findViewById(R.id.tv_empty_list);
        sender = Utils.getGson().fromJson(Utils.getData(context, "sender"), Sender.class);

        floatingButton = view.findViewById(R.id.fab);
        // After AddBeneficiaryActivity returns, onResume runs again and refreshes the list.
        floatingButton.setOnClickListener(v -> {
            Intent floatIntent = new Intent(getActivity(), AddBeneficiaryActivity.class);
            startActivity(floatIntent);
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog goes with the screen, so a reply that comes later finds it closed.
        if (pd != null) pd.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is asynchronous, so getListBene first shows the stored list, and the reply
        // redraws it once it has saved newer data.
        findSenderRequest();
        getListBene();
        // Each call makes a new number, so the logged value and the logged length come from two
        // separate calls.
        L.m2("14 Digit Ranom Number", Utils.get14DigitRandomNumber()+" Len :"+Utils.get14DigitRandomNumber().length());
    }

    // Show the beneficiary list of the stored sender
    private List<SenderBeneficiary> beneList = new ArrayList<>();
    /**
     * Reads the stored sender again through a local variable that shadows the field, so it shows
     * whatever findSenderRequest saved last.
     */
    private void getListBene() {
        beneList.clear();
        Sender sender = Utils.getGson().fromJson(Utils.getData(context, "sender"), Sender.class);
        // When the beneficiary list is null or empty, the empty-list text is shown and the
        // RecyclerView is hidden. Any earlier adapter stays attached but cannot be seen.
        if (sender.getSenderBeneficiary() != null && sender.getSenderBeneficiary().size() > 0) {
            L.m("Size : " + sender.getSenderBeneficiary().size());
            tvEmptyList.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // beneList now refers to the sender's own list object, which the new adapter receives.
            beneList = sender.getSenderBeneficiary();
            adapter = new BeneficiaryListAdapter(beneList, this);
            listView.setAdapter(adapter);
        } else {
            tvEmptyList.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    // Pay Now ImpsNEFTActivity
    @Override
    public void payNow(SenderBeneficiary bank) {
        L.m2("BeneList Paynow", Utils.getStringFromModel(bank));
        Intent intent = new Intent(context, ImpsNeftActivity.class);
        // The beneficiary goes to ImpsNeftActivity as a JSON string under the extra "object".
        intent.putExtra("object", Utils.getStringFromModel(bank));
        context.startActivity(intent);
    }
    // Verify Bene Account
    @Override
    public void verifyBeneAccount(SenderBeneficiary bank) {
        L.m2("BeneList verifyBeneAccount", Utils.getStringFromModel(bank));
        showAccountVerifyDialog(bank);
    }

    @Override
    public void deleteBene(SenderBeneficiary bank) {
        // Mode 1 asks the user to confirm the deletion before any OTP step starts.
        deleteBeneDialog(bank.getName(), bank, 1);
    }

    // Delete Beneficiary Dialog
    private void deleteBeneDialog(String beneName, SenderBeneficiary data, int i) {
        Dialog d = new Dialog(context);
        d.setCancelable(false);
        // Window features must be requested before setContentView, or Android throws.
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_sender_resister_dialog);
        // A transparent window background lets the layout's own background shape show.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button btnOK = d.findViewById(R.id.btn_resister_ok);
        Button btnNO = d.findViewById(R.id.btn_resister_no);
        TextView tvMessage = d.findViewById(R.id.tv_confirmation_dialog);
        TextView title = d.findViewById(R.id.title);
        Button btnClosed = d.findViewById(R.id.close_push_button);

        if (i == 1) {
            title.setText("For Deletion");
            tvMessage.setText("Are you sure, you want to delete bene "+beneName+" ("+data.getBeneficiaryId()+")");
        }
        if (i == 2) {
            title.setText("Deletion Info");
            tvMessage.setText("Bene "+beneName);
            btnOK.setText("Done");
            btnNO.setVisibility(View.GONE);
        }

        btnNO.setOnClickListener(v -> d.dismiss());
        btnOK.setOnClickListener(v -> {
            if (i == 1) {
                // The OTP dialog is started first, and then this dialog closes.
                verifyOtpDialog(data);
                d.dismiss();
            }
            if (i == 2) {
                findSenderRequest();
                d.dismiss();
            }
        });
        // No cancel listener is set, so cancelling just closes the dialog.
        btnClosed.setOnClickListener(v -> d.cancel());
        d.show();
    }


    // Reload the sender details and store them
    private void findSenderRequest() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            // ProgressDialog.show creates and shows its own dialog, so the instance from the line
            // above is replaced.
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // Touching outside closes the spinner only, and the request keeps running.
            pd.setCanceledOnTouchOutside(true);
            RetrofitClient.getClient(context)
                    .findSenderDetails(sender.getSenderMobileNo())
                    .enqueue(new Callback<SenderDetailsResponse>() {
                        @Override
                        public void onResponse(Call<SenderDetailsResponse> call, Response<SenderDetailsResponse> response) {
                            // Dismissed before any checks so that every reply path closes the
                            // spinner.
                            pd.dismiss();
                            if (response.isSuccessful() && response.body() != null) {
                                SenderDetailsResponse res = response.body();
                                if (res.getResponseCode() == 0) {
                                    Sender sender = res.getData();
                                    if (sender != null) {
                                        Utils.saveData(context, "senderId", sender.getSenderId());
                                        Utils.saveData(context, "senderMobile", sender.getSenderMobileNo());
                                        // This stored JSON is what getListBene and DetailsFragment
                                        // read.
                                        Utils.saveData(context, "sender", Utils.getGson().toJson(sender));
                                        getListBene();
                                    }
                                } else {
                                    L.toast(context, res.getResponseMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SenderDetailsResponse> call, Throwable t) {
                            // A network failure only closes the spinner, without any message to
                            // the user.
                            pd.dismiss();
                        }
                    });
        }
    }

    // Verify account dialog
    public void showAccountVerifyDialog(SenderBeneficiary beneficiary) {
        Dialog d = new Dialog(context);
        d.setCancelable(false);
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_confirmation_dialog);

        Button close_push_button = d.findViewById(R.id.close_push_button);
        Button btnSubmit = d.findViewById(R.id.btn_push_submit);
        // The resend-OTP button of this shared layout acts as the "no" button here.
        Button btn_no = d.findViewById(R.id.btn_resend_otp);

        TextView tvConfirmation = d.findViewById(R.id.tv_confirmation_dialog);
        tvConfirmation.setText("Account verification fee will be applied on auto verify beneficiary account");

        btnSubmit.setOnClickListener(v -> {
            verifyAccountRequest(beneficiary);
            d.dismiss();
        });
        btn_no.setOnClickListener(view -> d.dismiss());
        close_push_button.setOnClickListener(view -> d.dismiss());
        d.show();
    }

    private void verifyAccountRequest(SenderBeneficiary beneficiary) {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);

            // The request combines the stored sender's id and mobile, the beneficiary's id and
            // account number, an empty beneficiary mobile, IMPS as the type and the stored
            // "agent_id" as the merchant user id.
            AccountVerifyRequest request = new AccountVerifyRequest();
            request.setSenderId(sender.getSenderId());
            request.setSenderMobileNo(sender.getSenderMobileNo());
            request.setBeneficiaryId(beneficiary.getBeneficiaryId());
            request.setAccountNo(beneficiary.getAccountNumber());
            request.setBeneficiaryMobile("");
            request.setTransferType("IMPS");
            // Each verification gets a freshly generated 14-digit reference number.
            request.setReferenceNumber(Utils.get14DigitRandomNumber());
            request.setMerchantUserId(Utils.getData(context, "agent_id"));

            RetrofitClient.getClient(context)
                    .verifyAccount(request)
                    .enqueue(new Callback<AccountVerifyResponse>() {
                        @Override
                        public void onResponse(Call<AccountVerifyResponse> call, Response<AccountVerifyResponse> response) {
                            pd.dismiss();
                            if (response.isSuccessful() && response.body() != null) {
                                // Response code 0 opens the success dialog with the returned data.
                                // Any other code shows the server message as a toast.
                                if (response.body().getResponseCode() == 0) {
                                    showAccountVerifySuccessDialog(response.body().getData());
                                } else {
                                    L.toast(context, response.body().getResponseMessage());
                                }

                            } else {
                                // An HTTP error or an empty body gets a generic toast, while
                                // onFailure shows nothing.
                                L.toast(context, "Something went wrong!");
                            }
                        }

                        @Override
                        public void onFailure(Call<AccountVerifyResponse> call, Throwable t) {
                            pd.dismiss();
                        }
                    });
        }
    }


    /**
     * Shows the verified name and remarks. Submit reloads the sender details so the list is
     * redrawn from fresh data, and the other buttons only close the dialog.
     */
    public void showAccountVerifySuccessDialog(AccountVerifyData accountVerifyData) {
        Dialog d = new Dialog(context);
        d.setCancelable(false);
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_confirmation_dialog);
        Button close_push_button = d.findViewById(R.id.close_push_button);
        TextView title = d.findViewById(R.id.title);
        Button btnSubmit = d.findViewById(R.id.btn_push_submit);
        Button btn_no = d.findViewById(R.id.btn_resend_otp);
        TextView tvConfirmation = d.findViewById(R.id.tv_confirmation_dialog);
        title.setText("Success");
        // For example, name "A" and remarks "B" appear as "A" on the first line and "B" on the
        // second.
        String sb = accountVerifyData.getVerifyBeneficiaryData().getName() +
                "\n" + accountVerifyData.getVerifyBeneficiaryData().getRemarks();
        tvConfirmation.setText(sb);
        btnSubmit.setOnClickListener(v -> {
            findSenderRequest();
            d.dismiss();
        });
        btn_no.setOnClickListener(view -> d.dismiss());
        close_push_button.setOnClickListener(view -> d.dismiss());
        d.show();
    }

    /**
     * Builds an OTP request marked "benDelete" for the stored sender and this beneficiary. When
     * VerifyOtpDialog reports its result, the sender is reloaded so that the list updates.
     */
    private void verifyOtpDialog(SenderBeneficiary data) {
        OtpGenerateVerifyRequest request = new OtpGenerateVerifyRequest();
        request.setSenderId(sender.getSenderId());
        request.setSenderMobileNo(sender.getSenderMobileNo());
        request.setBeneficiaryId(data.getBeneficiaryId());
        request.setRequestFor("benDelete");

        VerifyOtpDialog dialogFrag = VerifyOtpDialog.newInstance(false, request,
                otpGenerateVerifyData -> findSenderRequest());
        // Using the child fragment manager ties the OTP dialog to this fragment's lifecycle.
        dialogFrag.show(getChildFragmentManager(), "OTP Verify");
    }
}
