/*
 * Stand-in for the school web service, which can't be had: a small working replacement. It answers
 * api.school-portal.example/Service1.svc/web/<op>/..., the fee pages on fees.school-portal.example, the
 * bus page and links on school-portal.example and the attachments on files.school-portal.example. Every
 * reply is computed from the data file (school-data.json), kept in memory: logins, leaves, feedback and
 * password changes update it. The app reaches it with its own URLs through the JVM proxy settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SchoolServer implements HttpHandler {

    static final String API = "/Service1.svc/web/";
    static final String FILES = "http://files.school-portal.example";
    static final String JSON = "application/json; charset=utf-8";
    // The ids a path can carry, by letter: S school, Y academic year, C standard, R stream, D division,
    // I student, T student trans.
    static final String IDS = "SYCRDIT";
    static final String[] ID_NAMES = {"SchoolId", "AcademicyearId", "StandardId", "StreamId", "DivisionId", "StudentId", "StudentTransId"};
    static final String[] CLASS_KEYS = {"StandardId", "StreamId", "DivisionId"};
    static final String ISO = "yyyy-MM-dd", SHOWN = "dd-MM-yyyy", YEAR_BOUND = "MM/dd/yyyy hh:mm:ss a";

    // op -> {collection, path ids, further path parts}. A further part filters the rows on the field of
    // its name; one starting with '-' is read by the op itself.
    static final Map<String, String[]> OPS = new HashMap<>();

    static void op(String op, String collection, String ids, String... more) {
        String[] spec = new String[more.length + 2];
        spec[0] = collection;
        spec[1] = ids;
        System.arraycopy(more, 0, spec, 2, more.length);
        OPS.put(op, spec);
    }

    static {
        op("checkVersion", "checkVersion", "S");
        op("getMenuForAndroid", "menu", "S");
        op("profileV1", "profile", "TS");
        op("getAcademicYear", "academicYear", "SY");
        op("getNoticeNew", "notices", "SYTCRD");
        op("getHomework", "homework", "SYCRD");
        op("getSubjectHomework", "subjectHomework", "SYCRD", "date");
        op("getClassHomework", "classHomework", "SYCRDT");
        op("getHolidayHomwork", "holidayHomework", "SYCRDIT");
        op("getAttendanceDetail", "attendance", "SYCDIT", "-from", "-from2", "-to");
        op("getAttendanceGraph", "attendance", "SYCDT");
        op("getAchievement", "achievements", "SYT");
        op("getTransportDetail", "transport", "SYT");
        op("getFees", "fees", "SYT");
        op("getFeesUrl", "fees", "SYCDIT");
        op("getRemark", "remarks", "SYT");
        op("getMealMenu", "mealMenu", "SYC", "mealDate");
        op("getSyllabus", "syllabus", "SYCRDT");
        op("getAssignment", "assignments", "SYCRDT");
        op("getLeaveType", "leaveTypes", "SYCRDT");
        op("getLeave", "leaves", "SYCRDIT");
        op("getTimeTable", "timeTable", "SYCRDIT");
        op("getBusTrackingV1", "transport", "SYT", "-type");
        op("getBusTrackingWebUrlPickupDrop", "transport", "SYCDIT", "-type");
        op("getExamTimeTable", "examTimeTable", "SYCDIT");
        op("getCalendarData", "calendar", "SYCDIT");
        op("getFeedbackCategory", "feedbackCategories", "S");
        op("getExamResults", "marksheets", "SYCRDIT");
        op("getPaper", "papers", "SYCRDIT");
        op("getPtm", "ptm", "SYCDIT");
        op("getPhotoGallery", "albums", "SYCDIT");
        op("getAnandNiketanExamResultType", "resultTypes", "SYCRDIT");
        op("getAnandNiketanExamResult", "results", "SYCRDIT", "typeId");
        op("getSankalpExamResultType", "examTypes", "SYCDIT");
        op("getSankalpExamResultList", "exams", "SYCDIT", "typeId");
        op("getSankalpExamResultData", "examMarks", "SYCDIT", "typeId", "ExamId");
    }

    private final JSONObject data;
    private final File files;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, String>> feePageRequests = new ArrayList<>();
    private HttpServer server;
    private int port;

    public SchoolServer() throws IOException {
        this(new File(System.getProperty("school.data", "stubs/server/school-data.json")));
    }

    public SchoolServer(File dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage());
        }
        File dir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        files = new File(System.getProperty("school.files", dir.isDirectory() ? dir.getPath() : "stubs/server/files"));
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return this.port = server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return port;
    }

    /** Sends the JVM's http requests, and so the app's, to this server. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The live data: the file's content with what the app has sent since (leaves, feedback, devices). */
    public synchronized JSONObject data() {
        return data;
    }

    /** The headers (names lowercased) and url of each request to the fee pages. */
    public synchronized List<Map<String, String>> feePageRequests() {
        return new ArrayList<>(feePageRequests);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("school.port", 8080);
        SchoolServer server = args.length > 1 ? new SchoolServer(new File(args[1])) : new SchoolServer();
        System.out.println("School server on 127.0.0.1:" + server.start(port));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = uri.getPath();
            if (path.startsWith(API)) {
                String[] parts = path.substring(API.length()).split("/", -1);
                JSONObject body = "POST".equals(ex.getRequestMethod()) ? new JSONObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)) : null;
                JSONObject reply = api(parts[0], Arrays.copyOfRange(parts, 1, parts.length), body);
                if (reply == null) {
                    send(ex, 404, "text/plain", "Endpoint not found.");
                } else {
                    send(ex, 200, JSON, new JSONObject().put(parts[0] + "Result", reply).toString());
                }
            } else if (host.startsWith("fees.")) {
                feePage(ex, "http://" + host + path);
            } else if (!sitePage(ex, "http://" + host + path, query(uri.getRawQuery()))) {
                file(ex, path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    JSONObject api(String op, String[] args, JSONObject body) throws Exception {
        String[] spec = OPS.get(op);
        if (spec != null) {
            return query(op, spec, args);
        }
        switch (op) {
            case "loginV2": return login(body);
            case "logoutV1": return logout(body);
            case "newLeave": return newLeave(body);
            case "giveFeedback": return giveFeedback(body);
            case "getSchools": return getSchools(args);
            case "getStandard": return getStandard(args);
            case "forgotPassword": return forgotPassword(args);
            case "getChangePassword": return changePassword(args);
        }
        return null;
    }

    /** The rows of the school, of the classes and of the student that the path's ids select. */
    JSONObject query(String op, String[] spec, String[] args) throws Exception {
        String ids = spec[1];
        if (args.length != ids.length() + spec.length - 2) {
            return reply(false, "Invalid request", null);
        }
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            p.put(i < ids.length() ? ID_NAMES[IDS.indexOf(ids.charAt(i))] : spec[2 + i - ids.length()], args[i]);
        }
        JSONObject school = find(data.getJSONArray("schools"), "SchoolId", p.get("SchoolId"));
        if (school == null) {
            return reply(false, "School not found", null);
        }
        if (p.containsKey("AcademicyearId") && !p.get("AcademicyearId").equals(school.getJSONObject("academicYear").getString("id"))) {
            return reply(false, "Academic year not found", null);
        }
        JSONObject student = null;
        if (p.containsKey("StudentTransId")) {
            student = student(p.get("StudentTransId"), school);
            if (student == null || p.containsKey("StudentId") && !p.get("StudentId").equals(student.getString("StudentId"))) {
                return reply(false, "Student not found", null);
            }
            for (String key : CLASS_KEYS) {
                if (!p.containsKey(key)) {
                    p.put(key, student.getString(key));
                }
            }
        }
        List<JSONObject> owners = new ArrayList<>();
        owners.add(school);
        boolean byClass = p.containsKey("StandardId");
        JSONArray classes = school.optJSONArray("classes");
        for (int i = 0; byClass && classes != null && i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            boolean match = true;
            for (String key : CLASS_KEYS) {
                match &= !p.containsKey(key) || p.get(key).equals(c.getString(key));
            }
            if (match) {
                owners.add(c);
            }
        }
        if (byClass && owners.size() == 1) {
            return reply(false, "Class not found", null);
        }
        if (student != null) {
            owners.add(student);
        }
        JSONObject object = null;
        JSONArray rows = new JSONArray();
        for (JSONObject owner : owners) {
            Object value = owner.opt(spec[0]);
            if (value instanceof JSONObject) {
                object = new JSONObject(value.toString());
            }
            for (int i = 0; value instanceof JSONArray && i < ((JSONArray) value).length(); i++) {
                JSONObject row = ((JSONArray) value).getJSONObject(i);
                boolean match = true;
                for (int j = 2; j < spec.length; j++) {
                    match &= spec[j].startsWith("-") || day(row.optString(spec[j])).equals(day(p.get(spec[j])));
                }
                if (match) {
                    rows.put(new JSONObject(row.toString()));
                }
            }
        }
        switch (op) {
            case "getMenuForAndroid":
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    row.put("status", row.optBoolean("status", true)).put("detail", row.optString("detail")).put("orderNo", row.optString("orderNo", "" + (i + 1)));
                }
                break;
            case "profileV1":
                JSONObject c = find(classes, "StandardId", student.getString("StandardId"), "DivisionId", student.getString("DivisionId"));
                object.put("standard", c.getString("standard")).put("division", c.getString("division"));
                break;
            case "getAcademicYear":
                long days = (parse(object.getString("endDate"), YEAR_BOUND).getTime() - parse(object.getString("startDate"), YEAR_BOUND).getTime()) / 86400000L + 1;
                object.put("days", String.valueOf(days));
                break;
            case "getFees":
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    row.put("remainAmount", amount(row.getDouble("totalFees") - row.getDouble("paidAmount")));
                }
                break;
            case "getCalendarData":
                rows = sort(rows, "Date", "dd/MM/yyyy");
                break;
            case "getAttendanceDetail":
                return attendance(sort(rows, "date", "M/d/yyyy"), p, school.getJSONObject("academicYear"));
            case "getAttendanceGraph":
                return attendanceGraph(sort(rows, "date", "M/d/yyyy"));
            case "getFeesUrl":
                return reply(true, "", school.getString("feesPageUrl"));
            case "getBusTrackingV1":
            case "getBusTrackingWebUrlPickupDrop":
                String type = p.get("-type");
                JSONObject vehicle = object == null || !type.matches("pickup|drop") ? null : find(school.optJSONArray("vehicles"), "vehicleNumber", object.optString(type + "VehicleNo"));
                if (vehicle == null) {
                    return reply(false, "No vehicle found", null);
                }
                return op.equals("getBusTrackingV1") ? reply(true, "", new JSONArray().put(vehicle))
                        : reply(true, "", school.getString("busPageUrl") + "?studentTransId=" + student.getString("StudentTransId") + "&type=" + type);
        }
        Object result = object != null ? object : rows.length() > 0 ? rows : null;
        return reply(result != null, result != null ? "" : "No record found", result);
    }

    /** The month's days and counts between the path's dates, and the year's totals. */
    JSONObject attendance(JSONArray rows, Map<String, String> p, JSONObject year) throws Exception {
        String from = iso(p.get("-from"), ISO), to = iso(p.get("-to"), ISO);
        if (from == null || to == null) {
            return reply(false, "Invalid date", null);
        }
        String start = iso(year.getString("startDate"), YEAR_BOUND), end = iso(year.getString("endDate"), YEAR_BOUND);
        JSONArray days = new JSONArray();
        int[] month = new int[4], total = new int[4];
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String day = day(row.getString("date"));
            int status = Arrays.asList("Present", "Absent", "Leave").indexOf(row.getString("status"));
            status = status < 0 ? 3 : status;
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                days.put(row);
                month[status]++;
            }
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                total[status]++;
            }
        }
        int working = total[0] + total[1] + total[2];
        JSONObject result = new JSONObject().put("Attendances", days)
                .put("PresentCount", "" + month[0]).put("AbsentCount", "" + month[1]).put("Holiday", "" + month[3]).put("LeaveCount", "" + month[2])
                .put("TotalWorkingDay", "" + working).put("TotalPresentCount", "" + total[0])
                .put("AnnualPercentage", working == 0 ? "0" : String.format(Locale.US, "%.2f", total[0] * 100.0 / working));
        return reply(true, "", result);
    }

    /** One row per month and status: P, A, or the status's first letter. */
    JSONObject attendanceGraph(JSONArray rows) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String month = new SimpleDateFormat("MMM", Locale.US).format(parse(row.getString("date").split(" ")[0], "M/d/yyyy"));
            String key = month + " " + (row.getString("status") + "-").substring(0, 1).toUpperCase(Locale.US);
            counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            String[] key = e.getKey().split(" ");
            result.put(new JSONObject().put("month", key[0]).put("attendence_status", key[1]).put("total", "" + e.getValue()));
        }
        return reply(result.length() > 0, result.length() > 0 ? "" : "No record found", result);
    }

    JSONObject login(JSONObject body) throws Exception {
        String schools = "," + body.optString("schoolIds") + ",";
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject s = students.getJSONObject(i);
            if (s.getString("userName").equals(body.optString("userName").trim()) && s.getString("password").equals(body.optString("password"))
                    && (body.optString("schoolIds").isEmpty() || schools.contains("," + s.getString("SchoolId") + ","))) {
                if (!body.optString("regid").isEmpty()) {
                    devices(s).put(body.optString("regid"), body.optString("deviceType"));
                }
                JSONObject result = new JSONObject();
                for (String key : ID_NAMES) {
                    result.put(key, s.getString(key));
                }
                return reply(true, "Login successful", result.put("EncPass", encPass(s)));
            }
        }
        return reply(false, "Invalid username or password", null);
    }

    JSONObject logout(JSONObject body) throws Exception {
        JSONObject s = student(body.optString("studentTransId"), find(data.getJSONArray("schools"), "SchoolId", body.optString("schoolId")));
        if (s == null) {
            return reply(false, "Student not found", null);
        }
        devices(s).remove(body.optString("regid"));
        return reply(true, "Logout successful", null);
    }

    JSONObject newLeave(JSONObject body) throws Exception {
        JSONObject school = find(data.getJSONArray("schools"), "SchoolId", body.optString("schoolId"));
        JSONObject s = student(body.optString("studentTransId"), school);
        if (s == null) {
            return reply(false, "Student not found", null);
        }
        JSONObject type = find(school.optJSONArray("leaveTypes"), "id", body.optString("leaveTypeId"));
        String from = iso(body.optString("fromDate"), ISO), to = iso(body.optString("toDate"), ISO);
        String file = body.optString("fileData"), extension = body.optString("fileExtension");
        if (type == null) {
            return reply(false, "Please select a leave type", null);
        }
        if (from == null || to == null || from.compareTo(to) > 0) {
            return reply(false, "Please select valid dates", null);
        }
        if (body.optString("description").trim().isEmpty()) {
            return reply(false, "Please enter the reason", null);
        }
        if (type.optBoolean("isRequiredDocument") && file.isEmpty() || !file.isEmpty() && !extension.matches("\\w+")) {
            return reply(false, "Please attach a document", null);
        }
        if (s.optJSONArray("leaves") == null) {
            s.put("leaves", new JSONArray());
        }
        int id = 1;
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONArray leaves = students.getJSONObject(i).optJSONArray("leaves");
            for (int j = 0; leaves != null && j < leaves.length(); j++) {
                id = Math.max(id, leaves.getJSONObject(j).optInt("id") + 1);
            }
        }
        String name = s.getJSONObject("profile").getString("studentName");
        JSONObject leave = new JSONObject().put("id", "" + id)
                .put("fromDate", new SimpleDateFormat(SHOWN, Locale.US).format(parse(from, ISO)))
                .put("toDate", new SimpleDateFormat(SHOWN, Locale.US).format(parse(to, ISO)))
                .put("reason", body.getString("description").trim()).put("sender", name).put("appliedBy", name)
                .put("status", "Pending").put("leaveType", type.getString("text")).put("document", "");
        if (!file.isEmpty()) {
            String path = "/uploads/leave-" + id + "." + extension;
            uploads.put(path, Base64.getMimeDecoder().decode(file));
            leave.put("document", FILES + path);
        }
        s.getJSONArray("leaves").put(leave);
        return reply(true, "Leave applied successfully", null);
    }

    JSONObject giveFeedback(JSONObject body) throws Exception {
        JSONObject school = find(data.getJSONArray("schools"), "SchoolId", body.optString("schoolId"));
        JSONObject s = student(body.optString("studentTransId"), school);
        if (s == null) {
            return reply(false, "Student not found", null);
        }
        if (find(school.optJSONArray("feedbackCategories"), "id", body.optString("categoryId")) == null) {
            return reply(false, "Please select a category", null);
        }
        if (body.optString("subject").trim().isEmpty() || body.optString("description").trim().isEmpty()) {
            return reply(false, "Please enter the subject and description", null);
        }
        if (school.optJSONArray("feedback") == null) {
            school.put("feedback", new JSONArray());
        }
        school.getJSONArray("feedback").put(new JSONObject().put("categoryId", body.getString("categoryId"))
                .put("studentTransId", s.getString("StudentTransId")).put("subject", body.getString("subject")).put("description", body.getString("description")));
        return reply(true, "Feedback submitted successfully", null);
    }

    JSONObject getSchools(String[] args) throws Exception {
        JSONArray result = new JSONArray(), schools = data.getJSONArray("schools");
        List<String> wanted = Arrays.asList(args.length == 1 ? args[0].split(",") : new String[0]);
        for (int i = 0; i < schools.length(); i++) {
            JSONObject school = schools.getJSONObject(i);
            if (wanted.contains(school.getString("SchoolId"))) {
                result.put(new JSONObject().put("id", school.getString("SchoolId")).put("name", school.getString("name")));
            }
        }
        return reply(result.length() > 0, result.length() > 0 ? "" : "No school found", result);
    }

    JSONObject getStandard(String[] args) throws Exception {
        JSONObject school = args.length == 1 ? find(data.getJSONArray("schools"), "SchoolId", args[0]) : null;
        JSONArray classes = school == null ? new JSONArray() : school.optJSONArray("classes");
        Map<String, String> standards = new LinkedHashMap<>();
        for (int i = 0; classes != null && i < classes.length(); i++) {
            standards.put(classes.getJSONObject(i).getString("StandardId"), classes.getJSONObject(i).getString("standard"));
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, String> e : standards.entrySet()) {
            result.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()));
        }
        return reply(result.length() > 0, result.length() > 0 ? "" : "No standard found", result);
    }

    JSONObject forgotPassword(String[] args) throws Exception {
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; args.length == 4 && !args[3].isEmpty() && i < students.length(); i++) {
            JSONObject s = students.getJSONObject(i), profile = s.getJSONObject("profile");
            if (s.getString("SchoolId").equals(args[0]) && s.getString("StandardId").equals(args[1])
                    && (args[3].equals(profile.optString("mobile")) || args[3].equals(profile.optString("mobile2")))) {
                return reply(true, "Your password has been sent to your registered mobile number", null);
            }
        }
        return reply(false, "No student found with this mobile number", null);
    }

    JSONObject changePassword(String[] args) throws Exception {
        JSONObject s = args.length == 3 ? student(args[0], null) : null;
        if (s == null) {
            return reply(false, "Student not found", null);
        }
        if (!s.getString("password").equals(args[1])) {
            return reply(false, "Old password is incorrect", null);
        }
        if (args[2].trim().isEmpty()) {
            return reply(false, "Please enter a new password", null);
        }
        s.put("password", args[2]);
        return reply(true, "Password changed successfully", null);
    }

    /** The fee pages: the fixed one names the student by login and EncPass (headers param1, param2),
     * the one from getFeesUrl by the ids (param1 school ... param6 student trans). */
    void feePage(HttpExchange ex, String url) throws Exception {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.US), e.getValue().get(0));
        }
        headers.put("url", url);
        feePageRequests.add(headers);
        String p1 = String.valueOf(headers.get("param1")), p2 = String.valueOf(headers.get("param2"));
        JSONObject s = null;
        if (headers.containsKey("param6")) {
            s = student(headers.get("param6"), find(data.getJSONArray("schools"), "SchoolId", p1));
            s = s != null && s.getString("StudentId").equals(headers.get("param5")) ? s : null;
        } else {
            JSONArray students = data.getJSONArray("students");
            for (int i = 0; i < students.length(); i++) {
                JSONObject o = students.getJSONObject(i);
                s = o.getString("userName").equals(p1) && encPass(o).equals(p2) ? o : s;
            }
        }
        if (s == null) {
            send(ex, 403, "text/html; charset=utf-8", "<html><body>Invalid request</body></html>");
            return;
        }
        StringBuilder rows = new StringBuilder();
        double due = 0;
        JSONArray fees = s.optJSONArray("fees");
        for (int i = 0; fees != null && i < fees.length(); i++) {
            JSONObject fee = fees.getJSONObject(i);
            double remain = fee.getDouble("totalFees") - fee.getDouble("paidAmount");
            due += remain;
            rows.append("<tr><td>").append(esc(fee.getString("text"))).append("</td><td>").append(esc(fee.getString("totalFees")))
                    .append("</td><td>").append(esc(fee.getString("paidAmount"))).append("</td><td>").append(amount(remain)).append("</td></tr>\n");
        }
        JSONObject school = find(data.getJSONArray("schools"), "SchoolId", s.getString("SchoolId"));
        page(ex, "fees.html", "school", esc(school.getString("name")), "student", esc(s.getJSONObject("profile").getString("studentName")),
                "rows", rows.toString(), "due", amount(due));
    }

    /** The bus page that getBusTrackingWebUrlPickupDrop names, and the links of the menu (ids 15, 16, 18, 34). */
    boolean sitePage(HttpExchange ex, String url, Map<String, String> query) throws Exception {
        JSONArray schools = data.getJSONArray("schools");
        for (int i = 0; i < schools.length(); i++) {
            JSONObject school = schools.getJSONObject(i);
            if (url.equals(school.optString("busPageUrl"))) {
                JSONObject s = student(String.valueOf(query.get("studentTransId")), school);
                String type = String.valueOf(query.get("type"));
                JSONObject vehicle = s == null || !type.matches("pickup|drop") ? null
                        : find(school.optJSONArray("vehicles"), "vehicleNumber", s.getJSONObject("transport").optString(type + "VehicleNo"));
                if (vehicle == null) {
                    send(ex, 404, "text/html; charset=utf-8", "<html><body>No vehicle found</body></html>");
                } else {
                    page(ex, "bus.html", "type", type.equals("pickup") ? "Pickup" : "Drop", "student", esc(s.getJSONObject("profile").getString("studentName")),
                            "vehicleName", esc(vehicle.getString("vehicleName")), "vehicleNumber", esc(vehicle.getString("vehicleNumber")),
                            "latitude", esc(vehicle.getString("latitude")), "longitude", esc(vehicle.getString("longitude")), "speed", esc(vehicle.getString("speed")));
                }
                return true;
            }
            JSONObject link = find(school.optJSONArray("menu"), "detail", url);
            if (link != null) {
                page(ex, "website.html", "title", esc(link.getString("title")), "school", esc(school.getString("name")), "address", esc(school.optString("address")));
                return true;
            }
        }
        return false;
    }

    void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        File f = new File(files, name);
        byte[] bytes = uploads.containsKey(path) ? uploads.get(path)
                : name.contains(".") && !name.startsWith(".") && path.equals("/" + name) && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        if (bytes == null) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String[] types = {"pdf", "application/pdf", "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
                "doc", "application/msword", "html", "text/html; charset=utf-8", "txt", "text/plain"};
        String type = "application/octet-stream";
        for (int i = 0; i < types.length; i += 2) {
            type = types[i].equals(extension) ? types[i + 1] : type;
        }
        send(ex, 200, type, bytes);
    }

    void page(HttpExchange ex, String template, String... values) throws IOException {
        String html = new String(Files.readAllBytes(new File(files, template).toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < values.length; i += 2) {
            html = html.replace("${" + values[i] + "}", values[i + 1]);
        }
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    JSONObject student(String studentTransId, JSONObject school) throws JSONException {
        JSONObject s = find(data.getJSONArray("students"), "StudentTransId", studentTransId);
        return s != null && (school == null || school.getString("SchoolId").equals(s.getString("SchoolId"))) ? s : null;
    }

    static JSONObject devices(JSONObject student) throws JSONException {
        if (student.optJSONObject("devices") == null) {
            student.put("devices", new JSONObject());
        }
        return student.getJSONObject("devices");
    }

    static String encPass(JSONObject student) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((student.getString("userName") + ":" + student.getString("password")).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(hash);
    }

    /** The first object of the array whose fields equal the given field/value pairs. */
    static JSONObject find(JSONArray array, String... pairs) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            boolean match = true;
            for (int j = 0; j < pairs.length; j += 2) {
                match &= pairs[j + 1] != null && pairs[j + 1].equals(o.optString(pairs[j], null));
            }
            if (match) {
                return o;
            }
        }
        return null;
    }

    static JSONObject reply(boolean success, String message, Object result) throws JSONException {
        return new JSONObject().put("Success", success).put("Message", message).put("Result", result == null ? JSONObject.NULL : result);
    }

    static JSONArray sort(JSONArray rows, final String field, final String format) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return String.valueOf(iso(a.optString(field), format)).compareTo(String.valueOf(iso(b.optString(field), format)));
            }
        });
        return new JSONArray(list);
    }

    /** A date of the service (path yyyy-MM-dd, rows dd-MM-yyyy, attendance M/d/yyyy) as yyyy-MM-dd; else the text itself. */
    static String day(String text) {
        for (String format : new String[]{ISO, SHOWN, "M/d/yyyy"}) {
            String iso = iso(text, format);
            if (iso != null) {
                return iso;
            }
        }
        return String.valueOf(text);
    }

    static String iso(String text, String format) {
        try {
            return new SimpleDateFormat(ISO, Locale.US).format(parse(format.contains(" ") ? text : text.split(" ")[0], format));
        } catch (Exception e) {
            return null;
        }
    }

    static java.util.Date parse(String text, String format) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
        f.setLenient(false);
        return f.parse(text);
    }

    static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
