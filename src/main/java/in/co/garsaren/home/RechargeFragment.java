/*
 * Shows the main services screen as two lists of tiles and sends each tapped tile, by its tag, to
 * an activity, a toast or a dialog. onViewCreated builds both HomeModel lists, binds them to
 * HomeAdapter with this fragment as listener, and hides the second list until the "Other" tile
 * toggles it. onResume shows the stored "balance" value and then passes the same field to
 * callBalanceApi from BaseFragment. In the sender lookup path, the number dialog fills MobileNo,
 * and findSenderRequest reads it. Depending on the response code, findSenderRequest saves the
 * sender and opens money transfer, offers registration, or returns to Login.
 */
package in.co.garsaren.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import in.co.garsaren.R;
import in.co.garsaren.aeps.AEPSActivity;
import in.co.garsaren.auth.Login;
import in.co.garsaren.dmr.MoneyTransferActivity;
import in.co.garsaren.dmr.SenderRegistrationActivity;
import in.co.garsaren.dmr.onboardSender.FindSenderDialog;
import in.co.garsaren.obronex.ObroNexDemoActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.network.model.dmr.SenderDetailsResponse;
import in.co.garsaren.rechargeBill.Datacard_recharge;
import in.co.garsaren.rechargeBill.Dth_Recharge;
import in.co.garsaren.rechargeBill.ElectricityPayment;
import in.co.garsaren.rechargeBill.PostpaidMobile;
import in.co.garsaren.rechargeBill.PrepaidMobile;
import in.co.garsaren.util.BaseFragment;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeFragment extends BaseFragment implements HomeAdapter.HomeListener {

    /**
     * homeList holds the main tiles and homeList2 the extra services that appear only after
     * "Other" is tapped; every tag used here has to match a case in onItemClick or the tap does
     * nothing.
     */
    private ArrayList<HomeModel> homeList=null;
    private ArrayList<HomeModel> homeList2=null;
    private Context context;
    private TextView tv_balance;
    private NestedScrollView nsw_scroll;
    /**
     * Written by the number dialog's submit button and read by findSenderRequest and by the
     * register dialog's OK button, so it must be set before either runs.
     */
    private String MobileNo;
    /**
     * Tracks whether list2 is shown; onItemClick flips it together with list2's visibility.
     */
    private boolean otherVisible=false;
    private RecyclerView list,list2;
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        tv_balance = view.findViewById(R.id.tv_balance);
        nsw_scroll=view.findViewById(R.id.nsw_scroll);
        list = view.findViewById(R.id.rechargelist);
        list2 = view.findViewById(R.id.rechargelist2);

        homeList = new ArrayList<>();

        // The third argument is the tag that HomeAdapter hands back to onItemClick, and the fourth
        // is the tile icon.
        homeList.add(new HomeModel("Electricity Bill Payment","Know your Electricity Bill & Pay","Electricity", R.drawable.icon_electricity));
        homeList.add(new HomeModel("AEPS Cash Withdrawal","Aadhar Enabled Payment System for Cash Withdrawl","AEPS", R.drawable.icon_aeps));
        homeList.add(new HomeModel("Mini-ATM","Swipe your Card and Get Cash","Mini_ATM", R.drawable.icon_mini_atm));
        homeList.add(new HomeModel("Money Transfer","Send Money to your loved ones","Money_Transfer", R.drawable.icon_money_transfer));
        homeList.add(new HomeModel("Mobile Prepaid","Recharge your Mobile & talk","Mobile_Prepaid", R.drawable.icon_mobile_recharge));
        homeList.add(new HomeModel("DTH Recharge","Recharge your TV & enjoy","Dth", R.drawable.icon_dth));
        homeList.add(new HomeModel("Other Service","PAN Card, Data Card, Landline / Mobile Bill Payment","Other", R.drawable.icon_other_service));

        homeList2 = new ArrayList<>();
        homeList2.add(new HomeModel("Pan Card Service","Apply & Modify your Pan Card","Pan_Card", R.drawable.icon_pancard));
        homeList2.add(new HomeModel("Data Card Recharge","Recharge your Data Card","DataCard", R.drawable.icon_data_card));
        homeList2.add(new HomeModel("Landline Bill Payment","Know your Landline Bill & Pay","Landline", R.drawable.icon_landline));
        homeList2.add(new HomeModel("Mobile Bill Payment","Know your Mobile Bill & Pay", "Mobile_Postpaid",R.drawable.icon_mobile));

        // Both adapters report clicks to this same fragment, so one switch in onItemClick serves
        // both lists.
        list.setAdapter(new HomeAdapter(homeList, this));
        list2.setAdapter(new HomeAdapter(homeList2, this));
        // list2 starts GONE, and otherVisible with it, also when the view is made again. The
        // "Other" toggle relies on the two staying in step.
        list2.setVisibility(View.GONE);
        otherVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored balance appears at once, and callBalanceApi is then given the same TextView.
        Utils.setBalance(tv_balance, Utils.getData(context, "balance"));
        callBalanceApi(tv_balance);
    }

    /**
     * Asks for a sender mobile number in a full-screen dialog that back and outside taps cannot
     * dismiss. On valid input it stores the number in MobileNo, starts findSenderRequest, and
     * closes itself.
     */
    public void showMoneyTransferDMTDialog() {
        final Dialog d = new Dialog(context);
        d.setCancelable(false);
        // requestFeature has to come before setContentView, because Android throws once content
        // has been added; that is why the window is set up first.
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_dialog_sender_mobile_dmt);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnSubmit = d.findViewById(R.id.btn_push_submit);
        Button btnClosed = d.findViewById(R.id.close_push_button);
        EditText editMobileNo = d.findViewById(R.id.edit_push_balance);
        TextView title = d.findViewById(R.id.title);
        title.setText("Find Sender");
        btnSubmit.setOnClickListener(v -> {
            MobileNo = editMobileNo.getText().toString().trim();
            // An empty field and anything shorter than 9 characters are rejected with a toast. For
            // example, "12345678" fails, while any 9 or more characters pass, since digits are not
            // checked.
            if (MobileNo.isEmpty()) {
                L.toast(requireActivity(), "Please Enter Mobile Number");
            } else if (MobileNo.length() < 9) {
                L.toast(requireActivity(), "Please Enter Correct Mobile Number");
            } else {
                MobileNo = editMobileNo.getText().toString().trim();
                findSenderRequest();
                d.dismiss();
            }
        });
        btnClosed.setOnClickListener(v -> d.cancel());
        d.show();
    }

    /**
     * Shows the server's message and offers registration. OK saves MobileNo under "senderMobile"
     * before opening SenderRegistrationActivity, while "No" and the close button only close the
     * dialog.
     */
    public void resisterSenderDialog(String msg) {
        final Dialog d = new Dialog(context);
        d.setCancelable(false);
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_sender_resister_dialog);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnOK = d.findViewById(R.id.btn_resister_ok);
        Button btnNO = d.findViewById(R.id.btn_resister_no);
        TextView tvMessage = d.findViewById(R.id.tv_confirmation_dialog);
        Button btnClosed = d.findViewById(R.id.close_push_button);

        tvMessage.setText(msg);

        btnNO.setOnClickListener(v -> d.dismiss());
        btnOK.setOnClickListener(v -> {
            Utils.saveData(context, "senderMobile", MobileNo);
            Intent intent=new Intent(context, SenderRegistrationActivity.class);
            startActivity(intent);
            d.dismiss();
        });
        btnClosed.setOnClickListener(v -> d.cancel());

        d.show();
    }

    private void findSenderRequest(){
        // Without a connection the method returns silently, with no request and no message.
        if (NetworkConnection.checkConnection(context)){
            pd = new ProgressDialog(context);
            // This assignment replaces the dialog made on the previous line; the indeterminate
            // dialog shown here is the one both callbacks dismiss.
            pd=ProgressDialog.show(context,"","Loading. Please wait...",true);
            pd.setProgress(1);
            // A touch outside hides the spinner but leaves the request running, so a callback can
            // still arrive later.
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).findSenderDetails(MobileNo).enqueue(new Callback<SenderDetailsResponse>() {
                @Override
                public void onResponse(Call<SenderDetailsResponse> call, Response<SenderDetailsResponse> response) {
                    pd.dismiss();

                    // When the HTTP status is not successful or the body is null, the spinner
                    // closes and the user sees nothing else.
                    if (response.isSuccessful()){
                        if (response.body()!=null){

                            SenderDetailsResponse res = response.body();
                            // Code 0 means the sender was found, 201 offers registration with the
                            // server message, and 401 sends the user back to Login. Any other code
                            // is shown to the user as the server's message.
                            if (res.getResponseCode() == 0) {
                                Sender sender=res.getData();
                                if (sender!=null) {
                                    // The sender id, mobile number and the whole sender as Gson
                                    // JSON are saved before MoneyTransferActivity starts.
                                    Utils.saveData(context, "senderId", sender.getSenderId());
                                    Utils.saveData(context, "senderMobile", sender.getSenderMobileNo());
                                    Utils.saveData(context,"sender",Utils.getGson().toJson(sender));

                                    Intent intent= new Intent (context, MoneyTransferActivity.class);
                                    startActivity(intent);
                                }else{
                                    L.toast(context, "Try again!");
                                }
                            } else if (res.getResponseCode() == 201){
                                resisterSenderDialog(res.getResponseMessage());
                            } else if (res.getResponseCode()==401){
                                // Blanks the stored "txn_key", opens Login with CLEAR_TOP, then
                                // finishAffinity closes this activity and the ones below it in the
                                // task.
                                Utils.saveData(requireActivity(),"txn_key","");
                                Intent intent=new Intent(getActivity(),Login.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                requireActivity().finishAffinity();
                            }else {
                                L.toast(context, res.getResponseMessage());
                            }

                        }
                    }

                }

                @Override
                public void onFailure(Call<SenderDetailsResponse> call, Throwable t) {
                    // On a network failure only the spinner is dismissed; no error is shown.
                    pd.dismiss();
                }
            });

        }
    }

    @Override
    public void onItemClick(String tag) {
        // Tags are those given as the third HomeModel argument; a tag with no case falls through
        // the switch and nothing happens.
        switch (tag){
            case "Electricity":
                startActivity(new Intent(context, ElectricityPayment.class));
                break;
            case "AEPS":
                startActivity(new Intent(context, AEPSActivity.class));
                break;
            case "Mini_ATM":
                // Mini_ATM, Pan_Card and Landline only show "Coming Soon".
                L.toast(context, "Coming Soon");
                break;
            case "Money_Transfer":
                // Money_Transfer opens FindSenderDialog through the activity's fragment manager
                // rather than showMoneyTransferDMTDialog.
                FindSenderDialog.showDialog(requireActivity().getSupportFragmentManager());
                break;
            case "Mobile_Prepaid":
                startActivity(new Intent(context, PrepaidMobile.class));
                break;
            case "Dth":
                startActivity(new Intent(context, Dth_Recharge.class));
                break;
            case "Other":
                if (otherVisible){
                    otherVisible=false;
                    list2.setVisibility(View.GONE);
                }else{
                    otherVisible=true;
                    list2.setVisibility(View.VISIBLE);
                    // The scroll is posted to the next animation frame so that it runs after list2
                    // has become visible and been laid out; scrolling straight away would measure
                    // the content without it.
                    nsw_scroll.postOnAnimation(() -> nsw_scroll.fullScroll(View.FOCUS_DOWN));
                }
                break;
            case "Pan_Card":
                L.toast(context, "Coming Soon");
                break;
            case "DataCard":
                startActivity(new Intent(context, Datacard_recharge.class));
                break;
            case "Landline":
                L.toast(context, "Coming Soon");
                break;
            case "Mobile_Postpaid":
                startActivity(new Intent(context, PostpaidMobile.class));
                break;
            case "EzeTab":
                startActivity(new Intent(context, ObroNexDemoActivity.class));
                break;
        }
    }
}
