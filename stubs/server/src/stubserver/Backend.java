// Replacement for the app's backend (stub server): all state and rules of the routes, kept in memory.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The state and the rules of the stub server: one method per route, all under one lock. Replies
 * follow the backend's conventions: api replies are always HTTP 200 with a JSON object whose
 * "success" is an integer written as a string and whose "message" is always present; "product"
 * elements carry every key as a string; values of "~" lists never contain "~" or "null".
 */
final class Backend {

    static final long OTP_VALID_MS = 10 * 60 * 1000L;
    static final long VERIFIED_VALID_MS = 10 * 60 * 1000L;
    static final double RADIUS_KM = 10.0;
    static final double SPEED_KMH = 30.0;
    /** A "later" pickup may lie this far in the past (clock skew, slow typing) and still be booked. */
    static final long LATER_GRACE_MINUTES = 10;
    static final String CURRENCY_SUFFIX = " SAR";

    private static final DateTimeFormatter TIME_NOW = DateTimeFormatter.ofPattern("h:mma", Locale.US);
    private static final Pattern DATE = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2})\\s*(?:([AaPp])\\.?[Mm]\\.?)?");
    private static final String[] RATINGS = {"50", "60", "80", "90", "100"};

    /** One php route: its reply to the request's parameters (apiBase: for picture URLs). */
    interface Route {
        Reply answer(Backend b, Params p, String apiBase);
    }

    /** Every php route relative to api plus the two payment return pages. */
    static final Map<String, Route> ROUTES;

    static {
        Map<String, Route> r = new LinkedHashMap<String, Route>();
        r.put("login.php", (b, p, api) -> b.login(p));
        r.put("fb_login.php", (b, p, api) -> b.fbLogin(p));
        r.put("signup_create_sms_verfication_code.php", (b, p, api) -> b.createCode(p));
        r.put("encode_sms.php", (b, p, api) -> b.encodeSms(p));
        r.put("verify_code.php", (b, p, api) -> b.verifyCode(p));
        r.put("rgisteration.php", (b, p, api) -> b.registration(p));
        r.put("newlog.php", (b, p, api) -> b.newlog(p));
        r.put("forgot_password.php", (b, p, api) -> b.forgotPassword(p));
        r.put("update_profile.php", (b, p, api) -> b.updateProfile(p));
        r.put("update_email_password.php", (b, p, api) -> b.updateEmailPassword(p));
        r.put("check_version.php", (b, p, api) -> b.checkVersion(p));
        r.put("show_nearest_drivers.php", (b, p, api) -> b.nearestDrivers(p));
        r.put("car_type.php", (b, p, api) -> b.carTypes(api));
        r.put("pay_type.php", (b, p, api) -> p.has("paymethod") ? b.cardTypes(p, api) : b.payMethods());
        r.put("get_fare.php", (b, p, api) -> b.getFare(p));
        r.put("check_valid_promocodes.php", (b, p, api) -> b.checkPromo(p));
        r.put("get_discount_fare.php", (b, p, api) -> b.discountFare(p));
        r.put("booking.php", (b, p, api) -> b.booking(p));
        r.put("check_booking.php", (b, p, api) -> b.checkBooking(p));
        r.put("update_booking.php", (b, p, api) -> b.updateBooking(p));
        r.put("checkcurrentbooking.php", (b, p, api) -> b.currentBooking(p, api));
        r.put("get_booked_ride_list_datas.php", (b, p, api) -> b.bookedRides(p, api));
        r.put("cancel_ride.php", (b, p, api) -> b.cancelRide(p));
        r.put("get_ride_history_list_datas.php", (b, p, api) -> b.rideHistory(p));
        r.put("applied_coupon.php", (b, p, api) -> b.appliedCoupon(p));
        r.put("checkfb.php", (b, p, api) -> b.checkFeedback(p));
        r.put("feedback.php", (b, p, api) -> b.submitFeedback(p));
        r.put("ridenowdriver.php", (b, p, api) -> b.rideNowDriver(p, api));
        r.put("customercomplaint.php", (b, p, api) -> b.complaint(p));
        r.put("get_offer_details.php", (b, p, api) -> b.offers(p));
        r.put("saved_cards.php", (b, p, api) -> b.savedCards(p));
        r.put("orderid.php", (b, p, api) -> b.orderId(p));
        r.put("pay_accept.php", (b, p, api) -> b.payAccept(p));
        r.put("pay_exception.php", (b, p, api) -> b.payException());
        ROUTES = Collections.unmodifiableMap(r);
    }

    // ---------------------------------------------------------------- state

    static final class User {
        final String id;
        String fname = "";
        String lname = "";
        String email = "";
        String pwd = "";
        String phone = "";
        String ccode = "";
        String facebookId = "";
        String deviceId = "";
        String playerId = "";

        User(String id) {
            this.id = id;
        }
    }

    static final class Otp {
        final String code;
        final long issuedAt;
        long verifiedAt;

        Otp(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    static final class Booking {
        long seq;
        String ref;
        String userId;
        String fname = "";
        String lname = "";
        String pickLocation = "";
        String pickLandmark = "";
        String pickNotes = "";
        String dropLocation = "";
        String dropLandmark = "";
        String dropNotes = "";
        String pickDate = "";
        String pickTime = "";
        String cate;
        Double km; // null: no distance known (guided driver or none sent)
        String pickLat;
        String pickLng;
        double pickLatV;
        double pickLngV;
        String dropLat = "0.0";
        String dropLng = "0.0";
        String bstatus = "0";
        Seed.Driver driver;
        long fare;
        long discount;
        String promo = ""; // canonical code, "" when none applied
        String orderId = "NULL";
        String autoId = "0";
        String bookType = "";
        String cardType = "";
        String payType = "";
        String country = "";
        String deviceId = "";
        String cancelReason = "";
        String totDuration = "";
        String totDistance = "";
        String waiting = "";
    }

    static final class Order {
        final String id;
        final String userId;
        boolean used;

        Order(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    static final class Complaint {
        final String userId;
        final String ccode;
        final String mobile;
        final String text;
        final long time;

        Complaint(String userId, String ccode, String mobile, String text, long time) {
            this.userId = userId;
            this.ccode = ccode;
            this.mobile = mobile;
            this.text = text;
            this.time = time;
        }
    }

    private final Seed seed;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, Otp> otps = new HashMap<String, Otp>();
    private final List<Booking> bookings = new ArrayList<Booking>();
    private final Map<String, String> feedback = new HashMap<String, String>();
    private final List<Complaint> complaints = new ArrayList<Complaint>();
    private final Map<String, Map<String, Integer>> promoUses = new HashMap<String, Map<String, Integer>>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final List<StubServer.Sms> outbox = new ArrayList<StubServer.Sms>();
    private int userSeq = 1000;
    private int refSeq = 10000;
    private int orderSeq = 5000;
    private int paySeq = 3000;
    private long bookingSeq = 0;

    Backend(Seed seed) {
        this.seed = seed;
    }

    // ---------------------------------------------------------------- plumbing types

    /** Request parameters (form body and query merged); values trimmed, absent names read "". */
    static final class Params {
        private final Map<String, String> map;

        Params(Map<String, String> map) {
            this.map = map;
        }

        String get(String name) {
            String v = map.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return map.containsKey(name);
        }
    }

    /** An HTTP reply. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;
        final String summary;

        Reply(int status, String contentType, byte[] body, String location, String summary) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
            this.summary = summary;
        }

        static Reply json(Json.Obj o, String summary) {
            return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8), null, summary);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null, text.length() > 40 ? text.substring(0, 40) : text);
        }

        static Reply png(byte[] data) {
            return new Reply(200, "image/png", data, null, "png");
        }

        static Reply redirect(String location) {
            String html = "<html><body><a href=\"" + location.replace("\"", "%22") + "\">continue</a></body></html>";
            return new Reply(302, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), location, "-> " + location);
        }
    }

    /** {"success":…,"message":…}, the head of every api reply. */
    private static Json.Obj head(String success, String message) {
        return Json.obj().put("success", success).put("message", message);
    }

    private static Reply result(String success, String message) {
        return Reply.json(head(success, message), "success=" + success);
    }

    private static Reply result(String success, String message, List<Json.Obj> product) {
        return Reply.json(head(success, message).put("product", product), "success=" + success + " items=" + product.size());
    }

    /** "1" with the list, or msg when it is empty. */
    private static Reply listOrFail(List<Json.Obj> product, String msg) {
        return product.isEmpty() ? fail(msg) : result("1", "", product);
    }

    private static Reply ok(String message, Json.Obj element) {
        return result("1", message, Collections.singletonList(element));
    }

    private static Reply fail(String message) {
        return result("0", message);
    }

    // ---------------------------------------------------------------- api routes

    /** A php route relative to api (a key of ROUTES). */
    synchronized Reply api(String route, Params p, String apiBase) {
        return ROUTES.get(route).answer(this, p, apiBase);
    }

    // ---- login.php: email login
    private Reply login(Params p) {
        String email = p.get("email");
        String pwd = p.get("pwd");
        if (email.isEmpty() || pwd.isEmpty()) {
            return fail("Please enter your email and password");
        }
        User u = userByEmail(email);
        if (u == null || u.email.isEmpty() || !u.pwd.equals(pwd)) {
            return fail("Invalid email or password");
        }
        return signedIn(u, false);
    }

    // ---- fb_login.php: Facebook login
    private Reply fbLogin(Params p) {
        String fb = p.get("facebookid");
        User u = fb.isEmpty() ? null : userByFacebook(fb);
        if (u == null) {
            return fail("Facebook account not registered, please sign up");
        }
        return signedIn(u, true);
    }

    /** The email and Facebook login reply; the Facebook one also gives the e-mail, after randamno. */
    private static Reply signedIn(User u, boolean withEmail) {
        Json.Obj o = Json.obj().put("randamno", u.id);
        if (withEmail) {
            o.put("email", u.email);
        }
        return ok("", o.put("fname", u.fname).put("lname", u.lname).put("phone", u.phone)
                .put("ctype", "").put("cnumber", "").put("cvdate", "").put("cedate", "").put("ccnumber", ""));
    }

    // ---- signup_create_sms_verfication_code.php: a new sign-up code
    private Reply createCode(Params p) {
        String phone = digits(p.get("mobileno"));
        if (!validPhone(phone)) {
            return fail("Invalid mobile number");
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        otps.put(phone, new Otp(code, now()));
        return ok("", Json.obj().put("result", code));
    }

    // ---- encode_sms.php
    private Reply encodeSms(Params p) {
        String input = p.get("input");
        if (input.isEmpty()) {
            return fail("Empty text");
        }
        return ok("", Json.obj().put("result", Http.percentEncode(input)));
    }

    // ---- verify_code.php
    private Reply verifyCode(Params p) {
        String phone = digits(p.get("mobileno"));
        Otp otp = otps.get(phone);
        if (otp == null) {
            return fail("No code was sent to this number");
        }
        if (now() - otp.issuedAt > OTP_VALID_MS) {
            return fail("Code expired, please ask for a new one");
        }
        if (!codeMatches(p.get("code"), otp.code)) {
            return fail("Invalid code");
        }
        otp.verifiedAt = now();
        return result("1", "Verified");
    }

    /** The typed code equals the issued one, or a whole SMS contains it as a separate group. */
    private static boolean codeMatches(String given, String code) {
        if (given.isEmpty()) {
            return false;
        }
        if (given.equals(code)) {
            return true;
        }
        return Pattern.compile("(?<!\\d)" + Pattern.quote(code) + "(?!\\d)").matcher(given).find();
    }

    private boolean validCode(String phone, String given) {
        Otp otp = otps.get(phone);
        return otp != null && now() - otp.issuedAt <= OTP_VALID_MS && codeMatches(given, otp.code);
    }

    // ---- rgisteration.php: sign-up
    private Reply registration(Params p) {
        String fname = clean(p.get("fname"));
        String lname = clean(p.get("lname"));
        String email = p.get("email");
        String pwd = p.get("pwd");
        String phone = digits(p.get("phone"));
        String fb = p.get("facebookid");
        boolean facebook = "2".equals(p.get("key"));
        if (!validCode(phone, p.get("verifycode"))) {
            return fail("Verification code does not match");
        }
        if (fname.isEmpty() || lname.isEmpty()) {
            return fail("Please enter your first and last name");
        }
        if (!validEmail(email)) {
            return fail("Please enter a valid email id");
        }
        if (pwd.length() < 6) {
            return fail("Password must be at least 6 characters");
        }
        if (!validPhone(phone)) {
            return fail("Invalid mobile number");
        }
        if (userByEmail(email) != null) {
            return fail("Email id already exists");
        }
        User byPhone = userByPhone(phone);
        if (byPhone != null && !byPhone.email.isEmpty()) {
            return fail("Mobile number already registered");
        }
        if (facebook) {
            if (fb.isEmpty()) {
                return fail("Facebook account missing");
            }
            User byFb = userByFacebook(fb);
            if (byFb != null && byFb != byPhone) {
                return fail("Facebook account already registered");
            }
        }
        User u = byPhone != null ? byPhone : newUser(phone);
        u.fname = fname;
        u.lname = lname;
        u.email = email;
        u.pwd = pwd;
        u.deviceId = p.get("deviceid");
        if (facebook) {
            u.facebookId = fb;
        }
        return ok("Registered successfully", Json.obj()
                .put("fname", u.fname).put("lname", u.lname).put("email", u.email).put("pass", u.pwd)
                .put("phone", u.phone).put("randamno", u.id).put("status", "1").put("deviceid", u.deviceId));
    }

    // ---- newlog.php: phone login
    private Reply newlog(Params p) {
        String phone = digits(p.get("mobileno"));
        Otp otp = otps.get(phone);
        if (otp == null || otp.verifiedAt == 0 || now() - otp.verifiedAt > VERIFIED_VALID_MS) {
            return fail("Mobile number not verified");
        }
        User u = userByPhone(phone);
        boolean created = false;
        if (u == null) {
            u = newUser(phone);
            created = true;
        }
        if (u.ccode.isEmpty()) {
            u.ccode = digits(p.get("ccode"));
        }
        return ok("", Json.obj()
                .put("mob", u.phone).put("name", u.fname).put("email", u.email).put("userid", u.id)
                .put("pwd", u.pwd).put("chktime", created ? "1" : "0"));
    }

    // ---- forgot_password.php
    private Reply forgotPassword(Params p) {
        String email = p.get("email");
        if (email.isEmpty()) {
            return fail("Please enter your email id");
        }
        User u = userByEmail(email);
        if (u == null) {
            return fail("Email id not registered");
        }
        u.pwd = String.valueOf(100000 + random.nextInt(900000));
        // In this stub the new password only lands in the in-memory outbox, and no SMS leaves the
        // server, even though the reply says it was sent.
        record(u.phone, "KEKEG", "Your new password is " + u.pwd);
        return result("1", "A new password has been sent to your mobile number");
    }

    // ---- update_profile.php
    private Reply updateProfile(Params p) {
        User u = userById(p.get("userid"));
        if (u == null) {
            return fail("Unknown user");
        }
        String fname = clean(p.get("fname"));
        String phone = digits(p.get("phone"));
        if (fname.isEmpty()) {
            return fail("Please enter your first name");
        }
        if (!validPhone(phone)) {
            return fail("Invalid mobile number");
        }
        User other = userByPhone(phone);
        if (other != null && other != u) {
            return result("2", "Mobile number already used by another account");
        }
        u.fname = fname;
        u.lname = clean(p.get("lname"));
        u.phone = phone;
        return profile(u);
    }

    // ---- update_email_password.php
    private Reply updateEmailPassword(Params p) {
        User u = userById(p.get("userid"));
        if (u == null) {
            return fail("Unknown user");
        }
        String email = p.get("email");
        String pass = p.get("pass");
        if (!validEmail(email)) {
            return fail("Please enter a valid email id");
        }
        User other = userByEmail(email);
        if (other != null && other != u) {
            return result("2", "Email id already exists");
        }
        if (pass.length() < 6) {
            return fail("Password must be at least 6 characters");
        }
        u.email = email;
        u.pwd = pass;
        return profile(u);
    }

    private static Reply profile(User u) {
        return ok("Profile updated", Json.obj()
                .put("fname", u.fname).put("lname", u.lname).put("phone", u.phone).put("email", u.email).put("pass", u.pwd));
    }

    // ---- check_version.php
    private Reply checkVersion(Params p) {
        int code;
        try {
            code = Integer.parseInt(p.get("ver_code"));
        } catch (NumberFormatException e) {
            return result("0", "Up to date");
        }
        if (code < seed.latestVersionCode) {
            return result("1", "A new version is available");
        }
        return result("0", "Up to date");
    }

    // ---- show_nearest_drivers.php
    private Reply nearestDrivers(Params p) {
        Double lat = coordinate(p.get("latitude"));
        Double lng = coordinate(p.get("longitude"));
        if (lat == null || lng == null) {
            return fail("Location not known");
        }
        final Map<Seed.Driver, Double> dist = new HashMap<Seed.Driver, Double>();
        List<Seed.Driver> near = new ArrayList<Seed.Driver>();
        for (Seed.Driver d : seed.drivers) {
            double km = Geo.km(lat, lng, d.lat, d.lng);
            if (km <= RADIUS_KM && isFree(d)) {
                dist.put(d, km);
                near.add(d);
            }
        }
        Collections.sort(near, new Comparator<Seed.Driver>() {
            @Override
            public int compare(Seed.Driver a, Seed.Driver b) {
                return Double.compare(dist.get(a), dist.get(b));
            }
        });
        List<Json.Obj> product = new ArrayList<Json.Obj>();
        for (Seed.Driver d : near) {
            double km = dist.get(d);
            long minutes = Math.max(1, Math.round(km / SPEED_KMH * 60.0));
            product.add(Json.obj().put("driverid", d.id).put("drivername", d.name)
                    .put("latitude", d.latText).put("longitude", d.lngText)
                    .put("distance", String.format(Locale.ROOT, "%.2f", km)).put("duration", String.valueOf(minutes)));
        }
        return result("1", "", product);
    }

    // ---- car_type.php
    private Reply carTypes(String apiBase) {
        List<Json.Obj> product = new ArrayList<Json.Obj>();
        for (Seed.CarType c : seed.carTypes) {
            product.add(Json.obj().put("cate", c.cate).put("type", c.name).put("carimg", apiBase + "img/" + c.image));
        }
        return result("1", "", product); // never empty: Seed refuses a seed without car types
    }

    // ---- pay_type.php: payment methods
    private Reply payMethods() {
        List<Json.Obj> product = new ArrayList<Json.Obj>();
        for (String m : seed.payMethods) {
            product.add(Json.obj().put("paymethod", m));
        }
        return listOrFail(product, "No payment methods");
    }

    // ---- pay_type.php with paymethod: card types
    private Reply cardTypes(Params p, String apiBase) {
        String method = p.get("paymethod");
        List<Json.Obj> product = new ArrayList<Json.Obj>();
        for (Seed.CardType c : seed.cardTypes) {
            if (c.payMethod.equalsIgnoreCase(method)) {
                product.add(Json.obj().put("paytype", c.brand).put("paytypeimg", apiBase + "img/" + c.image));
            }
        }
        return listOrFail(product, "No card types for this payment method");
    }

    // ---- get_fare.php
    private Reply getFare(Params p) {
        Seed.CarType type = carTypeOrDefault(p.get("cartype"));
        if (type == null) {
            return fail("Unknown car type");
        }
        String distance = p.get("distance");
        Double km = null;
        if (!distance.isEmpty()) {
            km = number(distance);
            if (km == null) {
                return fail("Distance not known");
            }
        }
        return ok("", Json.obj().put("far", String.valueOf(fare(type, km))).put("cartype", type.cate));
    }

    // ---- check_valid_promocodes.php
    private Reply checkPromo(Params p) {
        String code = promoCheck(p.get("userid"), p.get("procode"));
        return result(code, promoMessage(code));
    }

    /** The promo code check, first match wins: "6" unknown user, "5" unknown code, "4" expired, "3" used up, "1" valid. */
    private String promoCheck(String userId, String procode) {
        User u = userById(userId);
        if (u == null) {
            return "6";
        }
        Seed.Promo promo = procode.isEmpty() ? null : seed.promo(procode);
        if (promo == null) {
            return "5";
        }
        if (promo.expiry.isBefore(LocalDate.now())) {
            return "4";
        }
        if (uses(u.id, promo.code) >= promo.limit) {
            return "3";
        }
        return "1";
    }

    private static String promoMessage(String code) {
        if ("1".equals(code)) {
            return "Promo code applied";
        } else if ("3".equals(code)) {
            return "You have crossed your limits";
        } else if ("4".equals(code)) {
            return "This promo code has expired";
        } else if ("5".equals(code)) {
            return "Invalid promo code";
        }
        return "Please sign in to use a promo code";
    }

    // ---- get_discount_fare.php
    private Reply discountFare(Params p) {
        Double far = number(p.get("far"));
        if (far == null) {
            return fail("Fare not known");
        }
        long fare = Math.round(far);
        long discount = 0;
        String promo = p.get("promo");
        if (!promo.isEmpty()) {
            String code = promoCheck(p.get("userid"), promo);
            if (!"1".equals(code)) {
                return fail(promoMessage(code));
            }
            discount = seed.promo(promo).discountOn(fare);
        }
        return ok("", Json.obj().put("far", String.valueOf(fare)).put("discount_total", String.valueOf(discount))
                .put("total", String.valueOf(fare - discount)));
    }

    // ---- booking.php
    private Reply booking(Params p) {
        User u = userById(p.get("userid"));
        if (u == null) {
            return fail("Please sign in to book a ride");
        }
        Double pickLat = coordinate(p.get("picklatitude"));
        Double pickLng = coordinate(p.get("picklongtitude"));
        if (pickLat == null || pickLng == null) {
            return fail("Pickup location not known, please choose it again");
        }
        Seed.CarType type = carTypeOrDefault(p.get("cartype"));
        if (type == null) {
            return fail("Unknown car type");
        }
        String bookType = p.get("bktype");
        String pickDate = p.get("pickdate");
        String pickTime = p.get("picktime");
        if ("later".equalsIgnoreCase(bookType)) {
            LocalDateTime when = dateTime(pickDate, pickTime);
            if (when == null) {
                return fail("Please choose a valid pickup date and time");
            }
            if (when.isBefore(LocalDateTime.now().minusMinutes(LATER_GRACE_MINUTES))) {
                return fail("The pickup time has already passed");
            }
        }
        String orderId = p.get("orderid");
        Order order = null;
        if (!orderId.isEmpty() && !"NULL".equalsIgnoreCase(orderId)) {
            order = orders.get(orderId);
            if (order == null || !order.userId.equals(u.id) || order.used) {
                return fail("Payment order not valid, please pay again");
            }
        }
        String autoId = p.get("autoid");
        if (!autoId.isEmpty() && !"0".equals(autoId) && savedCard(u, autoId) == null) {
            return fail("Saved card not found");
        }

        Booking b = newBooking(u);
        b.fname = clean(p.get("fname")).isEmpty() ? u.fname : clean(p.get("fname"));
        b.lname = clean(p.get("lname")).isEmpty() ? u.lname : clean(p.get("lname"));
        b.pickLatV = pickLat;
        b.pickLngV = pickLng;
        b.pickLat = String.valueOf(pickLat);
        b.pickLng = String.valueOf(pickLng);
        b.pickLocation = clean(p.get("picklocation"));
        if (b.pickLocation.isEmpty()) {
            b.pickLocation = String.format(Locale.ROOT, "%.4f, %.4f", pickLat, pickLng);
        }
        b.pickLandmark = clean(p.get("picklandmark"));
        b.pickNotes = clean(p.get("paddnotes"));
        Double dropLat = coordinate(p.get("droplatitude"));
        Double dropLng = coordinate(p.get("droplongtitude"));
        boolean guided = dropLat == null || dropLng == null;
        if (guided) {
            b.dropLocation = "";
        } else {
            b.dropLat = String.valueOf(dropLat);
            b.dropLng = String.valueOf(dropLng);
            b.dropLocation = clean(p.get("droplocation"));
            b.dropLandmark = clean(p.get("droplandmark"));
            b.dropNotes = clean(p.get("daddnotes"));
        }
        b.pickDate = DATE.matcher(pickDate).matches() ? pickDate : LocalDate.now().format(Seed.DATE);
        b.pickTime = TIME.matcher(pickTime).matches() ? pickTime.replace(" ", "") : LocalDateTime.now().format(TIME_NOW);
        b.cate = type.cate;
        b.km = guided ? null : number(p.get("distance"));
        b.fare = fare(type, b.km);
        String promo = p.get("promo");
        if (!promo.isEmpty() && "1".equals(promoCheck(u.id, promo))) {
            applyPromo(b, seed.promo(promo));
        }
        if (order != null) {
            order.used = true;
            b.orderId = order.id;
        }
        b.autoId = autoId.isEmpty() ? "0" : autoId;
        b.bookType = bookType;
        b.cardType = clean(p.get("cardtype"));
        b.payType = clean(p.get("paytype"));
        b.country = clean(p.get("country"));
        b.deviceId = p.get("cusdevid");
        bookings.add(b);
        return ok("", Json.obj().put("bstatus", b.bstatus).put("referanceid", b.ref).put("message", "Booking confirmed"));
    }

    // ---- newbooking (dispatch base, GET query): driver dispatch
    synchronized Reply dispatch(Params q) {
        Booking b = bookingByRef(q.get("bookingId"));
        if (b == null) {
            return dispatchReply("1", "Unknown booking");
        }
        if ("3".equals(b.bstatus)) {
            return dispatchReply("0", "Driver assigned");
        }
        if (!"0".equals(b.bstatus)) {
            return dispatchReply("1", "Booking is not open");
        }
        Seed.Driver d = assign(b, coordinate(q.get("latitude")), coordinate(q.get("longitude")));
        return d == null ? dispatchReply("1", "No driver available") : dispatchReply("0", "Driver assigned");
    }

    private static Reply dispatchReply(String errorCode, String status) {
        return Reply.json(Json.obj().put("errorCode", errorCode).put("status", status), "errorCode=" + errorCode);
    }

    // ---- check_booking.php
    private Reply checkBooking(Params p) {
        Booking b = bookingByRef(p.get("referanceid"));
        if (b == null || !b.userId.equals(p.get("userid"))) {
            return Reply.json(head("0", "Unknown booking").put("cartype", ""), "success=0");
        }
        if ("3".equals(b.bstatus)) {
            return result("1", "Driver assigned");
        }
        Seed.CarType current = carTypeOrDefault(p.get("cartype"));
        String currentCate = current == null ? b.cate : current.cate;
        Seed.CarType other = null;
        Seed.CarType fallback = null;
        for (Seed.CarType c : seed.carTypes) {
            if (c.cate.equals(currentCate)) {
                continue;
            }
            if (fallback == null) {
                fallback = c;
            }
            if (other == null && nearestFree(b.pickLatV, b.pickLngV, c.cate, true) != null) {
                other = c;
            }
        }
        Seed.CarType offer = other != null ? other : fallback;
        return Reply.json(head("0", "No cars available now").put("cartype", offer == null ? "" : offer.name), "success=0");
    }

    // ---- update_booking.php
    private Reply updateBooking(Params p) {
        Booking b = bookingByRef(p.get("referanceid"));
        if (b == null || !b.userId.equals(p.get("userid")) || !"0".equals(b.bstatus)) {
            return fail("Unknown booking");
        }
        Seed.CarType type = carTypeOrDefault(p.get("cartype"));
        if (type == null) {
            return fail("Unknown car type");
        }
        b.cate = type.cate;
        b.fare = fare(type, b.km);
        if (!b.promo.isEmpty()) {
            b.discount = seed.promo(b.promo).discountOn(b.fare);
        }
        assign(b, null, null);
        return result("1", "Booking updated");
    }

    // ---- checkcurrentbooking.php
    private Reply currentBooking(Params p, String apiBase) {
        User u = userById(p.get("userid"));
        if (u == null) {
            return fail("Unknown user");
        }
        List<Booking> open = bookingsOf(u.id, "0", "3");
        if (open.isEmpty()) {
            return result("2", "");
        }
        Booking b = open.get(0);
        Seed.Driver d = b.driver;
        return ok("", Json.obj()
                .put("driverid", d == null ? "" : d.id).put("drivername", d == null ? "" : d.name)
                .put("drivmobnum", d == null ? "" : d.phone).put("url", d == null ? "" : driverImage(apiBase, d))
                .put("drivvehiclenum", d == null ? "" : d.vehicle).put("referanceid", b.ref)
                .put("picklocation", b.pickLocation).put("droplocation", b.dropLocation)
                .put("picklatitude", b.pickLat).put("picklongtitude", b.pickLng)
                .put("pickdate", b.pickDate).put("picktime", b.pickTime).put("bstatus", b.bstatus)
                .put("far", String.valueOf(b.fare)));
    }

    // ---- get_booked_ride_list_datas.php
    private Reply bookedRides(Params p, String apiBase) {
        User u = userById(p.get("userid"));
        if (u == null) {
            return fail("Unknown user");
        }
        List<Json.Obj> product = new ArrayList<Json.Obj>();
        for (Booking b : bookingsOf(u.id, "0", "3")) {
            Seed.Driver d = b.driver;
            product.add(Json.obj()
                    .put("droplocation", b.dropLocation).put("picklocation", b.pickLocation)
                    .put("pickdate", b.pickDate).put("picktime", b.pickTime).put("referanceid", b.ref)
                    .put("driverid", d == null ? "" : d.id).put("drivername", d == null ? "" : d.name)
                    .put("phonenum", d == null ? "" : d.phone).put("vehicleno", d == null ? "" : d.vehicle)
                    .put("bstatus", b.bstatus).put("picklatitude", b.pickLat).put("picklongtitude", b.pickLng)
                    .put("orderid", b.orderId).put("far", String.valueOf(b.fare))
                    .put("image", d == null ? "null" : driverImage(apiBase, d)));
        }
        return result("1", "", product);
    }

    // ---- cancel_ride.php
    private Reply cancelRide(Params p) {
        Booking b = bookingByRef(p.get("referanceid"));
        if (b == null || !b.userId.equals(p.get("userid"))) {
            return fail("Unknown ride");
        }
        if (!"0".equals(b.bstatus) && !"3".equals(b.bstatus)) {
            return fail("This ride can no longer be cancelled");
        }
        b.bstatus = "5";
        b.cancelReason = p.get("cancel");
        return result("1", "Ride cancelled");
    }

    // ---- get_ride_history_list_datas.php
    private Reply rideHistory(Params p) {
        User u = userById(p.get("userid"));
        if (u == null) {
            return fail("Unknown user");
        }
        List<Json.Obj> product = new ArrayList<Json.Obj>();
        for (Booking b : bookingsOf(u.id, "4", "5")) {
            boolean done = "4".equals(b.bstatus);
            long discount = done ? b.discount : 0;
            long total = done ? b.fare - b.discount : 0;
            product.add(Json.obj()
                    .put("fname", b.fname.isEmpty() ? u.fname : b.fname)
                    .put("picklocation", b.pickLocation).put("droplocation", b.dropLocation)
                    .put("pickdate", b.pickDate).put("picktime", b.pickTime)
                    .put("tracking", done ? "Completed" : "Cancelled")
                    .put("totalfar", String.valueOf(b.fare)).put("referanceid", b.ref).put("ccode", CURRENCY_SUFFIX)
                    .put("totduration", b.totDuration).put("totdistance", b.totDistance).put("waitingtime", b.waiting)
                    .put("promo_code", b.promo.isEmpty() ? "null" : b.promo)
                    .put("total", String.valueOf(total)).put("discount_total", String.valueOf(discount)));
        }
        return listOrFail(product, "No rides yet");
    }

    // ---- applied_coupon.php
    private Reply appliedCoupon(Params p) {
        String code = p.get("coupon");
        Seed.Promo promo = code.isEmpty() ? null : seed.promo(code);
        if (promo == null) {
            return fail("Invalid coupon");
        }
        return ok("", Json.obj().put("promo_message", promo.text));
    }

    // ---- checkfb.php: feedback given
    private Reply checkFeedback(Params p) {
        String rate = feedback.get(p.get("orderid"));
        if (rate == null) {
            return fail("No feedback yet");
        }
        return ok("", Json.obj().put("rate1", rate));
    }

    // ---- feedback.php
    private Reply submitFeedback(Params p) {
        String rate = p.get("rate1");
        boolean known = false;
        for (String r : RATINGS) {
            known |= r.equals(rate);
        }
        if (!known) {
            return fail("Please choose a rating");
        }
        Booking b = bookingByRef(p.get("orderid"));
        if (b == null || !b.userId.equals(p.get("userid"))) {
            return fail("Unknown ride");
        }
        if (!"4".equals(b.bstatus)) {
            return fail("Only completed rides can be rated");
        }
        if (feedback.containsKey(b.ref)) {
            return fail("Feedback already submitted");
        }
        feedback.put(b.ref, rate);
        return result("1", "Thank you");
    }

    // ---- ridenowdriver.php
    private Reply rideNowDriver(Params p, String apiBase) {
        Booking b = bookingByRef(p.get("booking_id"));
        if (b == null) {
            return fail("Unknown booking");
        }
        if ("0".equals(b.bstatus)) {
            assign(b, coordinate(p.get("lat")), coordinate(p.get("long")));
        }
        if (!"3".equals(b.bstatus) || b.driver == null) {
            return fail("0".equals(b.bstatus) ? "No drivers available now" : "This ride is no longer open");
        }
        Seed.Driver d = b.driver;
        return Reply.json(head("1", "")
                .put("driver_id", d.id).put("drivername", d.name).put("mob", d.phone).put("vehnum", d.vehicle)
                .put("driverimage", driverImage(apiBase, d)).put("driverlat", d.latText).put("driverlng", d.lngText), "success=1");
    }

    // ---- customercomplaint.php
    private Reply complaint(Params p) {
        User u = userById(p.get("cusid"));
        if (u == null) {
            return fail("Unknown user");
        }
        String text = p.get("complaint");
        if (text.isEmpty()) {
            return fail("Please write your complaint");
        }
        complaints.add(new Complaint(u.id, p.get("ccode"), p.get("mobile"), text, now()));
        return result("1", "Complaint received");
    }

    // ---- get_offer_details.php
    private Reply offers(Params p) {
        String userId = p.get("userid");
        List<Json.Obj> product = new ArrayList<Json.Obj>();
        LocalDate today = LocalDate.now();
        for (Seed.Promo promo : seed.promos) {
            if (promo.expiry.isBefore(today)) {
                continue;
            }
            product.add(Json.obj().put("procode", promo.code).put("msg", promo.title).put("prodesc", promo.text)
                    .put("usecount", String.valueOf(uses(userId, promo.code))).put("totalcount", String.valueOf(promo.limit))
                    .put("expdate", promo.expiryText).put("amt", plain(promo.value)).put("benifts", promo.kind));
        }
        return listOrFail(product, "No offers now");
    }

    // ---- saved_cards.php
    private Reply savedCards(Params p) {
        User u = userById(p.get("userid"));
        if (u == null) {
            return fail("Unknown user");
        }
        List<Json.Obj> product = new ArrayList<Json.Obj>();
        for (Seed.SavedCard c : cardsOf(u)) {
            product.add(Json.obj().put("brand", c.brand).put("alias", c.alias).put("name", c.name).put("cvc", "***")
                    .put("expdate", c.expdate).put("cardno", "XXXX XXXX XXXX " + c.last4).put("autoid", c.autoid));
        }
        return listOrFail(product, "No saved cards");
    }

    // ---- orderid.php
    private Reply orderId(Params p) {
        User u = userById(p.get("userid"));
        if (u == null) {
            return fail("Unknown user");
        }
        Order o = new Order("ORD" + (++orderSeq), u.id);
        orders.put(o.id, o);
        return ok("", Json.obj().put("orderid", o.id));
    }

    // ---- page (pay base): the hosted payment page stand-in
    synchronized Reply payPage(String rawQuery, boolean paid) {
        Map<String, String> q = Http.rawPairs(rawQuery);
        String accept = q.get("PARAMETERS.ACCEPTURL");
        String exception = q.get("PARAMETERS.EXCEPTIONURL");
        if (accept == null || accept.isEmpty() || exception == null || exception.isEmpty()) {
            return Reply.text(400, "Missing PARAMETERS.ACCEPTURL or PARAMETERS.EXCEPTIONURL");
        }
        // This stub takes no card details and charges nothing. The paid flag alone decides between
        // the accept URL, with the next PAYID appended (for example "?PAYID=3001" on the first
        // paid call), and the exception URL. A real hosted payment page redirects only after the
        // customer has entered a payment.
        if (paid) {
            return Reply.redirect(accept + (accept.contains("?") ? "&" : "?") + "PAYID=" + (++paySeq));
        }
        return Reply.redirect(exception);
    }

    // ---- pay_accept.php
    private Reply payAccept(Params p) {
        String payId = p.get("PAYID");
        return ok("", Json.obj().put("amount", p.get("amount").isEmpty() ? "0" : p.get("amount"))
                .put("PAYID", payId.isEmpty() ? "0" : payId).put("orderID", p.get("orderID"))
                .put("STATUS", "5").put("NCERROR", "0"));
    }

    // ---- pay_exception.php
    private Reply payException() {
        return result("2", "", Collections.singletonList(Json.obj().put("STATUS", "222").put("message", "Payment not completed")));
    }

    // ---- send (sms base, query only): SMS gateway
    synchronized Reply sms(Params q) {
        String numbers = q.get("numbers");
        if (numbers.isEmpty() || !numbers.matches("\\d+")) {
            return Reply.text(200, "2");
        }
        String msg = q.get("msg");
        if (msg.isEmpty()) {
            return Reply.text(200, "3");
        }
        // In this stub the SMS is only added to the in-memory outbox, which outbox() copies out,
        // and nothing is delivered to the number. A real SMS gateway sends the text to the phone.
        record(numbers, q.get("sender"), msg);
        return Reply.text(200, "1");
    }

    // ---- customer_device_id (push base, GET query): push player id
    synchronized Reply push(Params q) {
        String player = q.get("playerId");
        User u = userById(q.get("customrId"));
        if (u == null || player.isEmpty()) {
            return Reply.json(Json.obj().put("errorCode", "1").put("message", "Unknown customer"), "errorCode=1");
        }
        u.playerId = player;
        return Reply.json(Json.obj().put("errorCode", "0").put("message", "Device id saved"), "errorCode=0");
    }

    // ---- dp/ and img/ pictures
    synchronized boolean knownPicture(String id) {
        if (userById(id) != null) {
            return true;
        }
        return id.startsWith("driver_") && seed.driver(id.substring("driver_".length())) != null;
    }

    synchronized boolean knownImage(String name) {
        return seed.imageNames.contains(name);
    }

    synchronized List<StubServer.Sms> outbox() {
        return new ArrayList<StubServer.Sms>(outbox);
    }

    // ---------------------------------------------------------------- helpers

    private void record(String number, String sender, String text) {
        outbox.add(new StubServer.Sms(number, sender, text, now()));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private User newUser(String phone) {
        User u = new User(String.valueOf(++userSeq));
        u.phone = phone;
        users.add(u);
        for (Seed.PastRide r : seed.pastRides) {
            if (r.phone.equals(phone)) {
                addPastRide(u, r);
            }
        }
        return u;
    }

    private void addPastRide(User u, Seed.PastRide r) {
        Seed.CarType type = seed.carType(r.cate);
        if (type == null) {
            type = seed.defaultCarType();
        }
        Booking b = newBooking(u);
        b.pickLocation = r.pickLocation;
        b.dropLocation = r.dropLocation;
        b.pickLat = r.pickLat;
        b.pickLng = r.pickLng;
        b.pickLatV = r.pickLatV;
        b.pickLngV = r.pickLngV;
        b.pickDate = r.pickDate;
        b.pickTime = r.pickTime;
        b.cate = type.cate;
        b.km = r.km;
        b.fare = fare(type, r.km);
        b.bstatus = r.status;
        b.driver = seed.driver(r.driverId);
        b.bookType = "now";
        b.cardType = "CASH";
        b.payType = "CASH";
        if ("4".equals(r.status)) {
            b.totDuration = r.minutes;
            b.totDistance = String.format(Locale.ROOT, "%.2f", r.km);
            b.waiting = r.waiting;
        }
        Seed.Promo promo = r.promo.isEmpty() ? null : seed.promo(r.promo);
        if (promo != null) {
            applyPromo(b, promo);
        }
        bookings.add(b);
    }

    /** A booking of the user with the next seq and reference. */
    private Booking newBooking(User u) {
        Booking b = new Booking();
        b.seq = ++bookingSeq;
        b.ref = "KG" + (++refSeq);
        b.userId = u.id;
        return b;
    }

    /** Takes the promo's discount off the booking's fare and counts one use. */
    private void applyPromo(Booking b, Seed.Promo promo) {
        b.promo = promo.code;
        b.discount = promo.discountOn(b.fare);
        countUse(b.userId, promo.code);
    }

    private User userById(String id) {
        if (id.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private User userByEmail(String email) {
        if (email.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User userByPhone(String phone) {
        if (phone.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User userByFacebook(String fb) {
        for (User u : users) {
            if (!u.facebookId.isEmpty() && u.facebookId.equals(fb)) {
                return u;
            }
        }
        return null;
    }

    private List<Seed.SavedCard> cardsOf(User u) {
        List<Seed.SavedCard> cards = new ArrayList<Seed.SavedCard>();
        for (Seed.SavedCard c : seed.savedCards) {
            if ((!u.email.isEmpty() && c.owner.equalsIgnoreCase(u.email)) || c.owner.equals(u.phone)) {
                cards.add(c);
            }
        }
        return cards;
    }

    private Seed.SavedCard savedCard(User u, String autoId) {
        for (Seed.SavedCard c : cardsOf(u)) {
            if (c.autoid.equals(autoId)) {
                return c;
            }
        }
        return null;
    }

    private Booking bookingByRef(String ref) {
        for (Booking b : bookings) {
            if (b.ref.equals(ref)) {
                return b;
            }
        }
        return null;
    }

    /** The user's bookings in one of the states, newest first. */
    private List<Booking> bookingsOf(String userId, String... states) {
        List<Booking> list = new ArrayList<Booking>();
        for (Booking b : bookings) {
            if (!b.userId.equals(userId)) {
                continue;
            }
            for (String s : states) {
                if (s.equals(b.bstatus)) {
                    list.add(b);
                    break;
                }
            }
        }
        Collections.sort(list, new Comparator<Booking>() {
            @Override
            public int compare(Booking a, Booking b) {
                return Long.compare(b.seq, a.seq);
            }
        });
        return list;
    }

    private int uses(String userId, String code) {
        Map<String, Integer> m = promoUses.get(userId);
        Integer n = m == null ? null : m.get(code);
        return n == null ? 0 : n;
    }

    private void countUse(String userId, String code) {
        Map<String, Integer> m = promoUses.get(userId);
        if (m == null) {
            m = new HashMap<String, Integer>();
            promoUses.put(userId, m);
        }
        m.put(code, uses(userId, code) + 1);
    }

    /** A driver is free unless assigned to an open ride (bstatus "3"). */
    private boolean isFree(Seed.Driver d) {
        for (Booking b : bookings) {
            if (b.driver == d && "3".equals(b.bstatus)) {
                return false;
            }
        }
        return true;
    }

    /** The nearest free driver within RADIUS_KM; of the given type only when sameTypeOnly. */
    private Seed.Driver nearestFree(double lat, double lng, String cate, boolean sameTypeOnly) {
        Seed.Driver best = null;
        double bestKm = Double.MAX_VALUE;
        for (Seed.Driver d : seed.drivers) {
            if (sameTypeOnly && !d.cate.equals(cate)) {
                continue;
            }
            double km = Geo.km(lat, lng, d.lat, d.lng);
            if (km <= RADIUS_KM && km < bestKm && isFree(d)) {
                best = d;
                bestKm = km;
            }
        }
        return best;
    }

    /**
     * Dispatch: the nearest free driver within RADIUS_KM of the point (the pickup when the point is
     * not given), of the booking's car type first, else of any type. Assigns it (bstatus "3").
     */
    private Seed.Driver assign(Booking b, Double lat, Double lng) {
        double la = lat != null && lng != null ? lat : b.pickLatV;
        double lo = lat != null && lng != null ? lng : b.pickLngV;
        Seed.Driver d = nearestFree(la, lo, b.cate, true);
        if (d == null) {
            d = nearestFree(la, lo, b.cate, false);
        }
        if (d != null) {
            b.driver = d;
            b.bstatus = "3";
        }
        return d;
    }

    private static String driverImage(String apiBase, Seed.Driver d) {
        return apiBase + "dp/driver_" + d.id;
    }

    private Seed.CarType carTypeOrDefault(String cate) {
        return cate.isEmpty() ? seed.defaultCarType() : seed.carType(cate);
    }

    static long fare(Seed.CarType type, Double km) {
        return Math.round(type.base + (km == null ? 0.0 : type.perKm * km));
    }

    /** A non-negative number; "," accepted as the decimal mark. null when not a number. */
    static Double number(String s) {
        Double v = parse(s);
        return v == null || Double.isInfinite(v) || v < 0 ? null : v;
    }

    /** A coordinate; null when missing, unreadable, out of range or 0.0 ("none"). */
    static Double coordinate(String s) {
        Double v = parse(s);
        return v == null || v == 0.0 || Math.abs(v) > 180 ? null : v;
    }

    /** A number, "," accepted as the decimal mark; null when missing, unreadable or NaN. */
    private static Double parse(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            double v = Double.parseDouble(s.replace(',', '.'));
            return Double.isNaN(v) ? null : v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String digits(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Country code + number: 7 to 15 digits (the app allows 6-11 digit numbers after a 1-4 digit code). */
    static boolean validPhone(String digits) {
        return digits.length() >= 7 && digits.length() <= 15;
    }

    /** Has an "@", no "~" and no space. */
    static boolean validEmail(String email) {
        return email.contains("@") && !email.contains("~") && !email.contains(" ");
    }

    /** Text that goes into "~" lists: no "~", no "null"/"Null" (the app splits and deletes them). */
    static String clean(String s) {
        return s.replace("~", "-").replace("null", "").replace("Null", "").trim();
    }

    static String plain(double v) {
        if (v == Math.rint(v)) {
            return String.valueOf((long) v);
        }
        return String.valueOf(v);
    }

    /** dd/MM/yyyy and h:mmAM / h:mAM (or 24-hour H:mm); null when unreadable. */
    static LocalDateTime dateTime(String date, String time) {
        Matcher d = DATE.matcher(date);
        Matcher t = TIME.matcher(time);
        if (!d.matches() || !t.matches()) {
            return null;
        }
        int hour = Integer.parseInt(t.group(1));
        int minute = Integer.parseInt(t.group(2));
        String ampm = t.group(3);
        if (ampm != null) {
            if (hour < 1 || hour > 12) {
                return null;
            }
            boolean pm = ampm.equalsIgnoreCase("p");
            hour = hour % 12 + (pm ? 12 : 0);
        }
        try {
            return LocalDateTime.of(Integer.parseInt(d.group(3)), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(1)), hour, minute);
        } catch (DateTimeException e) {
            return null;
        }
    }
}
