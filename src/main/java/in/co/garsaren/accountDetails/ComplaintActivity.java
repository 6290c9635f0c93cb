/*
 * Fetches the agent's complaint tickets and lists them. On create it reads the agent id, the
 * transaction key and a ticket-details URL from stored data and turns each "~" into "/". It joins
 * them into a request URL and, if a connection is available, fetches the JSON on a background
 * task. The result is shared through the data field: response code "0" fills the list with one
 * ComplaintItem per ticket, "1" toasts "No Data Available" and closes the screen, and "2" toasts
 * the server's message.
 */
package in.co.garsaren.accountDetails;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import in.co.garsaren.R;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends AppCompatActivity {
	
	 
	private String agent_id,ticketdetailsurl,url ;
	private String txn_key = "";
	private ArrayList<ComplaintItem> comList = new ArrayList<>();
	private ListView list;
	private JSONObject data =null;
	private ProgressDialog pd;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_activity); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Complaints");
		
		
		context=this;

		agent_id = Utils.getData(getApplicationContext(), "agent_id");
		txn_key = Utils.getData(getApplicationContext(), "txn_key");
		// replaceAll takes a regex, and "~" has no special meaning there, so every tilde becomes a
		// slash; "a~b" becomes "a/b".
		txn_key = txn_key.replaceAll("~", "/");
		ticketdetailsurl = Utils.getData(getApplicationContext(), "ticketdetails-url");
		ticketdetailsurl = ticketdetailsurl.replaceAll("~", "/");
		
		
		list = findViewById(R.id.complaint_list); 
		 
			// With no connection the screen closes at once and shows no message.
			if(NetworkConnection.checkConnection(getApplicationContext())){
				// The parameters are added with "&", so they extend a query string that is already
				// in the stored URL.
				url = ticketdetailsurl+"&agent_id=" + agent_id+"&txn_key="+ txn_key ; 
				L.m2("complaint_request-->",url);
				new GetComplaintAsync().execute();
			}else{ 
				finish(); 
			}
		 
	}
	private class GetComplaintAsync extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd = ProgressDialog.show(context, "",
					"Loading. Please wait...", true);
			pd.setProgress(1);
			pd.setCanceledOnTouchOutside(true);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// On a JSONException the field keeps its earlier value, which is null on the first
				// run, and that value is returned.
				data = new NetworkConnection().getResponse(url);
			} catch (JSONException e) {
				 
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			L.m2("complaint_success-->", String.valueOf(result));
			try {
				// The dialog is dismissed first, so it also closes when a null data or a missing
				// key makes the lines below throw into the catch-all.
				pd.dismiss();
				if (data.get("response-code").equals("0")) {
					JSONArray parentArray = (JSONArray) data.get("ticketDetails");
					// An empty ticket array sets no adapter, so the list stays blank and no
					// message is shown.
					if(parentArray.length()>0){
						 
						for (int i = 0; i < parentArray.length(); i++) {
							JSONObject obj;
						
							obj = (JSONObject) parentArray.get(i);
							// Appending "" turns each get() value, including JSON null, into text.
							ComplaintItem item = new ComplaintItem(
									obj.get("Ticket_id") + "",
									obj.get("Opened_Date") + "",
									obj.getString("Closed_Date"),
									obj.getString("Status"),
									obj.get("Solution_Message") + "",
									obj.get("Txn_id") + ""
									 );
							comList.add(item);
						}
						list.setAdapter(new ComplaintAdapter(ComplaintActivity.this, comList));
					}
				} else { 
					if (data.get("response-code").equals("1")) {
						L.toast(getApplicationContext(), "No Data Available");
						finish();
					} else {
						// Any response code other than "0", "1" or "2" is ignored without a
						// message.
						if (data.get("response-code").equals("2")) {
							L.toast(getApplicationContext(), "" + data.get("response-message"));
						} 
					}
				} 
			} catch (Exception e) {
				 
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // After the back action the call still falls through to the parent's
	            // onOptionsItemSelected.
	            super.onBackPressed();
	            break; 
	    }

	    return super.onOptionsItemSelected(item);
	}

}
