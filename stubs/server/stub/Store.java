// Part of the server stand-in (see StubServer): the in-memory state and the methods the app calls.
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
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
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    public final Map<String, Agent> agents = new LinkedHashMap<>();
    /** Text messages the server has sent, newest last: "<mobile>: <text>". */
    public final List<String> messages = new ArrayList<>();
    public final JsonObject seed;
    String httpBase, httpsBase;
    private int nextId = 1;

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
            case "utility":
                if (r.path.equals("utility/GetVersion")) return version();
                break;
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
}
