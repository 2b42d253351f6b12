// Stand-in for the daycare's backend (DayCareServices/Service1.svc) and its auth service (Generate, Verify),
// which can't be reached from here. A small working server on 127.0.0.1: its state lives in memory, seeded
// from stubs/backend-data.json, and every endpoint ApiClient calls reads or changes it.
// Start: java ... com.zenvatra.daycarestub.BackendServer [port]   (0 or none = a free port)
package com.zenvatra.daycarestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

public class BackendServer {
    private static final String SVC = "/DayCareServices/Service1.svc/";
    private static final String AUTH = "/auth/";
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final JsonNodeFactory nodes = JsonNodeFactory.instance;

    private final File dataFile;
    private ObjectNode state;
    private final HttpServer server;
    private final Random random = new Random();
    /** phone number -> the code Generate made for it */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** device guid -> its record (contactGuid, registration ids) */
    private final Map<String, ObjectNode> devices = new HashMap<String, ObjectNode>();
    /** image link -> uploaded bytes */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextId = 1000;

    public BackendServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    send(exchange, 500, error(String.valueOf(e)));
                }
            }
        });
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(new File("stubs/backend-data.json"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("Backend stand-in at " + server.getBaseUrl() + " (auth service " + server.getAuthUrl() + ")");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the data file's state: no codes, devices or uploads. */
    public synchronized void reset() throws IOException {
        state = (ObjectNode) resolveDates(mapper.readTree(dataFile));
        codes.clear();
        devices.clear();
        uploads.clear();
    }

    /** What Verify hands out as the service URL. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the app's auth URL setting points at. */
    public String getAuthUrl() {
        return getBaseUrl() + AUTH;
    }

    /** A registered device's record (contactGuid, registrationId, azureRegistrationId), or null. */
    public synchronized ObjectNode getDevice(String deviceGuid) {
        return devices.get(deviceGuid);
    }

    /** The code Generate last made for this phone number, or null. */
    public synchronized String getCode(String phone) {
        return codes.get(phone);
    }

    /** The state, for a look at what the app wrote. */
    public synchronized ObjectNode getState() {
        return state;
    }

    private synchronized void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        if (path.startsWith(AUTH)) {
            auth(exchange, path.substring(AUTH.length()).replace("/", ""), query);
        } else if (path.equals("/DayCareServices/Image.ashx")) {
            sendFile(exchange, query.get("link"), "image/png");
        } else if (path.equals("/ping")) {
            send(exchange, 200, nodes.objectNode());
        } else if (path.startsWith(SVC)) {
            String name = path.substring(SVC.length()).replace("/", "");
            if (name.equals("RegisterParentDevice")) {
                registerDevice(exchange, query);
                return;
            }
            ObjectNode device = devices.get(exchange.getRequestHeaders().getFirst("deviceGuid"));
            if (device == null) {
                send(exchange, 401, error("Unknown device"));
                return;
            }
            service(exchange, name, query, device);
        } else {
            send(exchange, 404, error("Not found"));
        }
    }

    // Auth service

    private void auth(HttpExchange exchange, String name, Map<String, String> query) throws IOException {
        String phone = query.get("m");
        if (name.equals("Generate")) {
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes.put(phone, code);
            ObjectNode reply = nodes.objectNode();
            reply.put("code", code);
            send(exchange, 200, reply);
        } else if (name.equals("Verify")) {
            ObjectNode parent = parentByPhone(phone);
            if (parent == null) {
                send(exchange, 400, error("This phone number is not known at the daycare."));
            } else if (query.get("c") == null || !query.get("c").equals(codes.get(phone))) {
                send(exchange, 400, error("The verification code is not correct."));
            } else {
                ObjectNode reply = nodes.objectNode();
                reply.put("url", getBaseUrl());
                reply.put("c", parent.get("contactGuid").getTextValue());
                send(exchange, 200, reply);
            }
        } else {
            send(exchange, 404, error("Not found"));
        }
    }

    private void registerDevice(HttpExchange exchange, Map<String, String> query) throws IOException {
        ObjectNode parent = parentByGuid(query.get("contactGuid"));
        String phone = query.get("m");
        if (parent == null || !parent.get("phone").getTextValue().equals(phone) || !String.valueOf(query.get("c")).equals(codes.get(phone))) {
            send(exchange, 400, error("The registration could not be verified."));
            return;
        }
        codes.remove(phone);
        String deviceGuid = UUID.randomUUID().toString();
        ObjectNode device = nodes.objectNode();
        device.put("contactGuid", parent.get("contactGuid").getTextValue());
        devices.put(deviceGuid, device);
        ObjectNode reply = registrationDetails(device);
        reply.put("deviceId", deviceGuid);
        send(exchange, 200, reply);
    }

    // Daycare service

    private void service(HttpExchange exchange, String name, Map<String, String> query, ObjectNode device) throws Exception {
        ObjectNode reply = nodes.objectNode();
        ObjectNode user = userOf(device);
        String now = fullDate(new Date());
        if (name.equals("GetRegistrationDetails")) {
            reply = registrationDetails(device);
        } else if (name.equals("GetFeedsByDevice")) {
            copy(reply, "activities", "requests", "albums", "media", "textMessages", "childSubscriptions", "pickups",
                    "accountingProducts", "accountingInvoices");
            ArrayNode forms = reply.putArray("dailyForm");
            for (JsonNode form : state.get("dailyForms")) {
                ObjectNode withoutBody = (ObjectNode) copyOf(form);
                withoutBody.put("body", (String) null);
                forms.add(withoutBody);
            }
        } else if (name.equals("GetActivitiesByDevice")) {
            copy(reply, "activities");
        } else if (name.equals("GetRequestsForDevice")) {
            copy(reply, "requests");
        } else if (name.equals("GetTextMessagesByDevice")) {
            copy(reply, "textMessages");
        } else if (name.equals("GetPickupsForDevice")) {
            copy(reply, "pickups");
        } else if (name.equals("GetInvoicesByDevice")) {
            copy(reply, "accountingProducts", "accountingInvoices");
        } else if (name.equals("GetClassSchedulesForDevice")) {
            copy(reply, "classScheduleActivities", "classSchedules");
        } else if (name.equals("GetParentMessagesForDevice")) {
            reply.put("messageItems", state.get("parentMessageItems"));
            reply.put("messages", state.get("parentMessages"));
        } else if (name.equals("GetDailyFormByDevice")) {
            ArrayNode forms = reply.putArray("dailyForms");
            String date = exchange.getRequestHeaders().getFirst("formDate");
            int childId = Integer.parseInt(exchange.getRequestHeaders().getFirst("childId"));
            for (JsonNode form : state.get("dailyForms")) {
                if (form.get("childId").getIntValue() == childId && sameDay(form.get("date").getTextValue(), date)) {
                    forms.add(form);
                }
            }
        } else if (name.equals("GetChildAbsencesForDevice")) {
            int month = Integer.parseInt(exchange.getRequestHeaders().getFirst("Month"));
            int year = Integer.parseInt(exchange.getRequestHeaders().getFirst("Year"));
            reply.put("childSubscriptions", state.get("childSubscriptions"));
            reply.put("vacations", inMonth(state.get("vacations"), "vacationDate", month, year));
            reply.put("childAbsences", inMonth(state.get("childAbsences"), "childAbsenceDate", month, year));
        } else if (name.equals("AddChildAbsence")) {
            JsonNode body = body(exchange);
            int childId = body.get("childId").getIntValue();
            String date = body.get("childAbsenceDate").getTextValue();
            for (JsonNode absence : state.get("childAbsences")) {
                if (absence.get("childId").getIntValue() == childId && absence.get("childAbsenceDate").getTextValue().equals(date)) {
                    ((ObjectNode) absence).put("deleted", body.get("isGoing").getBooleanValue());
                    date = null;
                }
            }
            if (date != null && !body.get("isGoing").getBooleanValue()) {
                ObjectNode absence = ((ArrayNode) state.get("childAbsences")).addObject();
                absence.put("childId", childId);
                absence.put("childAbsenceDate", date);
                absence.put("deleted", false);
            }
        } else if (name.equals("GetMealsPerMonth")) {
            reply.put("dailyMeals", inMonth(state.get("dailyMeals"), "date",
                    Integer.parseInt(query.get("month")), Integer.parseInt(query.get("year"))));
        } else if (name.equals("GetRegulationsAccordion")) {
            reply.put("regulations", state.get("regulations"));
        } else if (name.equals("JoinActivity") || name.equals("RateActivity")) {
            ObjectNode activity = find("activities", "activityId", Integer.parseInt(query.get("activityId")));
            ObjectNode link = activity == null ? null : find(activity.get("childrenMap"), "childId", Integer.parseInt(query.get("childId")));
            if (link == null) {
                send(exchange, 400, error("Unknown activity or child."));
                return;
            }
            if (name.equals("JoinActivity")) {
                if (parseFull(activity.get("registrationDate").getTextValue()).before(new Date())) {
                    send(exchange, 400, error("The registration date has passed."));
                    return;
                }
                link.put("status", Boolean.parseBoolean(query.get("isJoining")) ? "ISATTENDING" : "ISNOTATTENDING");
            } else {
                link.put("rating", Integer.parseInt(query.get("rating")));
            }
            activity.put("modifyDate", now);
        } else if (name.equals("ConfirmMessageRead")) {
            for (JsonNode id : body(exchange).get("ids")) {
                for (JsonNode message : state.get("textMessages")) {
                    ObjectNode link = find(message.get("childrenMap"), "childDeviceTextMessageId", id.getIntValue());
                    if (link != null) {
                        link.put("isRead", true);
                        ((ObjectNode) message).put("modifyDate", now);
                    }
                }
            }
        } else if (name.equals("AddParentMessage")) {
            JsonNode body = body(exchange);
            ObjectNode message = ((ArrayNode) state.get("parentMessages")).addObject();
            message.put("parentMessageId", nextId++);
            message.put("messageDate", now);
            message.put("comments", body.get("comments"));
            message.put("isRead", false);
            message.put("readDate", (String) null);
            message.put("deleted", false);
            message.put("modifyDate", now);
            message.put("contactId", user.get("id"));
            message.put("parentMessageItemId", body.get("parentMessageItemId"));
            message.put("childIds", body.get("childIds"));
        } else if (name.equals("CheckInParent")) {
            JsonNode body = body(exchange);
            for (JsonNode childId : body.get("childIds")) {
                ObjectNode pickup = ((ArrayNode) state.get("pickups")).addObject();
                pickup.put("childTrackingId", nextId++);
                pickup.put("date", now);
                pickup.put("link", user.get("img"));
                pickup.put("action", body.get("dropping").getBooleanValue() ? "Dropping" : "Picking");
                pickup.put("deleted", false);
                pickup.put("modifyDate", now);
                pickup.put("childId", childId);
                pickup.put("contactId", user.get("id"));
            }
        } else if (name.equals("UpdateContactDetails")) {
            reply.put("id", updateContact(Integer.parseInt(query.get("c")), body(exchange)));
        } else if (name.equals("UploadContactImage")) {
            String link = "upload-" + (nextId++) + "." + exchange.getRequestHeaders().getFirst("extension");
            uploads.put(link, read(exchange.getRequestBody()));
            int childId = Integer.parseInt(exchange.getRequestHeaders().getFirst("childId"));
            ObjectNode owner = childId > 0 ? find("children", "childId", childId)
                    : find("contacts", "id", Integer.parseInt(exchange.getRequestHeaders().getFirst("contactId")));
            if (owner == null) {
                send(exchange, 400, error("Unknown contact or child."));
                return;
            }
            owner.put(childId > 0 ? "imageUrl" : "img", link);
            reply.put("link", link);
        } else if (name.equals("RequestContactPin")) {
            ObjectNode contact = find("contacts", "id", Integer.parseInt(query.get("c")));
            if (contact == null) {
                send(exchange, 400, error("Unknown contact."));
                return;
            }
            int pin = 1000 + random.nextInt(9000);
            contact.put("pin", pin);
            reply.put("value", pin);
        } else if (name.equals("RemoveContactPin")) {
            ObjectNode contact = find("contacts", "id", Integer.parseInt(query.get("c")));
            if (contact != null) {
                contact.remove("pin");
            }
        } else if (name.equals("UpdateAzureRegistrationId")) {
            device.put("registrationId", exchange.getRequestHeaders().getFirst("RegistrationId"));
            device.put("azureRegistrationId", exchange.getRequestHeaders().getFirst("AzureRegistrationId"));
        } else if (name.equals("ResetDevice")) {
            devices.values().remove(device);
        } else if (name.equals("GetVideo")) {
            sendFile(exchange, query.get("link"), "video/mp4");
            return;
        } else {
            send(exchange, 404, error("Not found"));
            return;
        }
        exchange.getResponseHeaders().set("ResponseTime", now);
        send(exchange, 200, reply);
    }

    /** 0 adds an authorized contact. */
    private int updateContact(int id, JsonNode body) {
        ObjectNode contact = id == 0 ? null : find("contacts", "id", id);
        if (contact == null) {
            contact = ((ArrayNode) state.get("contacts")).addObject();
            contact.put("id", nextId++);
            contact.put("r", "Authorized");
            contact.put("edit", true);
            contact.put("req", true);
            contact.put("rem", true);
            contact.put("g", "M");
        }
        contact.put("f", body.get("firstName"));
        contact.put("l", body.get("lastName"));
        contact.put("email", body.get("email"));
        contact.put("pn", body.get("cellPhone"));
        contact.put("bd", body.get("birthDay").getIntValue());
        contact.put("bm", body.get("birthMonth").getIntValue());
        contact.put("by", body.get("birthYear").getIntValue());
        if (body.get("removeLink").getBooleanValue()) {
            contact.put("img", (String) null);
        }
        return contact.get("id").getIntValue();
    }

    private ObjectNode registrationDetails(ObjectNode device) throws IOException {
        ObjectNode details = (ObjectNode) copyOf(state.get("daycare"));
        details.put("children", state.get("children"));
        ObjectNode user = userOf(device);
        details.put("user", user);
        ArrayNode contacts = details.putArray("contacts");
        for (JsonNode contact : state.get("contacts")) {
            if (contact != user) {
                contacts.add(contact);
            }
        }
        return details;
    }

    private ObjectNode userOf(ObjectNode device) {
        ObjectNode parent = parentByGuid(device.get("contactGuid").getTextValue());
        return find("contacts", "id", parent.get("contactId").getIntValue());
    }

    private ObjectNode parentByPhone(String phone) {
        for (JsonNode parent : state.get("parents")) {
            if (parent.get("phone").getTextValue().equals(phone)) return (ObjectNode) parent;
        }
        return null;
    }

    private ObjectNode parentByGuid(String guid) {
        for (JsonNode parent : state.get("parents")) {
            if (parent.get("contactGuid").getTextValue().equals(guid)) return (ObjectNode) parent;
        }
        return null;
    }

    // Helpers

    private static JsonNode copyOf(JsonNode node) throws IOException {
        return mapper.readTree(mapper.writeValueAsBytes(node));
    }

    private void copy(ObjectNode reply, String... lists) {
        for (String list : lists) {
            reply.put(list, state.get(list));
        }
    }

    private ObjectNode find(String list, String key, int value) {
        return find(state.get(list), key, value);
    }

    private static ObjectNode find(JsonNode list, String key, int value) {
        for (JsonNode item : list) {
            if (item.get(key).getIntValue() == value) return (ObjectNode) item;
        }
        return null;
    }

    private static ArrayNode inMonth(JsonNode list, String key, int month, int year) throws ParseException {
        ArrayNode result = nodes.arrayNode();
        for (JsonNode item : list) {
            Calendar day = Calendar.getInstance();
            day.setTime(numeric().parse(item.get(key).getTextValue()));
            if (day.get(Calendar.MONTH) + 1 == month && day.get(Calendar.YEAR) == year) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean sameDay(String fullOrNumeric, String numeric) throws ParseException {
        return numeric().format(numeric().parse(fullOrNumeric)).equals(numeric);
    }

    private static SimpleDateFormat numeric() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    }

    private static SimpleDateFormat full() {
        return new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss zzzzz", Locale.US);
    }

    private static String fullDate(Date date) {
        return full().format(date);
    }

    private static Date parseFull(String text) throws ParseException {
        return full().parse(text);
    }

    /**
     * Dates in the data file are relative to today: "@+3 10:00" is a timestamp three days on at
     * 10:00, "@-2" the numeric date two days ago.
     */
    private static JsonNode resolveDates(JsonNode node) {
        if (node.isTextual() && node.getTextValue().startsWith("@")) {
            String[] parts = node.getTextValue().substring(1).split(" ");
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].replace("+", "")));
            if (parts.length == 1) {
                return TextNode.valueOf(numeric().format(day.getTime()));
            }
            String[] time = parts[1].split(":");
            day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            day.set(Calendar.SECOND, 0);
            return TextNode.valueOf(fullDate(day.getTime()));
        }
        if (node.isArray()) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i)));
            }
        } else if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            Iterator<Map.Entry<String, JsonNode>> fields = object.getFields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                field.setValue(resolveDates(field.getValue()));
            }
        }
        return node;
    }

    private static ObjectNode error(String text) {
        ObjectNode error = nodes.objectNode();
        error.put("error", text);
        error.putArray("actions");
        return error;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static JsonNode body(HttpExchange exchange) throws IOException {
        return mapper.readTree(read(exchange.getRequestBody()));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendFile(HttpExchange exchange, String link, String type) throws IOException {
        byte[] bytes = uploads.get(link);
        File file = new File(new File(dataFile.getParentFile(), "media"), new File(String.valueOf(link)).getName());
        if (bytes == null && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            send(exchange, 404, error("No such file"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void send(HttpExchange exchange, int status, JsonNode reply) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
