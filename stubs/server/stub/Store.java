// Part of the server stand-in (see StubServer): the in-memory state and the methods the app calls.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    static class NotFound extends RuntimeException {
    }

    public static class Agent {
        public String agentId, mobile, password, name, email, initial, distId, txnKey = "";
        public double balance;
        public final List<Map<String, String>> banks = new ArrayList<>();
        public final List<Map<String, String>> settlements = new ArrayList<>();
        public final List<Map<String, String>> transactions = new ArrayList<>();
        public final List<Map<String, String>> fundRequests = new ArrayList<>();
        public final List<Map<String, String>> tickets = new ArrayList<>();
        /** The AEPS keys last issued to the agent: headerKey, bodyKey, merchantKey, merchantId. */
        public final Map<String, String> aepsKeys = new LinkedHashMap<>();
        public final List<Map<String, String>> aepsTransactions = new ArrayList<>();
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final SecureRandom RANDOM = new SecureRandom();
    public final Map<String, Agent> agents = new LinkedHashMap<>();
    /** Text messages the server has sent, newest last: "<mobile>: <text>". */
    public final List<String> messages = new ArrayList<>();
    public final JsonObject seed;
    String httpBase, httpsBase;
    private int nextId = 1;
    /** Electricity bills by operator code and consumer id, and the bills fetched, by order id. */
    public final Map<String, Map<String, Object>> bills = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** Money transfer senders by mobile number; a sender and a beneficiary are active once verified. */
    public final Map<String, Map<String, Object>> senders = new LinkedHashMap<>();
    /** The one-time code last sent to each sender's mobile, by mobile number. */
    public final Map<String, String> otps = new LinkedHashMap<>();
    final List<Map<String, Object>> transfers = new ArrayList<>();
    /** Customers' bank accounts by Aadhaar number. */
    public final JsonObject aadhaarAccounts;
    /** Card payments the app logged, by service request id. */
    public final Map<String, Map<String, Object>> cardPayments = new LinkedHashMap<>();

    Store(String root) throws IOException {
        seed = StubServer.GSON.fromJson(Files.readString(Paths.get(root + "seed.json")), JsonObject.class);
        for (JsonElement element : seed.getAsJsonArray("agents")) {
            JsonObject a = element.getAsJsonObject();
            Agent agent = new Agent();
            agent.agentId = a.get("agent_id").getAsString();
            agent.mobile = a.get("mobile").getAsString();
            agent.password = a.get("password").getAsString();
            agent.name = a.get("name").getAsString();
            agent.email = a.get("email").getAsString();
            agent.initial = a.get("initial").getAsString();
            agent.distId = a.get("dist_id").getAsString();
            agent.balance = a.get("balance").getAsDouble();
            agents.put(agent.agentId, agent);
        }
        aadhaarAccounts = seed.getAsJsonObject("aadhaarAccounts").deepCopy();
        for (JsonElement element : seed.getAsJsonArray("electricityBills")) {
            JsonObject b = element.getAsJsonObject();
            Map<String, Object> bill = new LinkedHashMap<>();
            bill.put("name", b.get("name").getAsString());
            bill.put("amount", b.get("amount").getAsDouble());
            bill.put("due", b.get("due").getAsString());
            bills.put(b.get("operator").getAsString() + "/" + b.get("consumer").getAsString(), bill);
        }
        for (JsonElement element : seed.getAsJsonArray("senders")) {
            JsonObject o = element.getAsJsonObject();
            Map<String, Object> sender = newSender(o.get("mobile").getAsString(), o.get("name").getAsString(), o.get("gender").getAsString());
            sender.put("active", true);
            for (JsonElement b : o.getAsJsonArray("beneficiaries")) {
                JsonObject bene = b.getAsJsonObject();
                addBeneficiary(sender, bene.get("name").getAsString(), bene.get("account").getAsString(), bene.get("ifsc").getAsString(),
                        bene.get("type").getAsString(), bene.get("mobile").getAsString(), bene.get("email").getAsString()).put("active", true);
            }
        }
        for (JsonElement element : seed.getAsJsonArray("transactions")) {
            JsonObject t = element.getAsJsonObject();
            Map<String, String> txn = record(agents.get(t.get("agent").getAsString()), t.get("service").getAsString(), t.get("operator").getAsString(),
                    t.get("number").getAsString(), t.get("amount").getAsDouble(), 0, false);
            txn.put("TxnDateTime", t.get("time").getAsString());
        }
    }

    /**
     * Books a debit (or a credit) of amount plus charge on the agent's wallet and records it in the
     * agent's statement and account history; the caller checks the balance first.
     */
    public synchronized Map<String, String> record(Agent agent, String service, String operator, String number, double amount, double charge, boolean credit) {
        double total = amount + charge;
        agent.balance += credit ? total : -total;
        Map<String, String> txn = new LinkedHashMap<>();
        txn.put("TxnId", newId("TX"));
        txn.put("Service", service);
        txn.put("Operator", operator);
        txn.put("RechargeNo", number);
        txn.put("Status", "Success");
        txn.put("Amount", money(amount));
        txn.put("DeductAmt", money(credit ? 0 : total));
        txn.put("BalanceAmt", money(agent.balance));
        txn.put("TxnDateTime", LocalDateTime.now().format(TIME));
        txn.put("Margin", money(0));
        txn.put("SerCharge", money(charge));
        txn.put("NetAmount", money(amount));
        txn.put("TxnType", credit ? "Credit" : "Debit");
        txn.put("FinalAmount", money(total));
        agent.transactions.add(0, txn);
        return txn;
    }

    /** The amount in the text, or -1 when it is no positive number. */
    static double amount(String text) {
        try {
            double amount = Double.parseDouble(text);
            return amount > 0 ? amount : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Map<String, Object> answer(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response-code", code);
        reply.put("response-message", message);
        return reply;
    }

    synchronized String newId(String prefix) {
        return prefix + (100000 + nextId++);
    }

    static String randomDigits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    public Agent byMobile(String mobile) {
        for (Agent agent : agents.values()) if (agent.mobile.equals(mobile)) return agent;
        return null;
    }

    /** The agent whose id and current key these are; null when either does not match. */
    Agent signedIn(String agentId, String txnKey) {
        Agent agent = agents.get(agentId);
        return agent != null && !agent.txnKey.isEmpty() && agent.txnKey.equals(txnKey) ? agent : null;
    }

    static Map<String, Object> reply(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response_code", code);
        reply.put("response_message", message);
        return reply;
    }

    static Map<String, Object> result(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("responseCode", code);
        reply.put("responseMessage", message);
        return reply;
    }

    static String money(double amount) {
        return String.format("%.2f", amount);
    }

    /** An address for the sign-in reply, with "~" for "/" as the app stores them. */
    private String address(String method) {
        return (httpsBase + method + "?").replace("/", "~");
    }

    synchronized Object answer(StubServer.Request r) throws IOException {
        String[] path = r.path.split("/");
        switch (path[0]) {
            case "LoginRequest": return login(r);
            case "ForgetPass": return forgetPass(r);
            case "ChangePass": return changePass(r);
            case "WalletBalance": return walletBalance(r);
            case "TranHistory":
            case "SearchTran":
                return transactions(r, path[0].equals("SearchTran"));
            case "AccountHistory": return accountHistory(r);
            case "FundRequest": return fundRequest(r);
            case "OperatorList": return operatorList();
            case "Recharge":
            case "BillPayment":
                return recharge(r);
            case "billpay": return billPay(r);
            case "electricity": return electricity(path[1], r);
            case "api":
                if (r.path.equals("api/EzyTap/TransactionLog")) return cardLog(r);
                if (path[1].equals("DMR")) return dmr(path, r);
                break;
            case "FundRequestList": return fundRequestList(r);
            case "balancerequest": return balanceRequest(r);
            case "ticket": return ticket(r);
            case "ticketdetails": return ticketDetails(r);
            case "w2w": return walletTransfer(r);
            case "utility":
                if (r.path.equals("utility/GetVersion")) return version();
                if (r.path.equals("utility/GetVenusAccessKey")) return aepsKeys(r);
                break;
            case "aeps":
                return aeps(path[1], r);
            case "app":
                return appPackage();
            case "walletapp":
                return walletApp(path, r);
            default:
        }
        throw new NotFound();
    }

    private Object login(StubServer.Request r) {
        Agent agent = byMobile(r.get("mobileNo"));
        if (agent == null) agent = agents.get(r.get("mobileNo"));
        if (agent == null || !agent.password.equals(r.get("password"))) {
            return reply("1", "Invalid User Id or Password");
        }
        agent.txnKey = randomDigits(6) + "AB" + randomDigits(8);
        Map<String, Object> reply = reply("0", "Login Successful");
        reply.put("txn_key", agent.txnKey);
        reply.put("agent_initial", agent.initial);
        reply.put("agent_dist_id", agent.distId);
        reply.put("agent_id", agent.agentId);
        reply.put("agentName", agent.name);
        reply.put("emailId", agent.email);
        reply.put("mobile_number", agent.mobile);
        reply.put("balance", money(agent.balance));
        reply.put("app_text", "Welcome " + agent.name);
        reply.put("DMRUrl", httpBase + "api/DMR/");
        reply.put("walletStatus", "Active");
        reply.put("DMR", "Active");
        reply.put("Status", "Active");
        reply.put("supportNo", seed.get("supportNo").getAsString());
        reply.put("VenusAEPSID", "AEPS" + agent.agentId);
        reply.put("billpay-url", address("billpay"));
        reply.put("ticket-url", address("ticket"));
        reply.put("ticketdetails-url", address("ticketdetails"));
        reply.put("Balancereq-url", address("balancerequest"));
        reply.put("w2w-url", address("w2w"));
        return reply;
    }

    /** Sets a new password and sends it to the agent's mobile. */
    private Object forgetPass(StubServer.Request r) {
        Agent agent = byMobile(r.get("mobileNo"));
        if (agent == null) return reply("1", "Mobile Number is not registered");
        agent.password = randomDigits(8);
        messages.add(agent.mobile + ": Your new password is " + agent.password);
        return reply("0", "New password has been sent to your registered mobile number");
    }

    private Object changePass(StubServer.Request r) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        if (agent == null) return reply("1", "Txn Key Do not Match");
        if (!agent.password.equals(r.get("oldpass"))) return reply("1", "Old Password is wrong");
        agent.password = r.get("newpass");
        return reply("0", "Password changed successfully");
    }

    private Object walletBalance(StubServer.Request r) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        if (agent == null) return reply("1", "Txn Key Do not Match");
        Map<String, Object> reply = reply("0", "Success");
        reply.put("updBal", money(agent.balance));
        return reply;
    }

    private Object version() {
        JsonObject version = seed.getAsJsonObject("appVersion");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("version_code", version.get("code").getAsString());
        reply.put("version_name", version.get("name").getAsString());
        reply.put("version_file", httpBase + "app/garsaren.apk");
        return reply;
    }

    /** The newest build of the app: the package file named by the "stub.apk" property. */
    private Object appPackage() throws IOException {
        Path apk = Paths.get(System.getProperty("stub.apk", "target/resources.ap_"));
        if (!Files.exists(apk)) throw new NotFound();
        return Files.readAllBytes(apk);
    }

    private Object walletApp(String[] path, StubServer.Request r) {
        switch (path[1]) {
            case "GetBankList": {
                Map<String, Object> reply = result(0, "Success");
                reply.put("data", seed.getAsJsonArray("settlementBanks"));
                return reply;
            }
            case "AddSettlementBank": {
                Agent agent = signedIn(r.get("AgentId"), r.get("TxnKey"));
                if (agent == null) return result(401, "Txn Key Do not Match");
                if (r.get("account").isEmpty() || r.get("ifsc").isEmpty()) return result(1, "Account number and IFSC are required");
                Map<String, String> bank = new LinkedHashMap<>();
                bank.put("SettlementBankId", newId("SB"));
                for (String key : new String[]{"bank_name", "account", "beneficiary_name", "ifsc"}) bank.put(key, r.get(key));
                agent.banks.add(bank);
                return result(0, "Bank added successfully");
            }
            case "deleteSettlementBank":
                for (Agent agent : agents.values()) {
                    if (agent.banks.removeIf(bank -> bank.get("SettlementBankId").equals(path[2]))) {
                        return result(0, "Bank deleted successfully");
                    }
                }
                return result(1, "No such bank");
            case "settlementrequest": {
                Agent agent = signedIn(r.get("AgentId"), r.get("TxnKey"));
                if (agent == null) return result(401, "Txn Key Do not Match");
                Map<String, String> bank = null;
                for (Map<String, String> b : agent.banks) if (b.get("SettlementBankId").equals(r.get("SettlementBankId"))) bank = b;
                double amount = amount(r.get("amount"));
                if (bank == null) return result(1, "No such settlement bank");
                if (amount < 0) return result(1, "Enter a valid amount");
                if (amount > agent.balance) return result(1, "Insufficient balance");
                Map<String, String> txn = record(agent, "AEPS Settlement", bank.get("bank_name"), bank.get("account"), amount, 0, false);
                Map<String, String> settlement = new LinkedHashMap<>();
                settlement.put("SettlementId", txn.get("TxnId"));
                settlement.put("amount", money(amount));
                settlement.put("bank_name", bank.get("bank_name"));
                settlement.put("account", bank.get("account"));
                settlement.put("status", "Pending");
                settlement.put("date", txn.get("TxnDateTime"));
                agent.settlements.add(0, settlement);
                return result(0, "Settlement request sent");
            }
            case "settlement-details": {
                Agent agent = agents.get(path[2]);
                if (agent == null) return result(1, "No such agent");
                Map<String, Object> reply = result(0, "Success");
                reply.put("banks", agent.banks);
                reply.put("settlements", agent.settlements);
                return reply;
            }
            default:
        }
        throw new NotFound();
    }

    private Object transactions(StubServer.Request r, boolean search) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        if (agent == null) return reply("1", "Txn Key Do not Match");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> txn : agent.transactions) {
            if (!search || txn.get("RechargeNo").equals(r.get("connection_no"))) list.add(txn);
        }
        Map<String, Object> reply = reply("0", "Success");
        reply.put("TransactionList", list);
        return reply;
    }

    private Object accountHistory(StubServer.Request r) {
        Agent agent = agents.get(r.get("agent_id"));
        if (agent == null) return reply("1", "No such agent");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> txn : agent.transactions) {
            if (txn.get("TxnDateTime").startsWith(r.get("AccountDate"))) list.add(txn);
        }
        Map<String, Object> reply = reply("0", "Success");
        reply.put("AccountList", list);
        return reply;
    }

    private Map<String, String> fund(Agent agent, String mode, String amount, String bank, String date, String remark) {
        Map<String, String> fund = new LinkedHashMap<>();
        fund.put("TransactionId", newId("FR"));
        fund.put("ModeofPayment", mode);
        fund.put("Amount", money(Double.parseDouble(amount)));
        fund.put("BankName", bank);
        for (String key : new String[]{"AccountNo", "BranchName", "BranchCity", "ChequeDDDate", "ChequeDDNo"}) fund.put(key, "");
        fund.put("DepositDate", date);
        fund.put("Remark", remark);
        for (String key : new String[]{"ApprovedBy", "ApprovedDate", "BankTxnId", "DeclineReason"}) fund.put(key, "");
        fund.put("Status", "Pending");
        agent.fundRequests.add(0, fund);
        return fund;
    }

    private Object fundRequest(StubServer.Request r) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        if (agent == null) return reply("1", "Txn Key Do not Match");
        if (amount(r.get("Amount")) < 0) return reply("1", "Enter a valid amount");
        Map<String, String> fund = fund(agent, r.get("PaymentMode"), r.get("Amount"), r.get("BankName"), r.get("PaymentDate"), r.get("Remark"));
        fund.put("AccountNo", r.get("AgentAccountNo"));
        fund.put("BranchName", r.get("BranchName"));
        fund.put("ChequeDDDate", r.get("ChequeDDDate"));
        fund.put("ChequeDDNo", r.get("ChequeDDNo"));
        fund.put("BankTxnId", r.get("BankTxnId"));
        fund.put("DepositerName", r.get("DepositerName"));
        fund.put("ChequeDDIssueBank", r.get("ChequeDDIssueBank"));
        fund.put("ChequeDDIssueBankBranch", r.get("ChequeDDIssueBankBranch"));
        Map<String, Object> reply = reply("0", "Fund request sent successfully");
        reply.put("TransactionId", fund.get("TransactionId"));
        return reply;
    }

    private Object fundRequestList(StubServer.Request r) {
        Agent agent = agents.get(r.get("agent_id"));
        if (agent == null) return reply("1", "No such agent");
        Map<String, Object> reply = reply("0", "Success");
        reply.put("FundReportList", agent.fundRequests);
        return reply;
    }

    /** The balance request of BalanceRequest. */
    private Object balanceRequest(StubServer.Request r) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        Map<String, Object> failed = answer("1", "Request failed");
        if (agent == null) {
            failed.put("error", "Txn Key Do not Match");
            return failed;
        }
        if (amount(r.get("amount")) < 100) {
            failed.put("error", "Amount must be at least 100");
            return failed;
        }
        Map<String, String> fund = fund(agent, r.get("mode"), r.get("amount"), r.get("bankName"),
                r.get("depositDate"), r.get("remark"));
        fund.put("BankTxnId", r.get("refId"));
        return answer("0", "Balance request sent. Request Id : " + fund.get("TransactionId"));
    }

    /** A ticket on a transaction. */
    private Object ticket(StubServer.Request r) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        if (agent == null) return answer("1", "Txn Key Do not Match");
        Map<String, String> ticket = new LinkedHashMap<>();
        ticket.put("Ticket_id", newId("TK"));
        ticket.put("Opened_Date", LocalDateTime.now().format(TIME));
        ticket.put("Closed_Date", "");
        ticket.put("Status", "Open");
        ticket.put("Solution_Message", "");
        ticket.put("Txn_id", r.get("transactionId"));
        ticket.put("Message", r.get("ticketmessage").replace('_', ' '));
        agent.tickets.add(0, ticket);
        return answer("0", "Ticket raised. Ticket Id : " + ticket.get("Ticket_id"));
    }

    /** The agent's tickets. */
    private Object ticketDetails(StubServer.Request r) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        if (agent == null) return answer("2", "Txn Key Do not Match");
        if (agent.tickets.isEmpty()) return answer("1", "No Data Available");
        Map<String, Object> reply = answer("0", "Success");
        reply.put("ticketDetails", agent.tickets);
        return reply;
    }

    private Object walletTransfer(StubServer.Request r) {
        Agent from = signedIn(r.get("agentId"), r.get("txn_key"));
        Agent to = agents.get(r.get("toAgentId"));
        double amount = amount(r.get("amount"));
        if (from == null) return answer("1", "Txn Key Do not Match");
        if (to == null || to == from) return answer("1", "Agent Id not found");
        if (amount < 0) return answer("1", "Enter a valid amount");
        if (amount > from.balance) return answer("1", "Insufficient balance");
        Map<String, String> txn = record(from, "Wallet Transfer", "W2W", to.agentId, amount, 0, false);
        record(to, "Wallet Transfer", "W2W", from.agentId, amount, 0, true);
        Map<String, Object> reply = answer("0", "Transfer successful. Txn Id : " + txn.get("TxnId"));
        reply.put("balance", money(from.balance));
        return reply;
    }

    private Object operatorList() {
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("operators")) {
            JsonArray o = element.getAsJsonArray();
            list.add(Map.of("OperatorType", o.get(0).getAsString(), "OperatorCode", o.get(1).getAsString(), "OperatorName", o.get(2).getAsString()));
        }
        Map<String, Object> reply = reply("0", "Success");
        reply.put("OperatorList", list);
        return reply;
    }

    private String operatorName(String type, String code) {
        for (JsonElement element : seed.getAsJsonArray("operators")) {
            JsonArray o = element.getAsJsonArray();
            if (o.get(0).getAsString().equals(type) && o.get(1).getAsString().equals(code)) return o.get(2).getAsString();
        }
        return null;
    }

    /**
     * The card payment logged under this id, if it went through for this amount; it can pay one
     * bill only.
     */
    private boolean takeCardPayment(String id, double amount) {
        Map<String, Object> card = cardPayments.get(id);
        if (card == null || !"success".equals(card.get("status")) || (double) card.get("amount") != amount || card.containsKey("used")) return false;
        card.put("used", true);
        return true;
    }

    /** Books a bill paid by card: in the statement, but not taken from the wallet. */
    private Map<String, String> recordCard(Agent agent, String service, String operator, String number, double amount) {
        Map<String, String> txn = record(agent, service + " (Card)", operator, number, amount, 0, false);
        agent.balance += amount;
        txn.put("DeductAmt", money(0));
        txn.put("BalanceAmt", money(agent.balance));
        return txn;
    }

    /** Recharge (prepaid, DTH, data card) and BillPayment (postpaid, by wallet or by card). */
    private Object recharge(StubServer.Request r) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        String operator = operatorName(r.get("service"), r.get("OperatorCode"));
        double amount = amount(r.get("amount"));
        if (agent == null) return reply("2", "Txn Key Do not Match");
        if (operator == null) return reply("2", "Unknown operator");
        if (amount < 0 || r.get("mobile_no").isEmpty()) return reply("2", "Enter a valid number and amount");
        String service = Map.of("MOBILE", "Mobile Recharge", "DTH", "DTH Recharge", "Data Card", "Data Card Recharge", "Bill Payment", "Postpaid Bill").get(r.get("service"));
        String card = r.get("obronexServiceRequestId");
        if (!card.isEmpty()) {
            if (!takeCardPayment(card, amount)) return reply("2", "No card payment for this bill");
            recordCard(agent, service, operator, r.get("mobile_no"), amount);
            return reply("0", "Success");
        }
        if (amount > agent.balance) return reply("2", "Insufficient balance");
        record(agent, service, operator, r.get("mobile_no"), amount, 0, false);
        return reply("0", "Success");
    }

    /** The bill payments of the stored billpay-url address. */
    private Object billPay(StubServer.Request r) {
        Agent agent = signedIn(r.get("agent_id"), r.get("txn_key"));
        double amount = amount(r.get("AMT"));
        if (agent == null) return answer("2", "Txn Key Do not Match");
        if (amount < 0 || r.get("CN").isEmpty() || r.get("OP").isEmpty()) return answer("2", "Enter a valid operator, number and amount");
        if (amount > agent.balance) return answer("2", "Insufficient balance");
        String service = Map.of("Gas", "Gas Bill", "MobileBill", "Landline Bill", "Billpay", "Water Bill", "Insurance", "Insurance Premium").getOrDefault(r.get("ST"), r.get("ST"));
        record(agent, service, r.get("OP"), r.get("CN"), amount, 0, false).put("Customer", r.get("AD1"));
        Map<String, Object> reply = answer("0", "Success");
        reply.put("balance", money(agent.balance));
        return reply;
    }

    private Object electricity(String method, StubServer.Request r) {
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (method) {
            case "GetOperator": {
                List<Map<String, String>> list = new ArrayList<>();
                for (JsonElement element : seed.getAsJsonArray("electricityOperators")) {
                    JsonArray o = element.getAsJsonArray();
                    list.add(Map.of("OperatorType", "Electricity", "OperatorCode", o.get(0).getAsString(), "OperatorName", o.get(1).getAsString()));
                }
                return list;
            }
            case "FetchBill": {
                Map<String, Object> bill = bills.get(r.get("OperatorCode") + "/" + r.get("ConsumerId"));
                if (bill == null || (double) bill.get("amount") == 0) {
                    reply.put("ResponseStatus", "Failed");
                    reply.put("Description", bill == null ? "No bill found for this consumer" : "No dues for this consumer");
                    return reply;
                }
                String orderId = newId("OD");
                orders.put(orderId, bill);
                bill.put("order", orderId);
                reply.put("ResponseStatus", "Success");
                reply.put("Description", "Bill fetched");
                reply.put("ConsumerID", r.get("ConsumerId"));
                reply.put("ConsumerName", bill.get("name"));
                reply.put("DueAmount", money((double) bill.get("amount")));
                reply.put("DueDate", bill.get("due"));
                reply.put("OrderId", orderId);
                return reply;
            }
            case "BillPayment": {
                Agent agent = agents.get(r.get("LoginId"));
                Map<String, Object> bill = orders.get(r.get("OrderId"));
                double amount = amount(r.get("Amount"));
                reply.put("ResponseStatus", "Failed");
                if (agent == null || bill == null || !r.get("OrderId").equals(bill.get("order"))) {
                    reply.put("Description", "Fetch the bill first");
                } else if (amount != (double) bill.get("amount")) {
                    reply.put("Description", "The amount is not the amount due");
                } else {
                    String card = r.get("obronexServiceRequestId");
                    Map<String, String> txn = null;
                    if (card != null && !card.isEmpty()) {
                        if (takeCardPayment(card, amount)) txn = recordCard(agent, "Electricity Bill", r.get("OperatorCode"), r.get("ConsumerId"), amount);
                        else reply.put("Description", "No card payment for this bill");
                    } else if (amount > agent.balance) {
                        reply.put("Description", "Insufficient balance");
                    } else {
                        txn = record(agent, "Electricity Bill", r.get("OperatorCode"), r.get("ConsumerId"), amount, 0, false);
                    }
                    if (txn != null) {
                        bill.put("amount", 0.0);
                        bill.remove("order");
                        reply.put("ResponseStatus", "Success");
                        reply.put("Description", "Success");
                        reply.put("OperatorTxnId", txn.get("TxnId"));
                    }
                }
                return reply;
            }
            default:
        }
        throw new NotFound();
    }

    /** The app's log of a card payment: its status and amount, kept for the bill it pays. */
    private Object cardLog(StubServer.Request r) {
        Map<String, Object> card = new LinkedHashMap<>();
        JsonObject response = StubServer.GSON.fromJson(r.get("obronexResponse"), JsonObject.class);
        boolean paid = "success".equalsIgnoreCase(r.get("obronexStatus")) && response != null && response.has("result")
                && response.getAsJsonObject("result").has("txn");
        card.put("status", paid ? "success" : "failure");
        card.put("amount", paid ? response.getAsJsonObject("result").getAsJsonObject("txn").get("amount").getAsDouble() : 0.0);
        card.put("service", r.get("obronexForService"));
        card.put("agent", r.get("Loginid"));
        cardPayments.put(r.get("obronexServiceRequestId"), card);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Loginid", r.get("Loginid"));
        reply.put("status", card.get("status"));
        return reply;
    }

    private Map<String, Object> newSender(String mobile, String name, String gender) {
        Map<String, Object> sender = new LinkedHashMap<>();
        sender.put("senderId", newId("SN"));
        sender.put("senderMobileNo", mobile);
        sender.put("senderName", name);
        sender.put("gender", gender);
        sender.put("limit", 25000.0);
        sender.put("consumed", 0.0);
        sender.put("active", false);
        sender.put("beneficiaries", new ArrayList<Map<String, Object>>());
        senders.put(mobile, sender);
        return sender;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> beneficiaries(Map<String, Object> sender) {
        return (List<Map<String, Object>>) sender.get("beneficiaries");
    }

    private Map<String, Object> addBeneficiary(Map<String, Object> sender, String name, String account, String ifsc, String type, String mobile, String email) {
        Map<String, Object> bene = new LinkedHashMap<>();
        bene.put("beneficiaryId", newId("BN"));
        bene.put("name", name);
        bene.put("accountNumber", account);
        bene.put("ifsc", ifsc);
        bene.put("accountType", type);
        bene.put("mobileNo", mobile);
        bene.put("emailId", email);
        bene.put("active", false);
        beneficiaries(sender).add(bene);
        return bene;
    }

    /** Sends a new one-time code to the sender's mobile. */
    private String sendOtp(String mobile) {
        String otp = randomDigits(6);
        otps.put(mobile, otp);
        messages.add(mobile + ": Your OTP is " + otp);
        return "OTP sent to " + mobile;
    }

    /** The sender as the app reads it: its limits and its active beneficiaries. */
    private Map<String, Object> senderJson(Map<String, Object> sender) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("senderActivationRequired", false);
        json.put("senderName", sender.get("senderName"));
        json.put("senderId", sender.get("senderId"));
        json.put("senderMobileNo", sender.get("senderMobileNo"));
        double limit = (double) sender.get("limit"), consumed = (double) sender.get("consumed");
        json.put("senderTotalLimit", money(limit));
        json.put("senderConsumedLimit", money(consumed));
        json.put("senderMonthlyLimit", money(limit - consumed));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> bene : beneficiaries(sender)) {
            if (Boolean.TRUE.equals(bene.get("active"))) {
                Map<String, Object> copy = new LinkedHashMap<>(bene);
                copy.remove("active");
                list.add(copy);
            }
        }
        json.put("senderBeneficiary", list);
        return json;
    }

    private Map<String, Object> find(Map<String, Object> sender, String beneficiaryId) {
        for (Map<String, Object> bene : beneficiaries(sender)) if (bene.get("beneficiaryId").equals(beneficiaryId)) return bene;
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private Object dmr(String[] path, StubServer.Request r) {
        Map<String, Object> sender = senders.get(r.get("senderMobileNo"));
        Map<String, Object> reply;
        switch (path[2]) {
            case "GetSender": {
                Map<String, Object> found = senders.get(path[3]);
                if (found == null || !Boolean.TRUE.equals(found.get("active"))) return result(201, "Sender is not registered. Register the sender?");
                reply = result(0, "Success");
                reply.put("data", senderJson(found));
                return reply;
            }
            case "SenderRegistration": {
                if (sender != null && Boolean.TRUE.equals(sender.get("active"))) return result(1, "Sender already registered");
                JsonObject b = r.body.getAsJsonObject("senderBeneficiary");
                if (r.get("senderName").isEmpty() || text(b, "accountNumber").isEmpty()) return result(1, "Sender name and beneficiary account are required");
                sender = newSender(r.get("senderMobileNo"), r.get("senderName"), r.get("senderGender"));
                Map<String, Object> bene = addBeneficiary(sender, text(b, "name"), text(b, "accountNumber"), text(b, "ifsc"), text(b, "accountType"), text(b, "mobileNo"), text(b, "emailId"));
                reply = result(0, "Sender registered. " + sendOtp(r.get("senderMobileNo")));
                reply.put("data", Map.of("senderId", sender.get("senderId"), "senderMobileNo", r.get("senderMobileNo"), "beneficiaryId", bene.get("beneficiaryId"), "msg", "Verify the OTP to activate the sender"));
                return reply;
            }
            case "AddBeneficiary": {
                if (sender == null) return result(1, "No such sender");
                JsonObject b = r.body.getAsJsonObject("senderBeneficiary");
                Map<String, Object> bene = addBeneficiary(sender, text(b, "name"), text(b, "accountNumber"), text(b, "ifsc"), text(b, "accountType"), text(b, "mobileNo"), text(b, "emailId"));
                reply = result(0, "Beneficiary added. " + sendOtp(r.get("senderMobileNo")));
                reply.put("data", Map.of("beneficiaryId", bene.get("beneficiaryId"), "msg", "Beneficiary added"));
                return reply;
            }
            case "GenerateOTP": {
                if (sender == null || find(sender, r.get("beneficiaryId")) == null) return result(1, "No such sender or beneficiary");
                reply = result(0, sendOtp(r.get("senderMobileNo")));
                reply.put("data", Map.of("msg", reply.get("responseMessage")));
                return reply;
            }
            case "VerifyOTP": {
                Map<String, Object> bene = sender == null ? null : find(sender, r.get("beneficiaryId"));
                if (bene == null) return result(1, "No such sender or beneficiary");
                if (!r.get("otp").equals(otps.get(r.get("senderMobileNo")))) return result(1, "Invalid OTP");
                otps.remove(r.get("senderMobileNo"));
                String msg;
                if (r.get("requestFor").equals("benDelete")) {
                    beneficiaries(sender).remove(bene);
                    msg = "Beneficiary deleted successfully";
                } else {
                    bene.put("active", true);
                    sender.put("active", true);
                    msg = "Successfully verified";
                }
                reply = result(0, msg);
                reply.put("data", Map.of("msg", msg));
                return reply;
            }
            case "AccountVerification": {
                JsonObject accounts = seed.getAsJsonObject("bankAccounts");
                String account = r.get("AccountNo");
                if (!accounts.has(account)) return result(1, "Account not found at the bank");
                Agent agent = agents.get(r.get("merchantUserId"));
                if (agent != null) record(agent, "Account Verification", "IMPS", account, 3, 0, false);
                reply = result(0, "Account verified");
                reply.put("data", Map.of("verifyBeneficiaryData", Map.of("name", accounts.get(account).getAsString(), "remarks", "Account holder name from the bank")));
                return reply;
            }
            case "MoneyTransfer":
                return moneyTransfer(r);
            case "GetDMTTxn":
            case "CheckStatus": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> t : transfers) {
                    if (t.get(path[2].equals("GetDMTTxn") ? "senderMobileNo" : "TransactionNo").equals(path[3])) list.add(0, t);
                }
                reply = result(0, "Success");
                reply.put("DMTTxn", list);
                return reply;
            }
            default:
        }
        throw new NotFound();
    }

    /**
     * Pays an active beneficiary from the agent's wallet, within the sender's monthly limit. A
     * transfer to an account that the bank does not hold is debited and recorded as failed.
     */
    private Object moneyTransfer(StubServer.Request r) {
        JsonObject data = r.body.getAsJsonObject("data");
        Agent agent = agents.get(r.get("LoginID"));
        Map<String, Object> sender = senders.get(text(data, "senderMobileNo"));
        Map<String, Object> bene = sender == null ? null : find(sender, text(data, "beneficiaryId"));
        double amount = amount(text(data, "amount"));
        if (agent == null || bene == null || !Boolean.TRUE.equals(bene.get("active"))) return result(1, "No such agent, sender or beneficiary");
        if (amount < 0) return result(1, "Enter a valid amount");
        double charge = Math.max(10, Math.round(amount) / 100.0);
        if ((double) sender.get("consumed") + amount > (double) sender.get("limit")) return result(1, "Amount is above the sender's monthly limit");
        if (amount + charge > agent.balance) return result(1, "Insufficient balance");
        Map<String, String> txn = record(agent, "Money Transfer", text(data, "transferType"), (String) bene.get("accountNumber"), amount, charge, false);
        boolean held = seed.getAsJsonObject("bankAccounts").has((String) bene.get("accountNumber"));
        txn.put("Status", held ? "Success" : "Failed");
        sender.put("consumed", (double) sender.get("consumed") + amount);
        Map<String, Object> transfer = new LinkedHashMap<>();
        transfer.put("TransactionNo", txn.get("TxnId"));
        transfer.put("BankRefID", randomDigits(12));
        transfer.put("RequestAmount", amount);
        transfer.put("DeductedAmount", amount + charge);
        transfer.put("Status", txn.get("Status"));
        transfer.put("Transaction_Mode", text(data, "transferType"));
        transfer.put("Benificiary_Name", bene.get("name"));
        transfer.put("BeneAccount", bene.get("accountNumber"));
        transfer.put("OrderId", text(data, "referenceNumber"));
        transfer.put("CreatedOn", txn.get("TxnDateTime"));
        transfer.put("senderMobileNo", sender.get("senderMobileNo"));
        transfers.add(transfer);
        Map<String, Object> reply = result(0, held ? "Transfer successful" : "Transfer failed: the bank holds no account " + bene.get("accountNumber"));
        reply.put("data", transfer);
        return reply;
    }

    /** The agent's AEPS keys, issued afresh, with the settings of the AEPS module. */
    private Object aepsKeys(StubServer.Request r) {
        Agent agent = signedIn(r.get("AgentId"), r.get("TxnKey"));
        if (agent == null) return result(401, "Txn Key Do not Match");
        agent.aepsKeys.put("headerKey", randomDigits(16));
        agent.aepsKeys.put("bodyKey", randomDigits(16));
        agent.aepsKeys.put("merchantKey", randomDigits(12));
        agent.aepsKeys.put("merchantId", "AEPS" + agent.agentId);
        JsonObject data = seed.getAsJsonObject("aeps").deepCopy();
        data.addProperty("headerKey", agent.aepsKeys.get("headerKey"));
        data.addProperty("bodyKey", agent.aepsKeys.get("bodyKey"));
        data.addProperty("transactionUrl", httpBase + "aeps/transaction");
        data.addProperty("reportUrl", httpBase + "aeps/report");
        JsonObject txnInfo = new JsonObject();
        txnInfo.addProperty("MerchantCode", agent.aepsKeys.get("merchantId"));
        txnInfo.addProperty("AgentId", agent.agentId);
        txnInfo.addProperty("Mobile", agent.mobile);
        txnInfo.addProperty("email", agent.email);
        txnInfo.addProperty("merchantService", "AEPS");
        txnInfo.addProperty("merchantKey", agent.aepsKeys.get("merchantKey"));
        data.add("txnInfo", txnInfo);
        Map<String, Object> reply = result(0, "Success");
        reply.put("data", data);
        return reply;
    }

    /** The module's payload cipher: AES/CBC/PKCS5Padding under SHA-256 of the key, IV first, Base64. */
    static String seal(String plain, String key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        byte[] sealed = cipher(javax.crypto.Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        byte[] out = java.util.Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return java.util.Base64.getEncoder().encodeToString(out);
    }

    static String open(String sealed, String key) throws Exception {
        byte[] in = java.util.Base64.getDecoder().decode(sealed);
        return new String(cipher(javax.crypto.Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static javax.crypto.Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(hash, 16), "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        return cipher;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", true);
        reply.put("message", message);
        return reply;
    }

    /** The AEPS transaction and report calls: an encrypted header and body, answered encrypted. */
    private Object aeps(String method, StubServer.Request r) {
        Agent agent = null;
        JsonObject body = null;
        for (Agent a : agents.values()) {
            if (a.aepsKeys.isEmpty()) continue;
            try {
                JsonObject header = StubServer.GSON.fromJson(open(r.get("enc_header"), a.aepsKeys.get("headerKey")), JsonObject.class);
                if (header.get("merchantKey").getAsString().equals(a.aepsKeys.get("merchantKey"))) {
                    agent = a;
                    body = StubServer.GSON.fromJson(open(r.get("enc_parameters"), a.aepsKeys.get("bodyKey")), JsonObject.class);
                }
            } catch (Exception e) {
                // not this agent's keys
            }
        }
        if (agent == null || body == null) return failure("Invalid merchant credentials");
        JsonObject answer;
        if (method.equals("transaction")) {
            Object done = aepsTransaction(agent, body);
            if (!(done instanceof JsonObject)) return done;
            answer = (JsonObject) done;
        } else if (method.equals("report")) {
            if (text(body, "todate").compareTo(text(body, "fromdate")) < 0) return failure("End date is before start date");
            JsonArray rows = new JsonArray();
            for (Map<String, String> txn : agent.aepsTransactions) {
                String day = txn.get("Date").substring(0, 10);
                String service = text(body, "transaction_status");
                String status = text(body, "trans_day");
                if (day.compareTo(text(body, "fromdate")) >= 0 && day.compareTo(text(body, "todate")) <= 0
                        && (service.isEmpty() || service.equals("all") || service.equals(txn.get("Service")))
                        && (status.isEmpty() || status.equals("ALL") || status.equals(txn.get("Trans_status")))) {
                    rows.add(StubServer.GSON.toJsonTree(txn));
                }
            }
            answer = new JsonObject();
            JsonObject data = new JsonObject();
            data.add("result", rows);
            answer.add("data", data);
        } else {
            throw new NotFound();
        }
        try {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", true);
            reply.put("message", "Success");
            reply.put("data", seal(answer.toString(), agent.aepsKeys.get("bodyKey")));
            return reply;
        } catch (Exception e) {
            return failure("Server error");
        }
    }

    /** A transaction of the customer's account behind the Aadhaar number, authenticated by the captured fingerprint. */
    private Object aepsTransaction(Agent agent, JsonObject body) {
        JsonObject pid = body.has("pidData") && body.get("pidData").isJsonObject() ? body.getAsJsonObject("pidData") : null;
        if (pid == null || !"0".equals(pid.getAsJsonObject("PidData").getAsJsonObject("Resp").get("errCode").getAsString())) {
            return failure("Fingerprint not captured");
        }
        String aadhaar = text(body, "bc_aadharNo");
        JsonObject account = aadhaarAccounts.has(aadhaar) ? aadhaarAccounts.getAsJsonObject(aadhaar) : null;
        if (account == null || !account.get("bank").getAsString().equals(text(body, "bank"))) return failure("Aadhaar number is not linked to this bank");
        String mode = text(body, "tabvalue");
        double balance = account.get("balance").getAsDouble();
        double amount = 0;
        if (mode.equals("AP") || mode.equals("CW")) {
            amount = amount(text(body, "amount"));
            if (amount < 0) return failure("Enter a valid amount");
            if (amount > balance) return failure("Insufficient funds in the customer's account");
            balance -= amount;
            account.addProperty("balance", balance);
            JsonArray line = new JsonArray();
            line.add(LocalDateTime.now().toLocalDate().toString());
            line.add("DR");
            line.add(money(amount));
            line.add(mode.equals("CW") ? "AEPS cash withdrawal" : "Aadhaar Pay");
            account.getAsJsonArray("statement").add(line);
            record(agent, mode.equals("CW") ? "AEPS Cash Withdrawal" : "Aadhaar Pay", text(body, "bank"), aadhaar.substring(8), amount, 0, true);
        }
        JsonObject answer = new JsonObject();
        String txnId = newId("AE");
        String bankName = seed.getAsJsonObject("aeps").getAsJsonObject("banks").getAsJsonObject(text(body, "bank")).get("bank_name").getAsString();
        answer.addProperty("aepsmode", mode);
        answer.addProperty("status", "SUCCESS");
        answer.addProperty("message", "Transaction successful");
        answer.addProperty("txnid", txnId);
        answer.addProperty("bankrrn", randomDigits(12));
        answer.addProperty("aadhaar", "XXXXXXXX" + aadhaar.substring(8));
        answer.addProperty("bank", bankName);
        if (amount > 0) answer.addProperty("amount", money(amount));
        answer.addProperty("balance", money(balance));
        answer.addProperty("date", LocalDateTime.now().format(TIME));
        if (mode.equals("MS")) {
            JsonArray lines = account.getAsJsonArray("statement");
            JsonArray table = new JsonArray();
            for (int i = lines.size() - 1; i >= 0; i--) {
                JsonArray line = lines.get(i).getAsJsonArray();
                JsonObject row = new JsonObject();
                row.addProperty("date", line.get(0).getAsString());
                row.addProperty("type", line.get(1).getAsString());
                row.addProperty("amount", line.get(2).getAsString());
                row.addProperty("narration", line.get(3).getAsString());
                table.add(row);
            }
            answer.add("miniStatementData", table);
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("response", answer.toString());
        row.put("Settlement_Status", "Pending");
        row.put("Amount", money(amount));
        row.put("Service", mode);
        row.put("Date", answer.get("date").getAsString());
        row.put("Credit_date", answer.get("date").getAsString());
        row.put("Trans_status", "SUCCESS");
        row.put("Trans_No", txnId);
        row.put("Aadhaar", answer.get("aadhaar").getAsString());
        row.put("serno", String.valueOf(agent.aepsTransactions.size() + 1));
        row.put("Margin", money(0));
        row.put("provider_id", seed.getAsJsonObject("aeps").get("providerId").getAsString());
        row.put("Snd_Trans_No", answer.get("bankrrn").getAsString());
        row.put("CustomerMobileNumber", text(body, "user_mobileno"));
        agent.aepsTransactions.add(0, row);
        return answer;
    }
}
