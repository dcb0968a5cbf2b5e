/*
 * Builds request maps and sends nothing itself. Each public method names one endpoint and pairs
 * field names with its arguments, and AsyncHttpRequest posts the map later. Field names must match
 * what the server reads, and several spellings are mixed: userId, package_id, BankAccountName.
 * Renaming a key changes the request. Methods that take no id read Constant.userId at the moment
 * they run, so the map carries whatever id is stored then.
 */
package com.ixvoto.iplumber.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One method per server call. Each returns the form for AsyncHttpRequest.execute: the endpoint
 * under CallRequest.URL and the form fields. Calls without an id argument send Constant.userId.
 */
public class CallRequest {

    /**
     * The key under which the address travels. AsyncHttpRequest drops this key from the body, so
     * no real form field can use the name "url".
     */
    public static final String URL = "url";

    /**
     * Fields must come as name, value pairs, and an odd count throws
     * ArrayIndexOutOfBoundsException. For example, form("get_availability", "plumberId", "7")
     * gives url = BASE_URL + "get_availability.php" and plumberId = "7".
     */
    private Map<String, String> form(String endpoint, String... fields) {
        Map<String, String> map = new HashMap<>();
        // The endpoint is appended with no separator, so BASE_URL must end with a slash. BASE_URL
        // is read on every call, so changing it affects every map built afterwards.
        map.put(URL, Constant.BASE_URL + endpoint + ".php");
        for (int i = 0; i < fields.length; i += 2) {
            // A HashMap keeps one value per key, so a repeated name keeps its last value. The
            // order of fields in the body is not fixed.
            map.put(fields[i], fields[i + 1]);
        }
        return map;
    }

    /**
     * The push token goes up with the login, under fcm_token.
     */
    public Map<String, String> getUserLogin(String email, String password, String token) {
        return form("user_login", "email", email, "password", password, "fcm_token", token);
    }

    public Map<String, String> getUserSignup(String name, String city, String address, String pincode, String state,
                                             String mobile, String email, String password, String token) {
        // Nine fields in one flat list. Each name must stay directly before its own argument, or
        // values land under the wrong keys.
        return form("user_signup", "name", name, "city", city, "address", address, "pincode", pincode, "state", state,
                "mobile", mobile, "email", email, "password", password, "fcm_token", token);
    }

    public Map<String, String> userForgetPass(String email) {
        return form("user_forget_password", "email", email);
    }

    public Map<String, String> userResetPass(String email, String code, String password) {
        return form("user_reset_password", "email", email, "code", code, "password", password);
    }

    /**
     * Sends the stored id as userId. The plumber calls send the same Constant.userId under
     * plumberId instead.
     */
    public Map<String, String> getUserProfile() {
        return form("get_user_profile", "userId", Constant.userId);
    }

    public Map<String, String> updateUserProfile(String name, String address, String pincode, String city, String state,
                                                 String mobile, String password) {
        // The stored id is added here, so callers pass only the edited values.
        return form("update_user_profile", "userId", Constant.userId, "name", name, "address", address, "pincode", pincode,
                "city", city, "state", state, "mobile", mobile, "password", password);
    }

    public Map<String, String> getPlumberLogin(String email, String password, String token) {
        return form("plumber_login", "email", email, "password", password, "fcm_token", token);
    }

    public Map<String, String> getPlumberSignup(String name, String companyname, String address, String zipcode, String state,
                                                String mobile, String email, String password, String stateLicence,
                                                String callRate, String token, String language) {
        // The call rate goes under video_call_rate and the licence under state_licence, not under
        // the parameter names.
        return form("plumber_signup", "name", name, "companyname", companyname, "address", address, "zipcode", zipcode,
                "state", state, "mobile", mobile, "email", email, "password", password, "state_licence", stateLicence,
                "video_call_rate", callRate, "fcm_token", token, "language", language);
    }

    public Map<String, String> plumberForgetPass(String email) {
        return form("plumber_forget_password", "email", email);
    }

    public Map<String, String> plumberResetPass(String email, String code, String password) {
        return form("plumber_reset_password", "email", email, "code", code, "password", password);
    }

    public Map<String, String> getPlumberProfile() {
        // Sends Constant.userId as plumberId, so it must hold a plumber's id when this is built.
        return form("get_plumber_profile", "plumberId", Constant.userId);
    }

    public Map<String, String> updatePlumberProfile(String name, String companyname, String address, String zipcode,
                                                    String state, String mobile, String email, String password,
                                                    String stateLicence, String callRate, String language) {
        return form("update_plumber_profile", "plumberId", Constant.userId, "name", name, "companyname", companyname,
                "address", address, "zipcode", zipcode, "state", state, "mobile", mobile, "email", email,
                "password", password, "state_licence", stateLicence, "video_call_rate", callRate, "language", language);
    }

    public Map<String, String> updatePlumberSwitch(int availableSwitch) {
        // The int is sent as its decimal text, so 1 becomes "1".
        return form("update_plumber_switch", "plumberId", Constant.userId, "available_switch", "" + availableSwitch);
    }

    public Map<String, String> getCreditBalance() {
        return form("get_credit_balance", "plumberId", Constant.userId);
    }

    public Map<String, String> getCallHistory() {
        return form("get_call_history", "plumberId", Constant.userId);
    }

    public Map<String, String> getInvoiceList(String plumberId) {
        // Unlike the other plumber calls, this one takes the id as an argument instead of reading
        // Constant.userId.
        return form("get_invoice_list", "plumberId", plumberId);
    }

    public Map<String, String> getPackage() {
        // No fields, so only the address is used and the posted body is empty.
        return form("get_package");
    }

    public Map<String, String> buyPackage(String packageId, String stripeToken) {
        // The package payment screen calls this with the token Stripe returned for the card.
        return form("buy_package", "plumberId", Constant.userId, "package_id", packageId, "stripe_token", stripeToken);
    }

    public Map<String, String> requestPayout(String amount) {
        return form("request_payout", "plumberId", Constant.userId, "amount", amount);
    }

    public Map<String, String> addBankDetailPlumber(String accountName, String taxId, String bankName, String accountNumber,
                                                    String routingNumber) {
        // These keys start with capitals, unlike the rest, and must be kept exactly as written.
        return form("add_bank_detail", "plumberId", Constant.userId, "BankAccountName", accountName, "TaxId", taxId,
                "BankName", bankName, "BankAccountNumber", accountNumber, "RoutingNumber", routingNumber);
    }

    public Map<String, String> getStripe() {
        return form("get_stripe");
    }

    public Map<String, String> checkDevice(String id, String deviceType, String token) {
        // Takes the id and device type as arguments, so the same call serves either kind of
        // account.
        return form("check_device", "id", id, "device_type", deviceType, "fcm_token", token);
    }

    public Map<String, String> getLogout(String id, String deviceType) {
        // Like checkDevice, the id is passed in rather than read from Constant.
        return form("logout", "id", id, "device_type", deviceType);
    }

    public Map<String, String> getPlumber(String language) {
        return form("get_plumber", "language", language);
    }

    public Map<String, String> getPlumberByZipcode(String zipcode, String language) {
        return form("get_plumber_by_zipcode", "zipcode", zipcode, "language", language);
    }

    public Map<String, String> getAvailability(String plumberId) {
        return form("get_availability", "plumberId", plumberId);
    }

    public Map<String, String> addFavouritePlumber(String plumberId) {
        // The add, remove and check calls all send the same userId and plumberId pair to different
        // endpoints.
        return form("add_favourite", "userId", Constant.userId, "plumberId", plumberId);
    }

    public Map<String, String> removeFavouritePlumber(String plumberId) {
        return form("remove_favourite", "userId", Constant.userId, "plumberId", plumberId);
    }

    public Map<String, String> checkIsFavouriteorNot(String plumberId) {
        return form("check_favourite", "userId", Constant.userId, "plumberId", plumberId);
    }

    public Map<String, String> getFavouritePlumber() {
        return form("get_favourite", "userId", Constant.userId);
    }

    public Map<String, String> addRatingComment(String plumberId, String rating, String comment) {
        // The score goes under the key "ratting", the same spelling the Rating model uses.
        return form("add_rating", "userId", Constant.userId, "plumberId", plumberId, "ratting", rating, "comment", comment);
    }

    public Map<String, String> payVideoCall(String plumberId, String amount, String stripeToken) {
        // The amount is posted as the text given, with no conversion or checks.
        return form("pay_video_call", "userId", Constant.userId, "plumberId", plumberId, "amount", amount,
                "stripe_token", stripeToken);
    }

    public Map<String, String> addPlumberTip(String plumberId, String callId, String tip, String stripeToken) {
        // callId ties the tip to one earlier call, alongside the token that pays for it.
        return form("add_tip", "userId", Constant.userId, "plumberId", plumberId, "callId", callId, "tip", tip,
                "stripe_token", stripeToken);
    }

    public Map<String, String> getUserPayHistory() {
        return form("get_user_pay_history", "userId", Constant.userId);
    }
}
