/*
 * Shows the account menu as four fixed rows in a HomeAdapter list, each with a title, subtitle,
 * tag and icon, and makes this fragment the click listener. When a row is tapped, onItemClick
 * matches its tag and opens the matching account screen. Each time the fragment resumes, it shows
 * the stored balance and then asks for a fresh one.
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
import in.co.garsaren.accountDetails.BankDetails;
import in.co.garsaren.accountDetails.ChangePassword;
import in.co.garsaren.accountDetails.HelpSupport;
import in.co.garsaren.accountDetails.MyProfile;
import in.co.garsaren.util.BaseFragment;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;

public class MyProfileFragment extends BaseFragment implements HomeAdapter.HomeListener {

    private TextView tv_balance;
    private Context context;
    private RecyclerView list;

    /**
     * Rebuilt on every onViewCreated, so returning to this view never adds duplicate rows.
     */
    private ArrayList<HomeModel> homeList = null;

    public MyProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        tv_balance = view.findViewById(R.id.tv_balance);
        list = view.findViewById(R.id.profilelist);

        // Initialize homeList and add HomeModel items to it
        homeList = new ArrayList<>();
        // The third argument is the tag passed back on click and must equal a case in onItemClick;
        // no row uses "Other", so the adapter's arrow toggle never applies here.
        homeList.add(new HomeModel("My Profile", "Open Your Profile", "My_Profile", R.drawable.icon_profile));
        homeList.add(new HomeModel("Change Password", "Change the password", "Change_Pass", R.drawable.icon_password));
        homeList.add(new HomeModel("Bank Details", "Show Banks and Add a bank", "Bank_Details", R.drawable.icon_bank));
        homeList.add(new HomeModel("Help & Support", "Get the help from our support number", "Help_Support", R.drawable.icon_help_and_support));

        // Set the adapter with the homeList and this fragment as the click listener
        list.setAdapter(new HomeAdapter(homeList, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show the stored balance, then refresh it
        Utils.setBalance(tv_balance, Utils.getData(context, "balance"));
        // Showing the saved value first means the text is filled before any refresh finishes.
        callBalanceApi(tv_balance);
    }

    @Override
    public void onItemClick(String tag) {
        // A tag that matches no case opens nothing.
        switch (tag) {
            case "My_Profile":
                startActivity(new Intent(context, MyProfile.class));
                break;
            case "Change_Pass":
                startActivity(new Intent(context, ChangePassword.class));
                break;
            case "Bank_Details":
                startActivity(new Intent(context, BankDetails.class));
                break;
            case "Help_Support":
                startActivity(new Intent(context, HelpSupport.class));
                break;
        }
    }
}
