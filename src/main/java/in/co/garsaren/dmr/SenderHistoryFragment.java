/*
 * Lists the money-transfer transactions of the sender whose mobile number was saved under
 * "senderMobile". onCreateView binds the views and reads the saved values. onResume fires a fresh
 * request each time the fragment comes to the front. The Retrofit callback then shows either the
 * list or the empty-list text. The field arrayList is shared between the callback branches, so an
 * error or network failure leaves a list that was already shown on screen and only switches to the
 * empty text when nothing has loaded yet.
 */
package in.co.garsaren.dmr;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.co.garsaren.R;
import in.co.garsaren.dmr.adapter.SenderHistoryAdapter;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.TransactionModel;
import in.co.garsaren.network.model.dmr.TransactionResponse;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SenderHistoryFragment extends Fragment {

    private Context context;
    private ProgressDialog pd;
    private SenderHistoryAdapter adapter;
    /**
     * Starts empty and is replaced by whatever list the server returns, which may be null. The
     * error and failure paths read it to decide whether to fall back to the empty-list text.
     */
    private List<TransactionModel> arrayList = new ArrayList<>();
    private RecyclerView listViewSender;
    private TextView tv_empty_list;
    private String agentId, senderId, mobileNumber;
    private TransactionModel model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dmr_sender_history_fragment, container, false);

        // Panning instead of resizing keeps the list layout from shrinking when the keyboard
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        context = getActivity();
        listViewSender = view.findViewById(R.id.rv_list);
        tv_empty_list = view.findViewById(R.id.tv_empty_list);

        // Of these saved values only mobileNumber goes into the request.
        // SenderVerifyRegisterActivity writes "senderMobile" and "senderId" after a sender is
        // found.
        mobileNumber = Utils.getData(requireActivity(), "senderMobile");
        senderId = Utils.getData(requireActivity(), "senderId");
        agentId = Utils.getData(requireActivity(), "agent_id");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running the request here rather than in onCreateView refreshes the history every time
        // the user returns to this fragment.
        SenderHistoryRequest();
    }

    private void SenderHistoryRequest() {
        // Without a connection nothing happens at all: no dialog appears and both views keep their
        // current visibility.
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // The user can dismiss the dialog by tapping outside it while the call keeps running;
            // both callbacks still call dismiss on it.
            pd.setCanceledOnTouchOutside(true);
            RetrofitClient.getClient(context).getTransactions(mobileNumber).enqueue(new Callback<TransactionResponse>() {
                @Override
                public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                    pd.dismiss();
                    // An HTTP error or an empty body only closes the dialog and leaves the views
                    // as they were.
                    if (response.isSuccessful() && response.body() != null) {
                        TransactionResponse res = response.body();
                        // A response code of 0 is treated as success; any other code shows the
                        // server message.
                        if (res.getResponseCode() == 0) {
                            // Null and empty lists both land in the else branch, so either one
                            // shows the empty-list text.
                            arrayList = res.getDMTTxn();
                            if (arrayList != null && arrayList.size() > 0) {
                                Utils.showView(listViewSender);
                                Utils.hideView(tv_empty_list);
                                // A new adapter is built from each successful response instead of
                                // updating the old one.
                                adapter = new SenderHistoryAdapter(arrayList);
                                listViewSender.setAdapter(adapter);
                            } else {
                                Utils.hideView(listViewSender);
                                Utils.showView(tv_empty_list);
                            }
                        } else {
                            L.toast(context, res.getResponseMessage());
                            // arrayList is not touched here, so a list loaded on an earlier resume
                            // stays visible after a server-side error.
                            if (arrayList == null || arrayList.size() == 0) {
                                Utils.hideView(listViewSender);
                                Utils.showView(tv_empty_list);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TransactionResponse> call, Throwable t) {
                    // Same rule as the error branch: a list that was already shown survives a
                    // network failure.
                    if (arrayList == null || arrayList.size() == 0) {
                        Utils.hideView(listViewSender);
                        Utils.showView(tv_empty_list);
                    }
                    pd.dismiss();
                }
            });
        }
    }
}
