/*
 * The arrays give the bill screens their lists of operator names, and operator_value turns a
 * chosen name into its three-letter code by an exact, case-sensitive match. A listed name missing
 * from the map gives null from get, so any new operator needs an entry in both places.
 */
package in.co.garsaren.rechargeBill;

import java.util.HashMap;
import java.util.Map;

/**
 * Operators of the bill screens that have no operator list from the server: the names they show,
 * and the code sent for each name.
 */
class OperatorCode {
    public static String[] gas_operators = {"Adani Gas", "Gujarat Gas", "Indraprastha Gas", "Mahanagar Gas"};
    /**
     * Refers to the same array object as LandlinePayment; its names must match the landline rows
     * in the code table below.
     */
    public static String[] bill_landline_key = LandlinePayment.bill_landline_key;
    public static String[] waterkey = {"Bangalore Water Supply", "Delhi Jal Board", "Municipal Corporation of Gurugram", "Uttarakhand Jal Sansthan"};
    public static String[] insurance_operators = {"HDFC Life", "ICICI Prudential Life", "LIC of India", "SBI Life", "Tata AIA Life"};
    public static Map<String, String> operator_value = new HashMap<>();

    static {
        String[][] codes = {
                {"Adani Gas", "AGL"}, {"Gujarat Gas", "GGL"}, {"Indraprastha Gas", "IGL"}, {"Mahanagar Gas", "MGL"},
                {"BSNL Landline", "BGL"}, {"Airtel Landline", "ATL"}, {"MTNL Delhi Landline", "MDL"}, {"Tikona Broadband", "TIK"}, {"Reliance Landline", "RGL"},
                {"Bangalore Water Supply", "BWS"}, {"Delhi Jal Board", "DJB"}, {"Municipal Corporation of Gurugram", "MCG"}, {"Uttarakhand Jal Sansthan", "UJS"},
                {"HDFC Life", "HDL"}, {"ICICI Prudential Life", "IPL"}, {"LIC of India", "LIC"}, {"SBI Life", "SBL"}, {"Tata AIA Life", "TAL"}};
        // The map is filled at class load, so it is complete before any lookup.
        for (String[] code : codes) operator_value.put(code[0], code[1]);
    }
}
