/*
 * Holds the whole server state as one in-memory JSON tree, which the call lambdas edit in place,
 * and answers each request from it. Each POST to an API path goes through handle, where route
 * strips leading path segments until a registered lowercase call name matches. Parsing the body
 * and running the call both happen inside one synchronized block, because body() resets the shared
 * files map that upload() later reads. The constructor moves seed voucher and coupon dates forward
 * by today's offset from a fixed seed day, and derives the next card, message, list and item ids
 * from the largest seeded ones. /reset swaps in a fresh instance through the one-element array
 * that the "/" context reads on every request.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's server, for runs and tests on this machine. It keeps its state in
 * memory while it runs, seeded from stubs/server/data.json (every "{server}" in that file becomes
 * this server's URL), and nothing is written back.
 *
 * It answers POST {server}/api/{call} and {server}/public/api/{call} (JSON body, or multipart for
 * the two image uploads) with the envelope {"StatusCode", "Status", "Data"}: 10000 ok, 20000 no
 * data or failure (Status says why), 30000 session expired (card number and uniquesessionid do not
 * match the member's current sign-in). It also serves GET {server}/public/{en|ar}/webviews/... as
 * plain HTML pages, uploaded images under /uploads/, and generated placeholder pictures for the
 * image URLs in the data under /images/. SMS codes and e-mails are printed to the log, and the
 * latest one to each mobile (as the app sends it) or e-mail is answered by GET /outbox?to=...
 */
public class StubServer {

    static final int OK = 10000, NO_DATA = 20000, EXPIRED = 30000;
    static final String PROPERTY = "loyalty.server";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String TYPE_GENERIC = "918360000", TYPE_VOUCHER = "918360003", TYPE_MEMBER = "918360002";

    interface Call {
        JsonObject answer(JsonObject req) throws Exception;
    }

    private final String base;
    private final JsonObject db;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> verifiedMobiles = new HashSet<>();
    /** The latest SMS or mail "sent" to each mobile (as the app sends it) or e-mail: GET /outbox?to=… */
    private final Map<String, String> outbox = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Files of the multipart request being answered (calls are answered one at a time). */
    private Map<String, byte[]> files = new HashMap<>();
    private long nextCard, nextMessage, nextList, nextItem, nextUpload;

    /**
     * Starts the one server of this JVM on 127.0.0.1 on a free port, sets the system property
     * loyalty.server to its URL and returns it. When the property is already set (the server is
     * running, possibly started from another class loader), it only returns the property.
     */
    public static synchronized String start() {
        synchronized (System.getProperties()) { // the JVM-global lock, shared by all class loaders
            String running = System.getProperty(PROPERTY);
            if (running != null) {
                return running;
            }
            try {
                String url = start(0, true);
                System.setProperty(PROPERTY, url);
                return url;
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, false);
        System.setProperty(PROPERTY, url);
        System.out.println(url);
    }

    /** A daemon server (its threads are started from a daemon thread, whose status they inherit) does not keep the JVM alive. */
    static String start(int port, boolean daemon) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        StubServer[] server = {new StubServer(url, dataFile())};
        // POST /reset brings back the seed data, so that each test starts from it
        http.createContext("/reset", ex -> {
            server[0] = new StubServer(url, dataFile());
            send(ex, 200, "text/plain; charset=utf-8", "reset".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        http.createContext("/", ex -> server[0].handle(ex));
        if (daemon) {
            Thread starter = new Thread(http::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            http.start();
        }
        log("listening on " + url);
        return url;
    }

    static File dataFile() {
        String given = System.getProperty("loyalty.data");
        if (given != null) {
            return new File(given);
        }
        File here = new File("stubs/server/data.json");
        if (here.exists()) {
            return here;
        }
        try { // from target/test-classes back to the project
            File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes.getParentFile().getParentFile(), "stubs/server/data.json");
        } catch (Exception e) {
            return here;
        }
    }

    StubServer(String base, File data) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).replace("{server}", base);
        db = new JsonParser().parse(text).getAsJsonObject();
        db.add("guests", new JsonArray());
        long shift = LocalDate.now().toEpochDay() - day("17/12/2026").toEpochDay(); // the seed's validity is set around that day
        for (JsonObject m : objects(db, "members")) {
            for (String list : new String[] {"vouchers", "coupons"}) for (JsonObject v : objects(m, list)) for (String k : new String[] {"validfrom", "validto"}) v.addProperty(k, day(str(v, k)).plusDays(shift).format(DAY));
            nextCard = Math.max(nextCard, Long.parseLong(str(m, "cardnumber")) + 1);
            for (JsonObject msg : objects(m, "messages")) nextMessage = Math.max(nextMessage, Long.parseLong(str(msg, "mid")) + 1);
            for (JsonObject list : objects(m, "shoppingLists")) {
                nextList = Math.max(nextList, list.get("id").getAsLong() + 1);
                for (JsonObject item : objects(list, "items")) nextItem = Math.max(nextItem, item.get("id").getAsLong() + 1);
            }
        }
        routes();
    }

    // ---------------------------------------------------------------- calls

    private void routes() {
        on("versionCheck", req -> {
            JsonObject app = db.getAsJsonObject("app");
            boolean update = req.has("version") && req.get("version").getAsInt() < app.get("versionCode").getAsInt();
            return ok(update ? "A new version of the app is available" : "The app is up to date",
                    obj("hasUpdate", update, "url", str(app, "url")));
        });
        on("profile/FetchCountryofResidence", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : objects(db, "countries")) out.add(pick(c, "countryid", "countryname", "countryCode", "city"));
            return ok("Countries", out);
        });
        on("profile/FetchNationality", req -> ok("Nationalities", db.get("nationalities")));

        // account
        on("profile/CreateGuestProfile", req -> {
            for (JsonObject g : objects(db, "guests")) {
                if (str(g, "deviceID") != null && str(g, "deviceID").equals(str(req, "deviceID"))) return ok("Guest profile already saved", null);
            }
            db.getAsJsonArray("guests").add(pick(req, "deviceID", "deviceType", "language"));
            return ok("Guest profile saved", null);
        });
        on("profile/CustomerLoginStd", req -> {
            JsonObject m = find("members", "mobileno", str(req, "mobileno"));
            if (m == null || !str(m, "password").equals(str(req, "password"))) return fail("The mobile number or password is not correct");
            return signIn(m);
        });
        on("profile/CustomerLoginFB", req -> {
            String fbid = str(req, "fbid");
            JsonObject m = fbid == null || fbid.isEmpty() ? null : find("members", "fbid", fbid);
            if (m == null && str(req, "emailid") != null) { // first Facebook sign-in of a member: link the profile
                m = find("members", "email", str(req, "emailid"));
                if (m != null && !str(m, "fbid").isEmpty()) m = null;
                if (m != null) m.addProperty("fbid", fbid);
            }
            return m == null ? fail("No member is linked to this Facebook profile. Please register first.") : signIn(m);
        });
        on("profile/ValidateProfile", req -> {
            boolean exists = find("members", "mobileno", str(req, "mobileno")) != null || find("members", "email", str(req, "emailid")) != null;
            JsonObject res = exists ? fail("A member with this mobile number or e-mail already exists") : ok("The details can be registered", null);
            res.addProperty("IsUserExist", exists);
            return res;
        });
        on("users/getOtp", req -> {
            String mobile = str(req, "mobile");
            if (mobile == null) return fail("Please give a mobile number");
            String code = String.format("%06d", random.nextInt(1000000));
            otps.put(mobile, code);
            deliver(mobile, "SMS to +" + mobile + ": Dear " + str(req, "name") + ", your verification code is " + code);
            return ok("A verification code was sent to +" + mobile, null);
        });
        on("users/checkOtp", req -> {
            String mobile = str(req, "mobile");
            if (mobile == null || !otps.containsKey(mobile) || !otps.get(mobile).equals(str(req, "otp"))) return fail("The verification code is not correct");
            otps.remove(mobile);
            verifiedMobiles.add(mobile);
            return ok("Your mobile number is verified", null);
        });
        on("profile/CreateProfile", this::createProfile);
        on("profile/ForgotPassword", req -> {
            JsonObject m = str(req, "mobileno") != null ? find("members", "mobileno", str(req, "mobileno")) : find("members", "email", str(req, "emailid"));
            JsonObject res = m == null ? fail("No member found with this mobile number or e-mail") : ok("Member found", null);
            res.addProperty("IsUserExist", m != null);
            if (m != null) {
                res.addProperty("cardnumber", str(m, "cardnumber"));
                res.addProperty("emailid", str(m, "email"));
                res.addProperty("name", name(m));
            }
            return res;
        });
        on("password/sendMail", req -> {
            JsonObject m = member(str(req, "cardnumber"));
            if (m == null) return fail("No member found with this card number");
            String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
            m.addProperty("password", password);
            deliver(str(m, "email"), "Mail to " + str(m, "email") + "\n  Subject: Your new password\n  Dear " + name(m) + ",\n  your new password is "
                    + password + " . Please sign in with it and change it under My profile.");
            return ok("A new password was sent to " + str(m, "email"), null);
        });
        on("profile/ResetPassword", req -> {
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            String password = str(req, "password");
            if (password == null || password.length() < 8) return fail("The password must have at least 8 characters");
            m.addProperty("password", password);
            return ok("Your password was changed", null);
        });
        on("profile/UpdateMobile_Email", this::updateMobileEmail);
        on("profile/UpdateProfile", this::updateProfile);
        on("profile/ValidateSession", req -> session(req, "cardnumber") == null ? expired() : ok("The session is valid", null));
        on("getTerms", req -> ok("Terms", pick(db.getAsJsonObject("texts").getAsJsonObject("terms"), "heading", "general", "group", "warranty")));

        // home and info
        on("profile/FetchMypointsSummary", req -> {
            if (str(req, "cardnumber") == null) return fail("Sign in to see your points");
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            JsonObject res = ok("Points summary", null);
            res.addProperty("TotalPoints", num(points(m)));
            return res;
        });
        on("getBanners", req -> {
            JsonObject texts = db.getAsJsonObject("texts");
            JsonObject m = member(str(req, "userId"));
            return ok("Banners", obj("banners", db.get("banners"),
                    "title", m == null ? str(texts, "guestTitle") : "Hello, " + str(m, "fname") + "!", "message", str(texts, "guestMessage")));
        });
        on("getJoin", req -> ok("Join us", obj("content", text("join"))));
        on("getFaqContent", req -> ok("FAQ", obj("content", text("faq"))));
        on("getAbout", req -> {
            JsonObject data = pick(db.getAsJsonObject("texts").getAsJsonObject("aboutLinks"), "websiteUrl", "facebookUrl", "twitterUrl", "instagramUrl");
            data.addProperty("content", text("about"));
            return ok("About", data);
        });
        on("getFeedbackEmail", req -> {
            JsonObject c = find("countries", "countryid", str(req, "countryId"));
            return ok("Feedback e-mail", obj("email", str(c != null ? c : objects(db, "countries").get(0), "feedbackEmail")));
        });

        // profile and group
        on("profile/FetchLoyaltyProfile", req -> {
            JsonObject m = session(req, "cardnumber");
            return m == null ? expired() : ok("Profile of " + name(m), userData(m));
        });
        on("profile/FetchMyGroupMembers", req -> {
            JsonObject m = session(req, "cardnumber");
            return m == null ? expired() : ok("Group members", groupRows(m));
        });
        on("profile/ValidateMemberAdd", this::addMember);
        on("profile/UpdateGroupMemberStatus", this::updateMemberStatus);
        on("user/addimage", req -> upload("profile"));

        // transactions, points, warranty
        on("profile/FetchMyTransactions", req -> {
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            JsonArray out = new JsonArray();
            for (JsonObject t : byDate(objects(m, "transactions"), "date", true)) out.add(transaction(m, t));
            return out.size() == 0 ? fail("You have no transactions yet") : ok("Transactions", out);
        });
        on("profile/FetchMyPointsDetail", req -> {
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            TreeMap<YearMonth, Double> months = new TreeMap<>();
            for (JsonObject t : objects(m, "transactions")) {
                months.merge(YearMonth.from(day(str(t, "date"))), linePoints(t), Double::sum);
            }
            JsonArray out = new JsonArray();
            months.forEach((month, total) -> out.add(obj("Month", month.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " " + month.getYear(),
                    "MonthNumber", month.getMonthValue(), "MonthPointsTotal", total)));
            return out.size() == 0 ? fail("You have not earned points yet") : ok("Points per month", out);
        });
        on("profile/FetchWarrantyDetail", req -> {
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            JsonArray out = new JsonArray();
            for (JsonObject w : objects(m, "warranties")) out.add(warranty(m, w));
            return out.size() == 0 ? fail("You have no warranties yet") : ok("Warranties", out);
        });
        on("warranty/addimage", req -> upload("warranty"));
        on("profile/UpdateWarrantyImage", req -> {
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            for (JsonObject w : objects(m, "warranties")) {
                if (str(w, "invoiceid").equals(str(req, "invoiceid")) && str(w, "lineno").equals(str(req, "lineno"))) {
                    w.addProperty("warrantyimageurl", str(req, "imageurl"));
                    return ok("The warranty card was saved", null);
                }
            }
            return fail("No warranty found for this invoice line");
        });

        // vouchers and coupons
        on("profile/fetchmyvoucher", req -> {
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            JsonArray out = new JsonArray();
            for (JsonObject v : objects(m, "vouchers")) if (usable(v)) out.add(v);
            return out.size() == 0 ? fail("You have no vouchers right now") : ok("Vouchers", out);
        });
        on("profile/MyUsedVoucher", req -> {
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            JsonArray out = new JsonArray();
            for (JsonObject v : byDate(objects(m, "vouchers"), "redemptiondate", false)) if (str(v, "redemptiondate") != null) out.add(v);
            return out.size() == 0 ? fail("You have not used any vouchers yet") : ok("Used vouchers", out);
        });
        on("profile/Transfermyvouchers", this::transferVoucher);
        on("profile/FetchMyCoupon", req -> {
            JsonObject m = session(req, "cardnumber");
            if (m == null) return expired();
            JsonArray out = new JsonArray();
            for (JsonObject c : objects(m, "coupons")) if (usable(c)) out.add(c);
            return out.size() == 0 ? fail("You have no coupons right now") : ok("Coupons", out);
        });

        // offers, stores, leaflets
        on("profile/FetchStores", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : objects(db, "stores")) {
                if (str(req, "countryid") != null && !str(req, "countryid").equals(str(s, "countryid"))) continue;
                JsonObject row = pick(s, "id", "storename", "latitude", "longitude", "geofenceradius", "countryid");
                row.addProperty("countryname", str(find("countries", "countryid", str(s, "countryid")), "countryname"));
                out.add(row);
            }
            return out.size() == 0 ? fail("No stores in this country") : ok("Stores", out);
        });
        on("profile/FetchMyOffers", req -> {
            JsonObject m = member(str(req, "cardNumber"));
            JsonArray out = new JsonArray();
            for (JsonObject s : objects(db, "stores")) {
                boolean wanted = str(req, "store") != null ? str(req, "store").equals(str(s, "id"))
                        : m == null || str(m, "countryofresidenceid").equals(str(s, "countryid"));
                if (wanted) for (JsonObject o : objects(s, "offers")) out.add(o);
            }
            return out.size() == 0 ? fail("There are no offers for this store right now") : ok("Offers", out);
        });
        on("getNewLeaflets", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject l : objects(db, "leaflets")) {
                if (str(req, "country") == null || str(req, "country").equals(str(l, "countryid"))) {
                    out.add(pick(l, "coverName", "coverImage", "description", "images"));
                }
            }
            return out.size() == 0 ? fail("There are no leaflets for this country right now") : ok("Leaflets", obj("Leaflets", out));
        });

        // shopping lists
        on("shopping/fetchbag", req -> bags(str(req, "userId"), "Shopping lists"));
        on("shopping/createbag", req -> {
            JsonObject m = member(str(req, "userId"));
            if (m == null) return fail("Sign in to keep shopping lists");
            if (str(req, "title") == null || str(req, "title").trim().isEmpty()) return fail("Please give the list a name");
            array(m, "shoppingLists").add(obj("id", nextList++, "title", str(req, "title"), "created_at", now(),
                    "sharedWith", new JsonArray(), "items", new JsonArray()));
            return bags(str(m, "cardnumber"), "The shopping list was created");
        });
        on("shopping/updatebag", req -> {
            JsonObject list = listFor(str(req, "userId"), str(req, "id"));
            if (list == null) return fail("Shopping list not found");
            if (str(req, "title") != null) list.addProperty("title", str(req, "title"));
            return bags(str(req, "userId"), "The shopping list was renamed");
        });
        on("shopping/deletebag", req -> {
            String user = str(req, "userId");
            JsonObject list = listFor(user, str(req, "id"));
            if (list == null) return fail("Shopping list not found");
            JsonObject owner = owner(list);
            if (str(owner, "cardnumber").equals(user)) owner.getAsJsonArray("shoppingLists").remove(list);
            else remove(list.getAsJsonArray("sharedWith"), user); // a shared list only leaves this member's lists
            return bags(user, "The shopping list was deleted");
        });
        on("shopping/sharebag", req -> {
            JsonObject list = list(str(req, "wid"));
            if (list == null) return fail("Shopping list not found");
            JsonObject owner = owner(list);
            int shared = 0;
            for (JsonObject s : objects(req, "shareIds")) {
                JsonObject to = member(str(s, "shareId"));
                if (to == null || to == owner || contains(list.getAsJsonArray("sharedWith"), str(to, "cardnumber"))) continue;
                list.getAsJsonArray("sharedWith").add(str(to, "cardnumber"));
                message(to, TYPE_GENERIC, name(owner) + " shared the shopping list \"" + str(list, "title") + "\" with you.");
                shared++;
            }
            return shared == 0 ? fail("The list is already shared with these members")
                    : ok("The shopping list was shared with " + shared + (shared == 1 ? " member" : " members"), null);
        });
        on("shopping/fetchitems", req -> items(list(str(req, "wid")), "Items"));
        on("shopping/createitem", req -> {
            JsonObject list = list(str(req, "wid"));
            if (list == null) return fail("Shopping list not found");
            if (str(req, "title") == null) return fail("Please give the item a name");
            addItem(list, req);
            return items(list, "The item was added");
        });
        on("shopping/createmultipleitem", req -> {
            JsonObject list = list(str(req, "wid"));
            if (list == null) return fail("Shopping list not found");
            List<JsonObject> add = objects(req, "Data");
            for (JsonObject item : add) addItem(list, item);
            return items(list, add.size() + (add.size() == 1 ? " item was" : " items were") + " added to " + str(list, "title"));
        });
        on("shopping/updateitem", req -> {
            JsonObject list = list(str(req, "wid"));
            if (list == null) return fail("Shopping list not found");
            for (JsonObject given : objects(req, "Data")) {
                JsonObject item = str(given, "id") == null ? null : byId(objects(list, "items"), str(given, "id"));
                if (item == null) {
                    addItem(list, given);
                    continue;
                }
                for (String key : new String[] {"title", "quantity", "unit", "completed"}) {
                    JsonElement value = given.get(key);
                    if (value != null) item.add(key, key.equals("completed") || value.isJsonNull() ? value : new JsonPrimitive(string(value)));
                }
            }
            return items(list, "The shopping list was saved");
        });
        on("shopping/deleteitem", req -> {
            JsonObject list = list(str(req, "wid"));
            JsonObject item = list == null ? null : byId(objects(list, "items"), str(req, "id"));
            if (item == null) return fail("Item not found");
            list.getAsJsonArray("items").remove(item);
            return items(list, "The item was deleted");
        });

        // messages
        on("fetchMessages", req -> {
            JsonObject m = member(str(req, "cardNumber"));
            JsonArray out = new JsonArray();
            if (m != null) for (JsonObject msg : byStamp(objects(m, "messages"))) out.add(msg);
            return out.size() == 0 ? fail("You have no messages") : ok("Messages", out);
        });
        on("deleteMessage", req -> {
            JsonObject m = member(str(req, "cardNumber"));
            JsonObject msg = m == null ? null : find(objects(m, "messages"), "mid", str(req, "mid"));
            if (msg == null) return fail("Message not found");
            m.getAsJsonArray("messages").remove(msg);
            return ok("The message was deleted", null);
        });
    }

    private JsonObject signIn(JsonObject m) {
        m.addProperty("uniquesessionid", UUID.randomUUID().toString());
        return ok("Welcome, " + str(m, "fname") + "!", userData(m));
    }

    private JsonObject createProfile(JsonObject req) {
        String mobile = str(req, "mobileno"), email = str(req, "emailid");
        if (mobile == null || email == null || str(req, "fname") == null) return fail("Please fill in all fields");
        if (find("members", "mobileno", mobile) != null || find("members", "email", email) != null) {
            return fail("A member with this mobile number or e-mail already exists");
        }
        if (!verifiedMobiles.contains(mobile)) return fail("Please verify your mobile number first");
        if (str(req, "password") == null || str(req, "password").length() < 8) return fail("The password must have at least 8 characters");
        String card = Long.toString(nextCard++);
        String fname = str(req, "fname");
        JsonObject m = obj("cardnumber", card, "mobileno", mobile, "email", email, "password", str(req, "password"),
                "title", str(req, "title"), "fname", fname, "lname", str(req, "lname"), "birthdate", str(req, "birthdate"),
                "nationalityid", str(req, "nationalityid"), "countryofresidenceid", str(req, "countryofresidenceid"),
                "fbid", str(req, "fbid") == null ? "" : str(req, "fbid"),
                "profilerurl", str(req, "fbcustomerpicurl") == null ? "" : str(req, "fbcustomerpicurl"),
                "referralcode", (fname.replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4).toUpperCase(Locale.ROOT) + card.substring(card.length() - 4),
                "deviceid", str(req, "deviceid") == null ? "" : str(req, "deviceid"));
        for (String list : new String[] {"transactions", "warranties", "vouchers", "coupons", "messages", "shoppingLists"}) m.add(list, new JsonArray());
        db.getAsJsonArray("members").add(m);
        verifiedMobiles.remove(mobile);
        message(m, TYPE_GENERIC, "Welcome to the loyalty club, " + fname + "! Your card number is " + card + ".");
        JsonObject referrer = str(req, "referrecode") == null ? null : find("members", "referralcode", str(req, "referrecode"));
        if (referrer != null) message(referrer, TYPE_GENERIC, name(m) + " joined the club with your referral code.");
        return signIn(m);
    }

    private JsonObject updateProfile(JsonObject req) {
        JsonObject m = session(req, "cardnumber");
        if (m == null) return expired();
        // fields the request leaves null stay as they are
        for (String key : new String[] {"fname", "lname", "address1", "address2", "zipCode", "numberofchildren", "birthdate", "anniversary",
                "gender", "homelandline", "maritalstatus", "profilerurl", "deviceid", "deviceType", "osversion", "carrier", "model"}) {
            if (str(req, key) != null) m.addProperty(key, str(req, key));
        }
        if (str(req, "city") != null) m.addProperty("city", str(req, "city"));
        JsonObject nationality = find("nationalities", "name", str(req, "nationality"));
        if (nationality != null) m.addProperty("nationalityid", str(nationality, "id"));
        return ok("Your profile was updated", userData(m));
    }

    private JsonObject updateMobileEmail(JsonObject req) {
        JsonObject m = session(req, "cardnumber");
        if (m == null) return expired();
        if (!str(m, "password").equals(str(req, "password"))) return fail("The password is not correct");
        String email = str(req, "emailid"), mobile = str(req, "mobileno");
        if (email != null) {
            JsonObject other = find("members", "email", email);
            if (other != null && other != m) return fail("This e-mail is already used by another member");
            m.addProperty("email", email);
            return ok("Your e-mail was changed", null);
        }
        if (mobile != null) {
            JsonObject other = find("members", "mobileno", mobile);
            if (other != null && other != m) return fail("This mobile number is already used by another member");
            if (!verifiedMobiles.remove(mobile)) return fail("Please verify the new mobile number first");
            m.addProperty("mobileno", mobile);
            return ok("Your mobile number was changed", null);
        }
        return fail("Please give a new e-mail or mobile number");
    }

    private JsonObject addMember(JsonObject req) {
        JsonObject admin = session(req, "admincardnumber");
        if (admin == null) return expired();
        String adminCard = str(admin, "cardnumber"), card = str(req, "membercardnumber");
        JsonObject member = member(card);
        if (member == null) return fail("No member found with card number " + card);
        if (member == admin) return fail("This is your own card");
        JsonObject group = groupOf(adminCard, false);
        if (group != null && !adminCard.equals(str(group, "admin"))) return fail("Only the group admin can add members");
        if (groupOf(card, true) != null) return fail(name(member) + " already belongs to a group or has an open invitation");
        if (group == null) {
            group = obj("admin", adminCard, "members", new JsonArray());
            db.getAsJsonArray("groups").add(group);
        }
        if (group.getAsJsonArray("members").size() + 1 >= 4) return fail("A group can have at most 4 members");
        group.getAsJsonArray("members").add(obj("card", card, "status", "Tentative"));
        JsonObject msg = message(member, TYPE_MEMBER, name(admin) + " invites you to join the group.");
        msg.addProperty("card", card);
        msg.addProperty("adminCard", adminCard);
        msg.addProperty("memberCard", card);
        return ok("An invitation was sent to " + name(member), null);
    }

    private JsonObject updateMemberStatus(JsonObject req) {
        JsonObject member = member(str(req, "membercardnumber")), admin = member(str(req, "admincardnumber"));
        String sid = str(req, "uniquesessionid");
        // the invited member answers; the admin's session is accepted as well
        if (member == null || admin == null || sid == null
                || !(sid.equals(str(member, "uniquesessionid")) || sid.equals(str(admin, "uniquesessionid")))) return expired();
        JsonObject group = find("groups", "admin", str(admin, "cardnumber"));
        JsonObject entry = group == null ? null : find(objects(group, "members"), "card", str(member, "cardnumber"));
        if (entry == null) return fail("No invitation found for this group");
        if ("Approved".equalsIgnoreCase(str(req, "status"))) {
            entry.addProperty("status", "Accepted");
            message(admin, TYPE_GENERIC, name(member) + " joined your group.");
            return ok("You joined the group of " + name(admin), null);
        }
        if ("Delete".equalsIgnoreCase(str(req, "status"))) {
            boolean wasInvite = "Tentative".equalsIgnoreCase(str(entry, "status"));
            group.getAsJsonArray("members").remove(entry);
            if (group.getAsJsonArray("members").size() == 0) db.getAsJsonArray("groups").remove(group);
            message(admin, TYPE_GENERIC, name(member) + (wasInvite ? " declined your group invitation." : " left your group."));
            return ok(wasInvite ? "The invitation was declined" : "The member left the group", null);
        }
        return fail("Unknown status " + str(req, "status"));
    }

    private JsonObject transferVoucher(JsonObject req) {
        JsonObject from = session(req, "cardfrom");
        if (from == null) return expired();
        JsonObject to = member(str(req, "cardto"));
        JsonObject voucher = find(objects(from, "vouchers"), "voucherid", str(req, "voucherid"));
        if (voucher == null || !usable(voucher)) return fail("This voucher can no longer be transferred");
        JsonObject group = groupOf(str(from, "cardnumber"), false);
        if (to == null || to == from || group == null || groupOf(str(to, "cardnumber"), false) != group) {
            return fail("Vouchers can only be transferred to members of your group");
        }
        from.getAsJsonArray("vouchers").remove(voucher);
        array(to, "vouchers").add(voucher);
        message(to, TYPE_VOUCHER, name(from) + " transferred a voucher to you: " + str(voucher, "message") + ".");
        return ok("The voucher was transferred to " + name(to), null);
    }

    private JsonObject upload(String kind) {
        byte[] image = files.get("image");
        if (image == null || image.length == 0) return fail("No image was received");
        String path = "/uploads/" + kind + "-" + (nextUpload++) + (isPng(image) ? ".png" : ".jpg");
        images.put(path, image);
        return ok("The image was uploaded", obj("image", base + path));
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject member(String card) {
        return card == null ? null : find("members", "cardnumber", card);
    }

    /** The member whose card (under cardKey) and current session id are in the request, or null. */
    private JsonObject session(JsonObject req, String cardKey) {
        JsonObject m = member(str(req, cardKey));
        String sid = str(req, "uniquesessionid");
        return m != null && sid != null && sid.equals(str(m, "uniquesessionid")) ? m : null;
    }

    private String name(JsonObject m) {
        return (str(m, "fname") + " " + (str(m, "lname") == null ? "" : str(m, "lname"))).trim();
    }

    private JsonObject userData(JsonObject m) {
        JsonObject d = pick(m, "cardnumber", "uniquesessionid", "title", "fname", "lname", "gender", "birthdate", "email", "mobileno", "password",
                "referralcode", "profilerurl", "deviceid", "address1", "address2", "address3", "zipCode", "anniversary", "numberofchildren",
                "religion", "occupation", "maritalstatus", "annualincome", "homelandline");
        d.addProperty("facebookid", str(m, "fbid"));
        d.addProperty("nationality", str(find("nationalities", "id", str(m, "nationalityid")), "name"));
        JsonObject country = find("countries", "countryid", str(m, "countryofresidenceid"));
        d.addProperty("countryofresidence", str(country, "countryname"));
        d.addProperty("city", country == null ? null : str(find(objects(country, "city"), "cityid", str(m, "city")), "cityname"));
        d.addProperty("pointstotal", num(points(m)));
        d.addProperty("grouppointstotal", num(groupPoints(m)));
        return d;
    }

    private double points(JsonObject m) {
        double total = 0;
        for (JsonObject t : objects(m, "transactions")) total += linePoints(t);
        return total;
    }

    private double linePoints(JsonObject transaction) {
        double total = 0;
        for (JsonObject line : objects(transaction, "lines")) total += line.get("points").getAsDouble();
        return total;
    }

    /** The group of this card: as admin, or as member (accepted only, unless withInvites). */
    private JsonObject groupOf(String card, boolean withInvites) {
        for (JsonObject g : objects(db, "groups")) {
            if (card.equals(str(g, "admin"))) return g;
            for (JsonObject e : objects(g, "members")) {
                if (card.equals(str(e, "card")) && (withInvites || "Accepted".equalsIgnoreCase(str(e, "status")))) return g;
            }
        }
        return null;
    }

    private double groupPoints(JsonObject m) {
        JsonObject g = groupOf(str(m, "cardnumber"), false);
        if (g == null) return points(m);
        double total = points(member(str(g, "admin")));
        for (JsonObject e : objects(g, "members")) if ("Accepted".equalsIgnoreCase(str(e, "status"))) total += points(member(str(e, "card")));
        return total;
    }

    /** Admin first, then the members with their status; a member without a group is the admin of a group of one. */
    private JsonArray groupRows(JsonObject m) {
        JsonObject g = groupOf(str(m, "cardnumber"), false);
        String admin = g == null ? str(m, "cardnumber") : str(g, "admin");
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {admin, "Admin"});
        if (g != null) for (JsonObject e : objects(g, "members")) rows.add(new String[] {str(e, "card"), str(e, "status")});
        double groupTotal = groupPoints(m);
        JsonArray out = new JsonArray();
        for (String[] row : rows) {
            JsonObject who = member(row[0]);
            out.add(obj("name", name(who), "pointstotal", points(who), "grouppointstotal", groupTotal, "cardnumber", row[0],
                    "statecode", row[1], "groupcardnumber", admin));
        }
        return out;
    }

    private String money(JsonObject m, double amount) {
        JsonObject c = find("countries", "countryid", str(m, "countryofresidenceid"));
        return c == null ? String.format(Locale.ROOT, "%.2f", amount)
                : str(c, "currency") + " " + String.format(Locale.ROOT, "%." + c.get("decimals").getAsInt() + "f", amount);
    }

    private JsonObject transaction(JsonObject m, JsonObject t) {
        JsonArray lines = new JsonArray();
        double total = 0, points = 0;
        int count = 0;
        for (JsonObject line : objects(t, "lines")) {
            int quantity = line.get("quantity").getAsInt();
            double amount = quantity * line.get("price").getAsDouble();
            total += amount;
            points += line.get("points").getAsDouble();
            count += quantity;
            lines.add(obj("lineno", str(line, "lineno"), "itemcode", str(line, "itemcode"), "name", str(line, "name"),
                    "quantity", String.valueOf(quantity), "prize", money(m, amount), "points", num(line.get("points").getAsDouble())));
        }
        JsonObject store = find("stores", "id", str(t, "store"));
        return obj("invoicenumber", str(t, "invoicenumber"), "date", str(t, "date"), "storename", str(store, "storename"),
                "totalamount", money(m, total), "pointearned", num(points), "totaliteam", String.valueOf(count), "transactions", lines);
    }

    private JsonObject warranty(JsonObject m, JsonObject w) {
        JsonObject out = w.deepCopy();
        JsonObject t = find(objects(m, "transactions"), "invoicenumber", str(w, "invoiceid"));
        JsonObject line = t == null ? null : find(objects(t, "lines"), "lineno", str(w, "lineno"));
        if (line != null) {
            out.addProperty("invoicedate", str(t, "date"));
            out.addProperty("itemcode", str(line, "itemcode"));
            out.addProperty("itemname", str(line, "name"));
            out.addProperty("quantity", str(line, "quantity"));
            out.addProperty("amount", money(m, line.get("quantity").getAsInt() * line.get("price").getAsDouble()));
        }
        return out;
    }

    /** Not redeemed and valid today. */
    private boolean usable(JsonObject voucher) {
        LocalDate today = LocalDate.now();
        return str(voucher, "redemptiondate") == null && !today.isBefore(day(str(voucher, "validfrom"))) && !today.isAfter(day(str(voucher, "validto")));
    }

    private JsonObject message(JsonObject to, String type, String text) {
        JsonObject msg = obj("mid", String.valueOf(nextMessage++), "mtype", type, "message", text, "created_at", now());
        array(to, "messages").add(msg);
        log("message to " + str(to, "cardnumber") + ": " + text);
        return msg;
    }

    private List<JsonObject[]> allLists() {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject m : objects(db, "members")) for (JsonObject l : objects(m, "shoppingLists")) out.add(new JsonObject[] {m, l});
        return out;
    }

    private JsonObject list(String id) {
        for (JsonObject[] ml : allLists()) if (str(ml[1], "id").equals(id)) return ml[1];
        return null;
    }

    private JsonObject owner(JsonObject list) {
        for (JsonObject[] ml : allLists()) if (ml[1] == list) return ml[0];
        return null;
    }

    /** The list with this id if the user owns it or it is shared with the user. */
    private JsonObject listFor(String user, String id) {
        JsonObject list = list(id);
        return list != null && (str(owner(list), "cardnumber").equals(user) || contains(list.getAsJsonArray("sharedWith"), user)) ? list : null;
    }

    private JsonObject bags(String user, String status) {
        JsonArray out = new JsonArray();
        for (JsonObject[] ml : allLists()) {
            if (str(ml[0], "cardnumber").equals(user) || contains(ml[1].getAsJsonArray("sharedWith"), user)) out.add(pick(ml[1], "id", "title", "created_at"));
        }
        return ok(out.size() == 0 ? "You have no shopping lists yet" : status, out);
    }

    private JsonObject items(JsonObject list, String status) {
        if (list == null) return fail("Shopping list not found");
        JsonArray items = list.getAsJsonArray("items");
        return ok(items.size() == 0 ? "There are no items in this list yet" : status, items);
    }

    private void addItem(JsonObject list, JsonObject given) {
        JsonObject item = obj("id", nextItem++, "title", str(given, "title"), "quantity", str(given, "quantity"), "unit", str(given, "unit"),
                "completed", given.has("completed") && !given.get("completed").isJsonNull() ? given.get("completed").getAsInt() : 0, "created_at", now());
        list.getAsJsonArray("items").add(item);
    }

    private void deliver(String to, String text) {
        outbox.put(to, text);
        log(text);
    }

    private String text(String key) {
        return str(db.getAsJsonObject("texts"), key);
    }

    // ---------------------------------------------------------------- HTTP

    private void on(String call, Call answer) {
        calls.put(call.toLowerCase(Locale.ROOT), answer);
    }

    /** The call for "x/profile/FetchStores" is the first that matches its last part(s). */
    private Call route(String call) {
        String rest = call.toLowerCase(Locale.ROOT);
        while (!rest.isEmpty()) {
            if (calls.containsKey(rest)) return calls.get(rest);
            rest = rest.contains("/") ? rest.substring(rest.indexOf('/') + 1) : "";
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher webview = Pattern.compile("/public/(en|ar)/webviews/(.+)").matcher(path);
            int api = path.indexOf("/api/");
            if (webview.matches()) {
                send(ex, 200, "text/html; charset=utf-8", webview(webview.group(1), webview.group(2), query(ex, "countryId")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/outbox") && outbox.containsKey(String.valueOf(query(ex, "to")))) {
                send(ex, 200, "text/plain; charset=utf-8", outbox.get(String.valueOf(query(ex, "to"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", placeholder(path.substring(8)));
            } else if (path.startsWith("/uploads/") && images.containsKey(path)) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", images.get(path));
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "text/html; charset=utf-8", page("Download", "<p>The newest version of the app is version "
                        + db.getAsJsonObject("app").get("versionCode") + ".</p>", false).getBytes(StandardCharsets.UTF_8));
            } else if (api >= 0 && "POST".equals(ex.getRequestMethod())) {
                Call call = route(path.substring(api + 5));
                JsonObject res;
                synchronized (this) {
                    JsonObject req = body(ex);
                    res = call == null ? fail("Unknown call " + path) : call.answer(req);
                }
                log(path + " -> " + res.get("StatusCode") + " " + str(res, "Status"));
                send(ex, call == null ? 404 : 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // no kept-alive connections: the app's one HTTP client outlives each test's app
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String pair : q.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key) && kv.length == 2) return URLDecoder.decode(kv[1], "UTF-8");
        }
        return null;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) read.write(chunk, 0, n);
        byte[] bytes = read.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        files = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) return multipart(bytes, type);
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    /** Text parts become request fields; file parts go to files. */
    private JsonObject multipart(byte[] bytes, String type) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(bytes, StandardCharsets.ISO_8859_1); // one char per byte
        JsonObject req = new JsonObject();
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, split).contains("filename=")) files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            else req.addProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return req;
    }

    private String webview(String lang, String page, String countryId) {
        JsonObject texts = db.getAsJsonObject("texts"), terms = texts.getAsJsonObject("terms");
        JsonObject country = find("countries", "countryid", countryId);
        String content;
        String title;
        if (page.startsWith("terms/")) {
            String kind = page.substring(6);
            title = str(terms, "heading") + " - " + kind;
            content = str(terms, kind);
        } else {
            title = page.equals("faq") ? "FAQ" : page.equals("charter") ? "Charter" : page.equals("tellmemore") ? "Tell me more" : page;
            content = str(texts, page);
        }
        return page(title, "<p><i>Country: " + (country == null ? "all countries" : str(country, "countryname")) + "</i></p>"
                + (content == null ? "<p>This page has no content yet.</p>" : content), lang.equals("ar"));
    }

    private static String page(String title, String body, boolean rtl) {
        return "<!DOCTYPE html><html" + (rtl ? " lang=\"ar\" dir=\"rtl\"" : " lang=\"en\"") + "><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head>"
                + "<body style=\"font-family:sans-serif;padding:12px\"><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private final Map<String, byte[]> placeholders = new HashMap<>();

    /** A plain picture for an image URL of the data: one solid colour, after its name. */
    private synchronized byte[] placeholder(String name) throws IOException {
        if (!placeholders.containsKey(name)) {
            BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.92f));
            g.fillRect(0, 0, 640, 360);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholders.put(name, out.toByteArray());
        }
        return placeholders.get(name);
    }

    private static boolean isPng(byte[] b) {
        return b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject reply(int code, String status, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", code);
        o.addProperty("Status", status);
        if (data != null) o.add("Data", data);
        return o;
    }

    static JsonObject ok(String status, JsonElement data) {
        return reply(OK, status, data);
    }

    static JsonObject fail(String status) {
        return reply(NO_DATA, status, null);
    }

    static JsonObject expired() {
        return reply(EXPIRED, "Your session has expired. Please sign in again.", null);
    }

    /** An object from key, value pairs; null values are left out. */
    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** A copy of the given keys of o (those it has). */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) out.add(k, o.get(k).deepCopy());
        return out;
    }

    static String str(JsonObject o, String key) {
        return o == null ? null : string(o.get(key));
    }

    static String string(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The objects in the array o[key] (created empty when missing). */
    static List<JsonObject> objects(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    /** The array o[key] (created empty when missing). */
    static JsonArray array(JsonObject o, String key) {
        objects(o, key);
        return o.getAsJsonArray(key);
    }

    private JsonObject find(String table, String key, String value) {
        return find(objects(db, table), key, value);
    }

    static JsonObject find(List<JsonObject> rows, String key, String value) {
        if (value != null) for (JsonObject row : rows) if (value.equalsIgnoreCase(str(row, key))) return row;
        return null;
    }

    static JsonObject byId(List<JsonObject> rows, String id) {
        return find(rows, "id", id);
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    static void remove(JsonArray a, String value) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().equals(value)) a.remove(i);
    }

    /** Rows sorted by a dd/MM/yyyy field; rows without it go last. */
    static List<JsonObject> byDate(List<JsonObject> rows, String key, boolean newestFirst) {
        rows.sort((a, b) -> {
            LocalDate x = str(a, key) == null ? LocalDate.MIN : day(str(a, key)), y = str(b, key) == null ? LocalDate.MIN : day(str(b, key));
            return newestFirst ? y.compareTo(x) : x.compareTo(y);
        });
        return rows;
    }

    /** Newest first by created_at. */
    static List<JsonObject> byStamp(List<JsonObject> rows) {
        rows.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
        return rows;
    }

    static LocalDate day(String ddMMyyyy) {
        return LocalDate.parse(ddMMyyyy, DAY);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static String num(double d) {
        return java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }
}
