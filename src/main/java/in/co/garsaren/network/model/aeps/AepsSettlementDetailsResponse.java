/*
 * Holds the two lists of a settlement reply: banks fill the settlement bank spinner and
 * settlements fill the history list, each item shown through its toString.
 */
package in.co.garsaren.network.model.aeps;

import in.co.garsaren.network.model.MainResponse;

import java.util.List;

/**
 * The agent's settlement banks and the settlements asked for so far.
 */
public class AepsSettlementDetailsResponse extends MainResponse {
    private List<SettlementBank> banks;
    private List<Settlement> settlements;

    public List<SettlementBank> getBanks() {
        return banks;
    }

    public List<Settlement> getSettlements() {
        return settlements;
    }

    public static class SettlementBank {
        /**
         * The id sent back in AepsSettlementRequestRequest when this bank is picked in the
         * spinner.
         */
        private String SettlementBankId;
        private String bank_name;
        private String account;
        private String beneficiary_name;
        private String ifsc;

        public String getSettlementBankId() {
            return SettlementBankId;
        }

        /**
         * What the bank list shows of this bank.
         */
        @Override
        public String toString() {
            // Three lines: the bank name, then account and IFSC, then the beneficiary name; a
            // missing field prints as null.
            return bank_name + "\n" + account + "  " + ifsc + "\n" + beneficiary_name;
        }
    }

    public static class Settlement {
        private String SettlementId;
        private String amount;
        private String bank_name;
        private String account;
        private String status;
        private String date;

        @Override
        public String toString() {
            // For example, id S1, amount 500 and status Pending give "S1  Rs. 500  Pending",
            // followed by lines with bank name and account, then the date.
            return SettlementId + "  Rs. " + amount + "  " + status + "\n" + bank_name + " " + account + "\n" + date;
        }
    }
}
