/*
 * Holds one transaction-report row as fourteen nullable strings, with a getter and setter for each
 * field, and lets Android pass it between components as a Parcel. writeToParcel writes the fields
 * in a fixed order and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Nothing is validated or converted: amounts, dates and statuses stay exactly as they
 * were set.
 */
package misavia.com.aeps_lib;

import android.os.Parcel;
import android.os.Parcelable;

public class Aeps_Report_Model implements Parcelable{

    /**
     * Every field is a String that may be null; Parcel.writeString and readString carry null
     * through unchanged, so an unset field arrives as null on the other side.
     */
    private String response;
    private String Settlement_Status;
    private String Amount;
    private String Service;
    private String Date;
    private String Credit_date;
    private String Trans_status;
    private String Trans_No;
    private String Aadhaar;
    private String serno;
    private String Margin;
    private String provider_id;
    private String Snd_Trans_No;
    private String CustomerMobileNumber;


    public Aeps_Report_Model() {
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them; a Parcel has no field names,
     * so inserting or reordering a field on only one side shifts every later value into the wrong
     * field.
     */
    protected Aeps_Report_Model(Parcel in) {
        response = in.readString();
        Settlement_Status = in.readString();
        Amount = in.readString();
        Service = in.readString();
        Date = in.readString();
        Credit_date = in.readString();
        Trans_status = in.readString();
        Trans_No = in.readString();
        Aadhaar = in.readString();
        serno = in.readString();
        Margin = in.readString();
        provider_id = in.readString();
        Snd_Trans_No = in.readString();
        CustomerMobileNumber = in.readString();
    }

    /**
     * This accessor pair is named ProvideId but reads and writes provider_id; the setter's
     * parameter is called response, yet it never touches the response field.
     */
    public String getProvideId(){
        return provider_id;
    }

    public void setProvideId(String response){
        this.provider_id = response;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getSettlement_Status() {
        return Settlement_Status;
    }

    public void setSettlement_Status(String settlement_Status) {
        Settlement_Status = settlement_Status;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getService() {
        return Service;
    }

    public void setService(String service) {
        Service = service;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getCredit_date() {
        return Credit_date;
    }

    public void setCredit_date(String credit_date) {
        Credit_date = credit_date;
    }

    public String getTrans_status() {
        return Trans_status;
    }

    public void setTrans_status(String trans_status) {
        Trans_status = trans_status;
    }

    public String getTrans_No() {
        return Trans_No;
    }

    public void setTrans_No(String trans_No) {
        Trans_No = trans_No;
    }

    public String getAadhaar() {
        return Aadhaar;
    }

    public void setAadhaar(String aadhaar) {
        Aadhaar = aadhaar;
    }

    public String getSerno() {
        return serno;
    }

    public void setSerno(String serno) {
        this.serno = serno;
    }

    public String getMargin() {
        return Margin;
    }

    public void setMargin(String margin) {
        Margin = margin;
    }

    public String getSnd_Trans_No() {
        return Snd_Trans_No;
    }

    public void setSnd_Trans_No(String snd_Trans_No) {
        Snd_Trans_No = snd_Trans_No;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors, which holds here because only strings
        // are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order, from response through CustomerMobileNumber, is the wire layout that the
        // Parcel constructor mirrors line for line.
        dest.writeString(response);
        dest.writeString(Settlement_Status);
        dest.writeString(Amount);
        dest.writeString(Service);
        dest.writeString(Date);
        dest.writeString(Credit_date);
        dest.writeString(Trans_status);
        dest.writeString(Trans_No);
        dest.writeString(Aadhaar);
        dest.writeString(serno);
        dest.writeString(Margin);
        dest.writeString(provider_id);
        dest.writeString(Snd_Trans_No);
        dest.writeString(CustomerMobileNumber);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<Aeps_Report_Model> CREATOR = new Creator<Aeps_Report_Model>() {
        @Override
        public Aeps_Report_Model createFromParcel(Parcel in) {
            return new Aeps_Report_Model(in);
        }

        @Override
        public Aeps_Report_Model[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, for Android to
            // fill.
            return new Aeps_Report_Model[size];
        }
    };

    /**
     * Although declared after CREATOR, CustomerMobileNumber is still part of the parcel, written
     * and read last.
     */
    public String getCustomerMobileNumber() {
        return CustomerMobileNumber;
    }

    public void setCustomerMobileNumber(String customerMobileNumber) {
        CustomerMobileNumber = customerMobileNumber;
    }
}
