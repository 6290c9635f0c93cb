/*
 * Shows the stored sender's mobile number, name and limits in text fields. The views are bound in
 * onCreateView and refilled from the "sender" JSON in local storage on every resume, so data saved
 * by other screens appears when the user returns.
 */
package in.co.garsaren.dmr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import in.co.garsaren.R;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.util.Utils;

public class DetailsFragment extends Fragment {
    // Views
    private EditText id_mobile_number, id_first_name, id_total_limit, id_used_limit, id_available_limit;

    // Models
    private Sender sender;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dmr_sender_details_fragment, container, false);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        id_mobile_number = view.findViewById(R.id.id_mobile_number);
        id_first_name = view.findViewById(R.id.id_first_name);
        id_total_limit = view.findViewById(R.id.id_total_limit);
        id_used_limit = view.findViewById(R.id.id_used_limit);
        id_available_limit = view.findViewById(R.id.id_available_limit);
        // The mobile number cannot be edited, and focus starts on the name field instead.
        id_mobile_number.setEnabled(false);

        id_first_name.requestFocus();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on each resume. When parsing gives null, the fields keep whatever text they
        // already had.
        sender = Utils.getGson().fromJson(Utils.getData(requireActivity(), "sender"), Sender.class);
        if (sender != null) {
            id_mobile_number.setText(sender.getSenderMobileNo());
            id_first_name.setText(sender.getSenderName());
            id_total_limit.setText(sender.getSenderTotalLimit());
            id_used_limit.setText(sender.getSenderConsumedLimit());
            // The available-limit field is filled from getSenderMonthlyLimit.
            id_available_limit.setText(sender.getSenderMonthlyLimit());
        }
    }
}
