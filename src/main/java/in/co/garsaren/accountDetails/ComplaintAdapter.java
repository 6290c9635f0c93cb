/*
 * Plain ArrayAdapter using the platform's single-line row layout, so each row shows the
 * ComplaintItem's toString text.
 */
package in.co.garsaren.accountDetails;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of ComplaintActivity's list, one ticket each.
 */
public class ComplaintAdapter extends ArrayAdapter<ComplaintItem> {

    public ComplaintAdapter(Context context, ArrayList<ComplaintItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
