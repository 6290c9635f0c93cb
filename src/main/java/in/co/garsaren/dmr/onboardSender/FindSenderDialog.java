/*
 * Asks for a sender's mobile number, looks the sender up with findSenderDetails and routes by the
 * reply code. Code 0 with a sender stores its id, mobile and JSON, then opens
 * MoneyTransferActivity. Code 201 offers registration through resisterSenderDialog. Code 401
 * clears the stored transaction key and returns to Login, and other codes report the server
 * message. MobileNo carries the typed number from the submit click to both the lookup and the
 * registration dialog, and context is set in onViewCreated before either of them runs.
 */
package in.co.garsaren.dmr.onboardSender;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import in.co.garsaren.R;
import in.co.garsaren.auth.Login;
import in.co.garsaren.dmr.MoneyTransferActivity;
import in.co.garsaren.dmr.SenderRegistrationActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.network.model.dmr.SenderDetailsResponse;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the sender's mobile number and finds the sender: a registered one opens
 * MoneyTransferActivity, an unknown one is offered registration.
 */
public class FindSenderDialog extends DialogFragment {
    private Context context;
    private String MobileNo;
    private ProgressDialog pd;

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.dmr_dialog_sender_mobile_dmt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity is taken because the 401 path casts context to Activity to call
        // finishAffinity.
        context = requireActivity();
        EditText editMobileNo = view.findViewById(R.id.edit_push_balance);
        ((TextView) view.findViewById(R.id.title)).setText("Find Sender");
        view.findViewById(R.id.btn_push_submit).setOnClickListener(v -> {
            MobileNo = editMobileNo.getText().toString().trim();
            // The checks run in order, empty first and then fewer than 9 characters; "98765" fails
            // the second, and any 9 or more characters go to the lookup.
            if (MobileNo.isEmpty()) {
                L.toast(context, "Please Enter Mobile Number");
            } else if (MobileNo.length() < 9) {
                L.toast(context, "Please Enter Correct Mobile Number");
            } else {
                findSenderRequest();
            }
        });
        view.findViewById(R.id.close_push_button).setOnClickListener(v -> dismiss());
    }

    /**
     * OK saves the typed number under "senderMobile" and opens SenderRegistrationActivity.
     */
    private void resisterSenderDialog(String msg) {
        // A plain Dialog on the activity's context, not a fragment, so it stays up after this
        // fragment is dismissed; the no button dismisses it and the close button cancels it.
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dmr_sender_resister_dialog);
        ((TextView) d.findViewById(R.id.tv_confirmation_dialog)).setText(msg);
        ((Button) d.findViewById(R.id.btn_resister_no)).setOnClickListener(v -> d.dismiss());
        ((Button) d.findViewById(R.id.close_push_button)).setOnClickListener(v -> d.cancel());
        ((Button) d.findViewById(R.id.btn_resister_ok)).setOnClickListener(v -> {
            // The number is stored under "senderMobile", and SenderRegistrationActivity is started
            // with no extras.
            Utils.saveData(context, "senderMobile", MobileNo);
            context.startActivity(new Intent(context, SenderRegistrationActivity.class));
            d.dismiss();
        });
        d.show();
    }

    private void findSenderRequest() {
        // Without a connection, nothing is sent and no progress dialog appears.
        if (NetworkConnection.checkConnection(context)) {
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            RetrofitClient.getClient(context).findSenderDetails(MobileNo).enqueue(new Callback<SenderDetailsResponse>() {
                @Override
                public void onResponse(Call<SenderDetailsResponse> call, Response<SenderDetailsResponse> response) {
                    pd.dismiss();
                    SenderDetailsResponse res = response.body();
                    if (!response.isSuccessful() || res == null) return;
                    if (res.getResponseCode() == 0) {
                        Sender sender = res.getData();
                        if (sender != null) {
                            // These entries outlive the dialog; ImpsNeftActivity later decodes
                            // "sender" to fill its transfer request.
                            Utils.saveData(context, "senderId", sender.getSenderId());
                            Utils.saveData(context, "senderMobile", sender.getSenderMobileNo());
                            Utils.saveData(context, "sender", Utils.getGson().toJson(sender));
                            context.startActivity(new Intent(context, MoneyTransferActivity.class));
                            dismiss();
                        } else {
                            L.toast(context, "Try again!");
                        }
                    } else if (res.getResponseCode() == 201) {
                        // The registration dialog is shown before this fragment dismisses; because
                        // it belongs to the activity, it survives the dismiss.
                        resisterSenderDialog(res.getResponseMessage());
                        dismiss();
                    } else if (res.getResponseCode() == 401) {
                        // The stored key is cleared and Login starts with FLAG_ACTIVITY_CLEAR_TOP,
                        // then finishAffinity ends this activity and those below it in the task.
                        Utils.saveData(context, "txn_key", "");
                        Intent intent = new Intent(context, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        ((Activity) context).finishAffinity();
                    } else {
                        L.toast(context, res.getResponseMessage());
                    }
                }

                @Override
                public void onFailure(Call<SenderDetailsResponse> call, Throwable t) {
                    pd.dismiss();
                }
            });
        }
    }

    /**
     * Shows the dialog under the tag "Find Sender" on the given manager.
     */
    public static void showDialog(FragmentManager manager) {
        // Callers can find the open dialog with the manager's findFragmentByTag and this tag.
        new FindSenderDialog().show(manager, "Find Sender");
    }
}
