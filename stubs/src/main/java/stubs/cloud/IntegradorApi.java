// Stand-in for the maker's cloud: Integrador's REST API (every endpoint of PelretraClient), under
// CloudServer's /integrador/api/v1/. Accounts with e-mail validation, token pairs, places with their alarm
// centrals, video devices, camera-zone links and events. Error bodies are {"code", "error"} (ApiError reads
// "error"; the login and register screens read "code": 5201 e-mail not validated; `logged` gives 3021).
// Written from PelretraClient, its repositories and Gson models.
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubs.cloud.CloudServer.Account;
import stubs.cloud.CloudServer.Mobile;
import stubs.cloud.CloudServer.Session;
import stubs.cloud.Http.HttpError;
import stubs.cloud.Http.Req;
import stubs.cloud.Http.Res;

final class IntegradorApi {

    /** Place types by id, as the app's PlaceType enum numbers them. */
    private static final String[] PLACE_TYPES = {null, "Home", "Beach", "Farm", "Office", "Others"};

    /** One place with what it holds. */
    static final class Place {
        final JsonObject info;
        final List<JsonObject> alarms = new ArrayList<>();
        final List<JsonObject> videos = new ArrayList<>();
        /** Camera-zone links, {"camera", "zone"}. */
        final List<JsonObject> links = new ArrayList<>();
        /** Newest first. */
        final List<JsonObject> events = new ArrayList<>();

        Place(JsonObject info) {
            this.info = info;
        }

        int id() {
            return info.get("id").getAsInt();
        }
    }

    /** One account's Integrador data. */
    static final class Data {
        final List<Place> places = new ArrayList<>();
        final JsonObject settings = Http.obj("emergency_number", "");
        String settingsClientId;
        /** Profile fields besides name and e-mail: date_of_birth, gender, profile_picture, firebase_id. */
        final JsonObject profile = new JsonObject();
    }

    private static final Map<String, String> ALARM_LISTS = Map.of("zones", "position", "pgms", "index");
    private static final Map<String, String> VIDEO_LISTS = Map.of("cameras", "channel");

    private final CloudServer server;

    IntegradorApi(CloudServer server) {
        this.server = server;
    }

    static HttpError error(int status, int code, String message) {
        return new HttpError(status, Http.obj("code", code, "error", message));
    }

    private Session session(Req req) {
        return server.authenticate(req, CloudServer.INTEGRADOR, IntegradorApi::error);
    }

    private Data data(Req req) {
        return session(req).account.integrador;
    }

    void register(Http.Router r) {
        String p = CloudServer.INTEGRADOR_PREFIX;
        String place = p + "places/(\\d+)/";

        r.add("GET", p + "guardian/mobile/settings/?", this::getSettings);
        r.add("PUT", p + "guardian/mobile/settings/?", this::putSettings);

        r.add("POST", p + "auth/mobile/register/?", this::register);
        r.add("POST", p + "auth/send_validation_email/?", this::sendValidationEmail);
        r.add("POST", p + "auth/mobile/login/?", this::login);
        r.add("POST", p + "auth/social_login/google/?", this::googleLogin);
        r.add("POST", p + "auth/refresh_token/?", this::refresh);
        r.add("POST", p + "auth/mobile/logged/?", this::logged);
        r.add("POST", p + "auth/mobile/logout/?", this::logout);
        r.add("GET", p + "auth/profile/?", req -> Res.ok(user(session(req).account)));
        r.add("PATCH", p + "auth/profile/?", this::updateProfile);
        r.add("POST", p + "auth/passwd/?", this::password);

        r.add("GET", p + "places/?", this::places);
        r.add("POST", p + "places/?", this::createPlace);
        r.add("PUT", place + "?", this::updatePlace);
        r.add("DELETE", place + "?", this::deletePlace);

        r.add("GET", place + "devices/?", this::devices);
        r.add("GET", place + "local_events/?", this::events);

        r.add("GET", place + "alarm_centrals/?", req -> Res.ok(Http.arrayOf(place(req).alarms)));
        r.add("POST", place + "alarm_centrals/?", this::createAlarm);
        r.add("GET", place + "alarm_centrals/([^/]+)/?", req -> Res.ok(find(place(req).alarms, req.group(2), "Alarm central").deepCopy()));
        r.add("PATCH", place + "alarm_centrals/([^/]+)/?", this::updateAlarm);
        r.add("DELETE", place + "alarm_centrals/([^/]+)/?", this::deleteAlarm);

        r.add("GET", place + "video_devices/?", req -> Res.ok(Http.arrayOf(place(req).videos)));
        r.add("POST", place + "video_devices/?", this::createVideo);
        r.add("GET", place + "video_devices/([^/]+)/?", req -> Res.ok(find(place(req).videos, req.group(2), "Video device").deepCopy()));
        r.add("PATCH", place + "video_devices/([^/]+)/?", this::updateVideo);
        r.add("DELETE", place + "video_devices/([^/]+)/?", this::deleteVideo);
        r.add("GET", place + "video_device_by_camera_id/([^/]+)/?", this::videoByCamera);

        r.add("GET", place + "devices_camera_zones/?", req -> Res.ok(Http.arrayOf(place(req).links)));
        r.add("POST", place + "devices_camera_zones/link/?", this::link);
        r.add("POST", place + "devices_camera_zones/unlink/?", this::unlink);
    }

    // ------------------------------------------------------------ accounts and sessions

    static JsonObject user(Account a) {
        JsonObject u = a.integrador.profile.deepCopy();
        u.addProperty("name", a.name);
        u.addProperty("email", a.email);
        return u;
    }

    private JsonObject loginBody(Session s) {
        return Http.obj("user", user(s.account),
                "tokens", Http.obj("access_token", s.accessToken, "refresh_token", s.refreshToken));
    }

    private static void signInPhone(Account a, JsonObject body) {
        String mobileId = Http.str(body, "mobile_id");
        if (mobileId != null) {
            a.mobiles.put(CloudServer.INTEGRADOR, new Mobile(mobileId, Http.str(body, "mobile_name"),
                    Http.str(body, "mobile_model"), Http.str(body, "firebase_id")));
        }
        if (Http.str(body, "firebase_id") != null) a.integrador.profile.add("firebase_id", body.get("firebase_id"));
    }

    private static HttpError notValidated() {
        return error(403, 5201, "E-mail not validated yet");
    }

    private Res register(Req req) {
        JsonObject body = req.jsonObject();
        String email = Http.str(body, "email");
        String password = Http.str(body, "password");
        if (email == null || email.isBlank() || password == null || password.isEmpty()) {
            throw error(400, 4000, "email and password are required");
        }
        Account a = server.account(email);
        if (a != null && a.validated) throw error(409, 4090, "E-mail already registered");
        if (a != null) {
            server.issueValidation(a);
            throw notValidated();
        }
        a = server.createAccount(email, password, Http.str(body, "name"), false);
        if (Http.str(body, "firebase_id") != null) a.integrador.profile.add("firebase_id", body.get("firebase_id"));
        return Res.json(201, Http.obj("user", user(a)));
    }

    private Res sendValidationEmail(Req req) {
        Account a = server.account(Http.str(req.jsonObject(), "email"));
        if (a == null) throw error(404, 4040, "No account with this e-mail");
        if (a.validated) throw error(400, 4014, "E-mail already validated");
        server.issueValidation(a);
        return Res.ok(Http.obj("message", "Validation e-mail sent"));
    }

    private Res login(Req req) {
        JsonObject body = req.jsonObject();
        Account a = server.account(Http.str(body, "email"));
        String password = Http.str(body, "password");
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw error(401, 4010, "Invalid e-mail or password");
        }
        if (!a.validated) throw notValidated();
        signInPhone(a, body);
        return Res.ok(loginBody(server.newSession(CloudServer.INTEGRADOR, a, null, null)));
    }

    /**
     * The token names the Google account: a JWT (signature not checked) with "email" and "name" claims,
     * "google:&lt;e-mail&gt;", or a plain e-mail. A new account is created validated.
     */
    private Res googleLogin(Req req) {
        JsonObject body = req.jsonObject();
        String token = Http.str(body, "token");
        if (token == null || token.isBlank()) throw error(400, 4000, "token is required");
        String email = null;
        String name = null;
        String[] parts = token.split("\\.");
        if (parts.length >= 2 && !token.contains("@")) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                email = Http.str(claims, "email");
                name = Http.str(claims, "name");
            } catch (RuntimeException e) {
                email = null;
            }
        } else if (token.startsWith("google:")) {
            email = token.substring("google:".length());
        } else if (token.contains("@")) {
            email = token;
        }
        if (email == null || !email.contains("@")) throw error(401, 4013, "Invalid Google token");
        Account a = server.account(email);
        if (a == null) a = server.createAccount(email, null, name == null ? email.substring(0, email.indexOf('@')) : name, true);
        a.validated = true;
        signInPhone(a, body);
        return Res.ok(loginBody(server.newSession(CloudServer.INTEGRADOR, a, null, null)));
    }

    /** Refresh errors are 400, not 401: a 401 here would start another refresh in the app. */
    private Res refresh(Req req) {
        Session s = server.refresh(CloudServer.INTEGRADOR, Http.str(req.jsonObject(), "refresh_token"), IntegradorApi::error);
        return Res.ok(Http.obj("access_token", s.accessToken, "refresh_token", s.refreshToken));
    }

    /** 3021 when the account has since been signed in on another phone. */
    private Res logged(Req req) {
        Account a = session(req).account;
        JsonObject body = req.jsonObject();
        String mobileId = Http.str(body, "mobile_id");
        Mobile m = a.mobiles.get(CloudServer.INTEGRADOR);
        if (m == null && mobileId != null) {
            signInPhone(a, body);
            m = a.mobiles.get(CloudServer.INTEGRADOR);
        } else if (m != null && mobileId != null && !m.id.equals(mobileId)) {
            throw new HttpError(403, Http.obj("code", 3021, "error", "Logged in on another phone",
                    "mobile_name", m.name, "mobile_model", m.model));
        }
        return Res.ok(Http.obj("mobile_name", m == null ? null : m.name, "mobile_model", m == null ? null : m.model));
    }

    /** Ends the session of the body's refresh token (or of the access token) and the phone's sign-in. */
    private Res logout(Req req) {
        JsonObject body = req.jsonObject();
        Session s = server.sessionByRefresh(Http.str(body, "refresh_token"));
        if (s == null || !s.app.equals(CloudServer.INTEGRADOR)) s = session(req);
        server.revoke(s);
        Mobile m = s.account.mobiles.get(CloudServer.INTEGRADOR);
        if (m != null && m.id.equals(Http.str(body, "mobile_id"))) s.account.mobiles.remove(CloudServer.INTEGRADOR);
        return Res.ok(Http.obj("message", "Logged out"));
    }

    private Res updateProfile(Req req) {
        Account a = session(req).account;
        JsonObject body = req.jsonObject();
        if (Http.str(body, "name") != null) a.name = Http.str(body, "name");
        for (String key : new String[]{"date_of_birth", "gender", "profile_picture", "firebase_id"}) {
            if (body.has(key)) a.integrador.profile.add(key, body.get(key));
        }
        Mobile m = a.mobiles.get(CloudServer.INTEGRADOR);
        if (m != null && body.has("firebase_id") && m.id.equals(Http.str(body, "mobile_id"))) {
            m.firebaseId = Http.str(body, "firebase_id");
        }
        return Res.ok(user(a));
    }

    private Res password(Req req) {
        Account a = session(req).account;
        JsonObject body = req.jsonObject();
        String current = Http.str(body, "current_password");
        String next = Http.str(body, "new_password");
        if (current == null || next == null || next.isEmpty()) throw error(400, 4000, "current_password and new_password are required");
        if (!current.equals(a.password)) throw error(400, 4012, "Current password is incorrect");
        a.password = next;
        return Res.ok(Http.obj("message", "Password updated"));
    }

    private Res getSettings(Req req) {
        Data d = data(req);
        return Res.ok(Http.obj("client_id", d.settingsClientId, "data", d.settings.deepCopy()));
    }

    private Res putSettings(Req req) {
        Data d = data(req);
        JsonObject body = req.jsonObject();
        JsonElement settings = body.get("data");
        if (settings == null || !settings.isJsonObject()) throw error(400, 4000, "data is required");
        Http.merge(d.settings, settings.getAsJsonObject(), Map.of(), server::nextId);
        if (Http.str(body, "client_id") != null) d.settingsClientId = Http.str(body, "client_id");
        return Res.ok(Http.obj("client_id", d.settingsClientId, "data", d.settings.deepCopy()));
    }

    // ------------------------------------------------------------ places

    private Place place(Req req) {
        return place(data(req), req.intGroup(1));
    }

    private static Place place(Data d, int id) {
        for (Place p : d.places) {
            if (p.id() == id) return p;
        }
        throw error(404, 4040, "Place not found");
    }

    private static JsonObject placeInfo(JsonObject body, JsonObject target) {
        String name = Http.str(body, "name");
        if (name == null || name.isBlank()) throw error(400, 4000, "name is required");
        Integer type = Http.integer(body, "place_type");
        if (type == null || type < 1 || type >= PLACE_TYPES.length) throw error(400, 4000, "place_type must be 1 to 5");
        target.addProperty("name", name);
        target.add("place_type", Http.obj("id", type, "name", PLACE_TYPES[type]));
        return target;
    }

    private Res places(Req req) {
        JsonArray out = new JsonArray();
        for (Place p : data(req).places) out.add(p.info.deepCopy());
        return Res.ok(out);
    }

    private Res createPlace(Req req) {
        Data d = data(req);
        JsonObject info = placeInfo(req.jsonObject(), Http.obj("id", server.nextId()));
        d.places.add(new Place(info));
        return Res.json(201, info.deepCopy());
    }

    private Res updatePlace(Req req) {
        Place p = place(req);
        placeInfo(req.jsonObject(), p.info);
        return Res.ok(p.info.deepCopy());
    }

    private Res deletePlace(Req req) {
        Data d = data(req);
        d.places.remove(place(d, req.intGroup(1)));
        return Res.noContent();
    }

    private Res devices(Req req) {
        Place p = place(req);
        return Res.ok(Http.obj("alarm_centrals", Http.arrayOf(p.alarms), "video_devices", Http.arrayOf(p.videos)));
    }

    /** Newest first, offset and limit (default 0 and 20). */
    private Res events(Req req) {
        Place p = place(req);
        int offset = Math.max(0, req.intQuery("offset", 0));
        int limit = Math.max(1, req.intQuery("limit", 20));
        return Res.ok(GuardianApi.page(req, p.events, offset, limit));
    }

    static int addEvent(CloudServer server, Account a, int placeId, JsonObject event) {
        Place p = place(a.integrador, placeId);
        int id = server.nextId();
        event = Http.withId(event, id);
        event.addProperty("place_id", placeId);
        String now = GuardianApi.isoNow();
        if (!event.has("timestamp")) event.addProperty("timestamp", now);
        if (!event.has("event_real_time")) event.addProperty("event_real_time", now);
        if (!event.has("created")) event.addProperty("created", now);
        p.events.add(0, event);
        return id;
    }

    /** An event from an alarm central of the place, shaped as LocalEvent. */
    static JsonObject alarmEvent(CloudServer server, Account a, int placeId, int alarmCentralId, int eventCode,
                                 String name, int zonePosition) {
        JsonObject alarm = find(place(a.integrador, placeId).alarms, String.valueOf(alarmCentralId), "Alarm central");
        JsonObject event = Http.obj(
                "event", Http.obj("id", server.nextId(), "name", name, "event_id", eventCode),
                "alarm_central_id", alarmCentralId,
                "alarm_central", Http.obj("id", alarmCentralId, "description", Http.str(alarm, "description"),
                        "central_mac", Http.str(alarm, "central_mac")),
                "notification", Http.obj("title", name, "body", name));
        if (zonePosition >= 0) {
            for (JsonElement z : Http.array(alarm, "zones")) {
                if (Integer.valueOf(zonePosition).equals(Http.integer(z.getAsJsonObject(), "position"))) {
                    event.add("zone", z.deepCopy());
                }
            }
            event.addProperty("zone_code", zonePosition);
        }
        return event;
    }

    // ------------------------------------------------------------ alarm centrals and video devices

    private static JsonObject find(List<JsonObject> items, String id, String what) {
        for (JsonObject o : items) {
            if (id != null && id.equals(Http.str(o, "id"))) return o;
        }
        throw error(404, 4040, what + " not found");
    }

    private Res createAlarm(Req req) {
        Place p = place(req);
        JsonObject alarm = Http.withId(req.jsonObject(), server.nextId());
        alarm.addProperty("place", String.valueOf(p.id()));
        for (String list : ALARM_LISTS.keySet()) {
            if (alarm.has(list) && alarm.get(list).isJsonArray()) Http.assignIds(alarm.getAsJsonArray(list), server::nextId);
        }
        p.alarms.add(alarm);
        return Res.json(201, alarm.deepCopy());
    }

    private Res updateAlarm(Req req) {
        Place p = place(req);
        JsonObject alarm = find(p.alarms, req.group(2), "Alarm central");
        Http.merge(alarm, req.jsonObject(), ALARM_LISTS, server::nextId);
        alarm.addProperty("place", String.valueOf(p.id()));
        return Res.ok(alarm.deepCopy());
    }

    private Res deleteAlarm(Req req) {
        Place p = place(req);
        JsonObject alarm = find(p.alarms, req.group(2), "Alarm central");
        p.alarms.remove(alarm);
        List<String> zones = ids(Http.array(alarm, "zones"));
        p.links.removeIf(l -> zones.contains(Http.str(l, "zone")));
        return Res.noContent();
    }

    private Res createVideo(Req req) {
        Place p = place(req);
        JsonObject video = Http.withId(req.jsonObject(), server.nextId());
        video.addProperty("place", String.valueOf(p.id()));
        JsonArray cameras = Http.array(video, "cameras");
        Http.assignIds(cameras, server::nextId);
        normalizeCameras(cameras);
        p.videos.add(video);
        return Res.json(201, video.deepCopy());
    }

    /** Also takes CamerasOrderingRequest: {"cameras": [{"id", "order"}]} matched by id. */
    private Res updateVideo(Req req) {
        Place p = place(req);
        JsonObject video = find(p.videos, req.group(2), "Video device");
        Http.merge(video, req.jsonObject(), VIDEO_LISTS, server::nextId);
        normalizeCameras(Http.array(video, "cameras"));
        video.addProperty("place", String.valueOf(p.id()));
        return Res.ok(video.deepCopy());
    }

    private Res deleteVideo(Req req) {
        Place p = place(req);
        JsonObject video = find(p.videos, req.group(2), "Video device");
        p.videos.remove(video);
        List<String> cameras = ids(Http.array(video, "cameras"));
        p.links.removeIf(l -> cameras.contains(Http.str(l, "camera")));
        return Res.noContent();
    }

    private Res videoByCamera(Req req) {
        Place p = place(req);
        for (JsonObject video : p.videos) {
            if (ids(Http.array(video, "cameras")).contains(req.group(2))) return Res.ok(video.deepCopy());
        }
        throw error(404, 4040, "Camera not found");
    }

    /** Camera needs name and channel: fill them in when a caller left them out. */
    private static void normalizeCameras(JsonArray cameras) {
        int position = 0;
        for (JsonElement el : cameras) {
            JsonObject c = el.getAsJsonObject();
            if (Http.integer(c, "channel") == null) c.addProperty("channel", position);
            if (Http.str(c, "name") == null) c.addProperty("name", "");
            position++;
        }
    }

    private static List<String> ids(JsonArray items) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : items) {
            if (e.isJsonObject() && Http.str(e.getAsJsonObject(), "id") != null) out.add(Http.str(e.getAsJsonObject(), "id"));
        }
        return out;
    }

    // ------------------------------------------------------------ camera-zone links

    private Res link(Req req) {
        Place p = place(req);
        JsonArray requests = req.jsonArray();
        List<String> cameras = new ArrayList<>();
        List<String> zones = new ArrayList<>();
        for (JsonObject v : p.videos) cameras.addAll(ids(Http.array(v, "cameras")));
        for (JsonObject a : p.alarms) zones.addAll(ids(Http.array(a, "zones")));
        for (JsonElement e : requests) {
            JsonObject l = e.getAsJsonObject();
            if (!cameras.contains(Http.str(l, "camera"))) throw error(404, 4040, "Camera " + Http.str(l, "camera") + " not found");
            if (!zones.contains(Http.str(l, "zone"))) throw error(404, 4040, "Zone " + Http.str(l, "zone") + " not found");
        }
        for (JsonElement e : requests) {
            JsonObject l = Http.obj("camera", e.getAsJsonObject().get("camera"), "zone", e.getAsJsonObject().get("zone"));
            if (!p.links.contains(l)) p.links.add(l);
        }
        return Res.json(201, requests);
    }

    private Res unlink(Req req) {
        Place p = place(req);
        for (JsonElement e : req.jsonArray()) {
            Iterator<JsonObject> it = p.links.iterator();
            while (it.hasNext()) {
                JsonObject l = it.next();
                if (String.valueOf(Http.str(l, "camera")).equals(Http.str(e.getAsJsonObject(), "camera"))
                        && String.valueOf(Http.str(l, "zone")).equals(Http.str(e.getAsJsonObject(), "zone"))) {
                    it.remove();
                }
            }
        }
        return Res.noContent();
    }
}
