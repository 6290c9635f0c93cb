/*
 * Shows the wallet services as a single list of tiles and opens the matching activity for each
 * tapped tag. onViewCreated builds the HomeModel list and binds it to HomeAdapter with this
 * fragment as the click listener. onResume shows the stored "balance" value and passes the same
 * field to callBalanceApi from BaseFragment.
 */
package in.co.garsaren.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.co.garsaren.R;
import in.co.garsaren.aeps.SettlementDetailsActivity;
import in.co.garsaren.util.BaseFragment;
import in.co.garsaren.util.Utils;
import in.co.garsaren.walletServices.AccountHistory;
import in.co.garsaren.walletServices.FundRequestActivity;
import in.co.garsaren.walletServices.SearchTransaction;
import in.co.garsaren.walletServices.Statement;

import java.util.ArrayList;

public class WalletFragment extends BaseFragment implements HomeAdapter.HomeListener {

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet, container, false);
    }

    private RecyclerView list;
    private TextView tv_balance;
    private ArrayList<HomeModel> homeList=null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context=getActivity();
        tv_balance=view.findViewById(R.id.tv_balance);
        list=view.findViewById(R.id.walletList);

        homeList=new ArrayList<>();
        // Each tag here has to match a case in onItemClick; Fund_Request has an empty subtitle.
        homeList.add(new HomeModel("Fund Request","","Fund_Request", R.drawable.icon_fund));
        homeList.add(new HomeModel("Transaction History","Check your Transaction History","Transaction_History", R.drawable.icon_txn));
        homeList.add(new HomeModel("Transaction Search","Search a Transaction History","Transaction_Search", R.drawable.icon_txn_search));
        homeList.add(new HomeModel("Account History","Check your Account History","Account_History", R.drawable.icon_history));
        homeList.add(new HomeModel("Fund Settlement","Fund Settlement","Fund_Settlement", R.drawable.icon_aeps));

        list.setAdapter(new HomeAdapter(homeList,this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored balance is shown first, and then the same TextView goes to callBalanceApi.
        Utils.setBalance(tv_balance, Utils.getData(context, "balance"));
        callBalanceApi(tv_balance);
    }

    @Override
    public void onItemClick(String tag) {
        // A tag with no matching case reaches the empty default and does nothing.
        switch (tag) {
            case "Fund_Request":
                startActivity(new Intent(getActivity(), FundRequestActivity.class));
                break;
            case "Transaction_History":
                startActivity(new Intent(getActivity(), Statement.class));
                break;
            case "Transaction_Search":
                startActivity(new Intent(getActivity(), SearchTransaction.class));
                break;
            case "Account_History":
                startActivity(new Intent(getActivity(), AccountHistory.class));
                break;
            case "Fund_Settlement":
                // Uses the context stored in onViewCreated while the other cases call
                // getActivity(); while the fragment is attached, both give the host activity.
                startActivity(new Intent(context, SettlementDetailsActivity.class));
                break;
            default:
        }
    }

    public interface Communication {
    }
}
