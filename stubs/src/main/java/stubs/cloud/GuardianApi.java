// Stand-in for the maker's cloud: Guardian's REST API (every endpoint of GuardianClient), on CloudServer's
// root path. Per-account in-memory data; error bodies {"code", "message"} with the codes the app checks
// (GuardianApiError, 3021, 3022, 4007). Written from GuardianClient, its repositories and Moshi models.
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.cloud.CloudServer.Account;
import stubs.cloud.CloudServer.Mobile;
import stubs.cloud.Http.HttpError;
import stubs.cloud.Http.Req;
import stubs.cloud.Http.Res;

/**
 * Serves an in-memory Guardian REST API on the routes that register adds to an Http.Router; every
 * route handler first resolves the caller's Account through CloudServer.authenticate and then
 * reads or changes that account's Data lists. Failures leave as HttpError with a JSON body of code
 * and message. New ids all come from server.nextId. Deleting a device also drops the rules that
 * name it, and deleting a video device also drops the bookmark cameras that name it. The static
 * addEvent and alarmEvent let other code push events, kept newest first, which the events route
 * serves in offset and limit pages.
 */
final class GuardianApi {

    /** Devices an account may have, alarm centrals and video devices together. */
    static final int MAX_DEVICES = 20;

    /** One account's Guardian data. */
    static final class Data {
        final List<JsonObject> alarms = new ArrayList<>();
        final List<JsonObject> videos = new ArrayList<>();
        final List<JsonObject> bookmarks = new ArrayList<>();
        final List<JsonObject> groups = new ArrayList<>();
        final List<JsonObject> rules = new ArrayList<>();
        /** Newest first. */
        final List<JsonObject> events = new ArrayList<>();
        final JsonObject settings = Http.obj("emergency_number", "", "is_audio_and_video_encryption_enabled", false,
                "is_ivs_drawing_enabled", true, "noise_reduction_level", 2);
        String settingsClientId;
    }

    private static final Map<String, String> ALARM_LISTS = Map.of("zones", "index", "pgms", "index", "partitions", "index");
    private static final Map<String, String> VIDEO_LISTS = Map.of("channels", "channel");

    private final CloudServer server;

    GuardianApi(CloudServer server) {
        this.server = server;
    }

    static HttpError error(int status, int code, String message) {
        return new HttpError(status, Http.obj("code", code, "message", message));
    }

    private Account auth(Req req) {
        return server.authenticate(req, CloudServer.GUARDIAN, GuardianApi::error).account;
    }

    void register(Http.Router r) {
        String v1 = "/api/v1/", v2 = "/api/v2/";

        r.add("GET", v1 + "guardian/mobile/settings/?", this::getSettings);
        r.add("PUT", v1 + "guardian/mobile/settings/?", this::putSettings);

        r.add("POST", v2 + "auth/mobile/login/?", this::login);
        r.add("POST", v2 + "auth/mobile/logout/?", this::logout);
        r.add("POST", v1 + "auth/mobile/logged/?", this::logged);
        r.add("POST", v2 + "auth/mobile/([^/]+)/refresh-firebase-token/?", this::firebaseId);

        r.add("POST", v2 + "alarm-centrals/temp/add-modules/([^/]+)/?", this::addModules);
        r.add("POST", v2 + "alarm-centrals/?", this::createAlarm);
        r.add("GET", v2 + "alarm-centrals/?", req -> devices(200, nonEmpty(auth(req).guardian.alarms, 4041, "No alarm centrals")));
        r.add("PATCH", v2 + "alarm-centrals/([^/]+)/?", this::updateAlarm);
        r.add("DELETE", v2 + "alarm-centrals/([^/]+)/?", this::deleteAlarm);

        r.add("POST", v2 + "video-devices/([^/]+)/channels/?", this::addChannels);
        r.add("DELETE", v2 + "video-devices/([^/]+)/channels/?", this::removeChannels);
        r.add("POST", v2 + "video-devices/?", this::createVideo);
        r.add("GET", v2 + "video-devices/?", req -> devices(200, nonEmpty(auth(req).guardian.videos, 4042, "No video devices")));
        r.add("PATCH", v2 + "video-devices/([^/]+)/?", this::updateVideo);
        r.add("DELETE", v2 + "video-devices/([^/]+)/?", this::deleteVideo);

        r.add("GET", v2 + "events/?", this::events);

        r.add("POST", v1 + "apps/mobile/videobookmark/?", this::createBookmark);
        r.add("GET", v1 + "apps/mobile/videobookmark/?", req -> Res.ok(Http.arrayOf(auth(req).guardian.bookmarks)));
        r.add("PATCH", v1 + "apps/mobile/videobookmark/([^/]+)/?", this::updateBookmark);
        r.add("DELETE", v1 + "apps/mobile/videobookmark/([^/]+)/?", this::deleteBookmark);

        r.add("GET", v2 + "devices/groups/?", this::getGroups);
        r.add("POST", v2 + "devices/groups/?", this::createGroup);
        r.add("PUT", v2 + "devices/groups/([^/]+)/?", this::updateGroup);
        r.add("DELETE", v2 + "devices/groups/([^/]+)/?", this::deleteGroup);
        r.add("POST", v2 + "devices/groups/([^/]+)/link/?", req -> linkGroup(req, true));
        r.add("POST", v2 + "devices/groups/([^/]+)/unlink/?", req -> linkGroup(req, false));

        r.add("POST", v2 + "devices-association/camera-to-zones/?", this::createRule);
        r.add("GET", v2 + "devices-association/camera-to-zones/?", req -> list(auth(req).guardian.rules, 4044, "No rules"));
        r.add("PATCH", v2 + "devices-association/camera-to-zones/([^/]+)/?", this::updateRule);
        r.add("DELETE", v2 + "devices-association/camera-to-zones/([^/]+)/?", this::deleteRule);
    }

    // ------------------------------------------------------------ session and settings

    private Res getSettings(Req req) {
        Data d = auth(req).guardian;
        return Res.ok(settingsBody(d));
    }

    private Res putSettings(Req req) {
        Data d = auth(req).guardian;
        JsonObject body = req.jsonObject();
        JsonElement data = body.get("data");
        if (data == null || !data.isJsonObject()) throw error(400, 4000, "data is required");
        Http.merge(d.settings, data.getAsJsonObject(), Map.of(), server::nextId);
        if (Http.str(body, "client_id") != null) d.settingsClientId = Http.str(body, "client_id");
        return Res.ok(settingsBody(d));
    }

    private static JsonObject settingsBody(Data d) {
        return Http.obj("client_id", d.settingsClientId, "data", d.settings.deepCopy());
    }

    private Res login(Req req) {
        Account a = auth(req);
        JsonObject body = req.jsonObject();
        String mobileId = Http.str(body, "mobile_id");
        if (mobileId == null) throw error(400, 4000, "mobile_id is required");
        a.mobiles.put(CloudServer.GUARDIAN, new Mobile(mobileId, Http.str(body, "mobile_name"),
                Http.str(body, "mobile_model"), Http.str(body, "firebase_id")));
        return Res.ok(Http.obj("message", "Logged in"));
    }

    private Res logout(Req req) {
        Account a = auth(req);
        String mobileId = Http.str(req.jsonObject(), "mobile_id");
        Mobile m = a.mobiles.get(CloudServer.GUARDIAN);
        if (m == null || !m.id.equals(mobileId)) throw error(409, 3022, "Session already closed");
        a.mobiles.remove(CloudServer.GUARDIAN);
        return Res.ok(Http.obj("message", "Logged out"));
    }

    /** 3021 when the account's Guardian session now belongs to another phone. */
    private Res logged(Req req) {
        Account a = auth(req);
        JsonObject body = req.jsonObject();
        String mobileId = Http.str(body, "mobile_id");
        Mobile m = a.mobiles.get(CloudServer.GUARDIAN);
        if (m == null && mobileId != null) {
            m = new Mobile(mobileId, Http.str(body, "mobile_name"), Http.str(body, "mobile_model"),
                    Http.str(body, "firebase_id"));
            a.mobiles.put(CloudServer.GUARDIAN, m);
        } else if (m != null && mobileId != null && !m.id.equals(mobileId)) {
            throw new HttpError(403, Http.obj("code", 3021, "message", "Logged in on another phone",
                    "mobile_name", m.name, "mobile_model", m.model));
        }
        return Res.ok(Http.obj("mobile_name", m == null ? null : m.name, "mobile_model", m == null ? null : m.model));
    }

    private Res firebaseId(Req req) {
        Account a = auth(req);
        Mobile m = a.mobiles.get(CloudServer.GUARDIAN);
        if (m == null || !m.id.equals(req.group(1))) throw error(404, 3022, "This phone has no session");
        m.firebaseId = Http.str(req.jsonObject(), "firebase_id");
        return Res.ok(Http.obj("message", "Firebase id updated"));
    }

    // ------------------------------------------------------------ alarm centrals

    private static Res list(List<JsonObject> items, int emptyCode, String emptyMessage) {
        return Res.ok(nonEmpty(items, emptyCode, emptyMessage));
    }

    private static JsonArray nonEmpty(List<JsonObject> items, int emptyCode, String emptyMessage) {
        if (items.isEmpty()) throw error(404, emptyCode, emptyMessage);
        return Http.arrayOf(items);
    }

    /**
     * Alarm centrals and video devices as the app reads them: one with no group says "group": null
     * (left out, the app's models read their default -1, which they take for a group).
     */
    private static Res devices(int status, JsonArray items) {
        for (JsonElement e : items) {
            if (!e.getAsJsonObject().has("group")) e.getAsJsonObject().add("group", JsonNull.INSTANCE);
        }
        return new Res(status, Http.GSON_WITH_NULLS.toJson(items), "application/json; charset=utf-8");
    }

    private static JsonArray one(JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item.deepCopy());
        return a;
    }

    private static JsonObject find(List<JsonObject> items, String id, int code, String what) {
        for (JsonObject o : items) {
            if (id != null && id.equals(Http.str(o, "id"))) return o;
        }
        throw error(404, code, what + " not found");
    }

    private void checkRoom(Data d) {
        if (d.alarms.size() + d.videos.size() >= MAX_DEVICES) {
            throw error(409, 4091, "Maximum number of devices reached");
        }
    }

    private Res createAlarm(Req req) {
        Data d = auth(req).guardian;
        JsonObject alarm = req.jsonObject();
        String mac = Http.str(alarm, "central_mac");
        // A panel reached through an IP receiver is registered by its account (the form has no MAC then).
        JsonObject connections = alarm.has("connections") && alarm.get("connections").isJsonObject() ? alarm.getAsJsonObject("connections") : null;
        boolean ipReceiver = connections != null && "true".equals(Http.str(connections, "is_ip_receiver_server_enabled"));
        if ((mac == null || mac.isBlank()) && !ipReceiver) throw error(400, 4000, "central_mac is required");
        for (JsonObject o : d.alarms) {
            if (mac != null && !mac.isBlank() && mac.equalsIgnoreCase(Http.str(o, "central_mac"))) throw error(409, 4095, "Alarm central already registered");
        }
        checkRoom(d);
        alarm = Http.withId(alarm, server.nextId());
        for (String list : ALARM_LISTS.keySet()) {
            if (alarm.has(list) && alarm.get(list).isJsonArray()) Http.assignIds(alarm.getAsJsonArray(list), server::nextId);
        }
        dropNegativeGroup(alarm);
        d.alarms.add(alarm);
        return devices(201, one(alarm));
    }

    private Res updateAlarm(Req req) {
        Data d = auth(req).guardian;
        JsonObject alarm = find(d.alarms, req.group(1), 4041, "Alarm central");
        JsonObject patch = req.jsonObject();
        String mac = Http.str(patch, "central_mac");
        if (mac != null && !mac.equalsIgnoreCase(Http.str(alarm, "central_mac"))) {
            throw error(400, 4096, "The MAC cannot be updated");
        }
        Http.merge(alarm, patch, ALARM_LISTS, server::nextId);
        dropNegativeGroup(alarm);
        return devices(200, one(alarm));
    }

    /** Adds the zones, PGMs and partitions the central lacks (matched by index). */
    private Res addModules(Req req) {
        Data d = auth(req).guardian;
        JsonObject alarm = find(d.alarms, req.group(1), 4041, "Alarm central");
        JsonObject body = req.jsonObject();
        for (Map.Entry<String, String> list : ALARM_LISTS.entrySet()) {
            JsonElement items = body.get(list.getKey());
            if (items != null && items.isJsonArray()) {
                Http.mergeList(Http.array(alarm, list.getKey()), items.getAsJsonArray(), list.getValue(), server::nextId);
            }
        }
        return devices(200, one(alarm));
    }

    private Res deleteAlarm(Req req) {
        Data d = auth(req).guardian;
        JsonObject alarm = find(d.alarms, req.group(1), 4041, "Alarm central");
        d.alarms.remove(alarm);
        d.rules.removeIf(rule -> req.group(1).equals(nested(rule, "alarm_central", "id")));
        return Res.noContent();
    }

    private static String nested(JsonObject o, String key, String inner) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? Http.str(e.getAsJsonObject(), inner) : null;
    }

    /** Group -1 is how the app says "no group"; the server keeps no group then. */
    private static void dropNegativeGroup(JsonObject device) {
        Integer g = Http.integer(device, "group");
        if (g != null && g < 0) device.remove("group");
    }

    // ------------------------------------------------------------ video devices

    private Res createVideo(Req req) {
        Data d = auth(req).guardian;
        JsonObject video = req.jsonObject();
        String serial = Http.str(video, "serial");
        if (serial != null && !serial.isBlank()) {
            for (JsonObject o : d.videos) {
                if (serial.equalsIgnoreCase(Http.str(o, "serial"))) throw error(409, 4098, "Video device already registered");
            }
        }
        checkRoom(d);
        video = Http.withId(video, server.nextId());
        JsonArray channels = Http.array(video, "channels");
        Http.assignIds(channels, server::nextId);
        normalizeChannels(channels);
        dropNegativeGroup(video);
        d.videos.add(video);
        return devices(201, one(video));
    }

    private Res updateVideo(Req req) {
        Data d = auth(req).guardian;
        JsonObject video = find(d.videos, req.group(1), 4042, "Video device");
        JsonObject patch = req.jsonObject();
        String serial = Http.str(patch, "serial");
        if (serial != null && !serial.equalsIgnoreCase(Http.str(video, "serial"))) {
            throw error(400, 4097, "The serial cannot be updated");
        }
        Http.merge(video, patch, VIDEO_LISTS, server::nextId);
        normalizeChannels(Http.array(video, "channels"));
        dropNegativeGroup(video);
        return devices(200, one(video));
    }

    private Res deleteVideo(Req req) {
        Data d = auth(req).guardian;
        JsonObject video = find(d.videos, req.group(1), 4042, "Video device");
        d.videos.remove(video);
        d.rules.removeIf(rule -> req.group(1).equals(nested(rule, "video_device", "id")));
        for (JsonObject bookmark : d.bookmarks) {
            Iterator<JsonElement> it = Http.array(bookmark, "cameras").iterator();
            while (it.hasNext()) {
                JsonElement c = it.next();
                if (c.isJsonObject() && req.group(1).equals(Http.str(c.getAsJsonObject(), "video_device_id"))) it.remove();
            }
        }
        return Res.noContent();
    }

    private Res addChannels(Req req) {
        Data d = auth(req).guardian;
        JsonObject video = find(d.videos, req.group(1), 4042, "Video device");
        JsonElement channels = req.jsonObject().get("channels");
        if (channels == null || !channels.isJsonArray()) throw error(400, 4000, "channels is required");
        Http.mergeList(Http.array(video, "channels"), channels.getAsJsonArray(), "channel", server::nextId);
        normalizeChannels(Http.array(video, "channels"));
        return devices(200, one(video));
    }

    private Res removeChannels(Req req) {
        Data d = auth(req).guardian;
        JsonObject video = find(d.videos, req.group(1), 4042, "Video device");
        JsonElement ids = req.jsonObject().get("channel_id");
        if (ids == null || !ids.isJsonArray()) throw error(400, 4000, "channel_id is required");
        JsonArray channels = Http.array(video, "channels");
        List<JsonElement> gone = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonElement match = null;
            for (JsonElement c : channels) {
                if (id.getAsString().equals(Http.str(c.getAsJsonObject(), "id"))) match = c;
            }
            if (match == null) throw error(404, 4043, "Camera " + id + " not found");
            gone.add(match);
        }
        gone.forEach(channels::remove);
        return Res.noContent();
    }

    /** ChannelModel needs name, channel and order: fill them in when a caller left them out. */
    private static void normalizeChannels(JsonArray channels) {
        int position = 0;
        for (JsonElement el : channels) {
            JsonObject c = el.getAsJsonObject();
            if (Http.integer(c, "channel") == null) c.addProperty("channel", position);
            if (Http.str(c, "name") == null) c.addProperty("name", "");
            if (Http.integer(c, "order") == null) c.addProperty("order", Http.integer(c, "channel"));
            position++;
        }
    }

    // ------------------------------------------------------------ events

    /** Newest first, offset and limit (default 0 and 120); no events at all is code 4041. */
    private Res events(Req req) {
        Data d = auth(req).guardian;
        if (d.events.isEmpty()) throw error(404, 4041, "No events");
        int offset = Math.max(0, req.intQuery("offset", 0));
        int limit = Math.max(1, req.intQuery("limit", 120));
        return Res.ok(page(req, d.events, offset, limit));
    }

    static JsonObject page(Req req, List<JsonObject> items, int offset, int limit) {
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) results.add(items.get(i).deepCopy());
        String url = req.baseUrl + req.path.substring(1) + "?limit=" + limit + "&offset=";
        return Http.obj("count", items.size(),
                "next", offset + limit < items.size() ? url + (offset + limit) : null,
                "previous", offset > 0 ? url + Math.max(0, offset - limit) : null,
                "results", results);
    }

    static int addEvent(CloudServer server, Account a, JsonObject event) {
        int id = server.nextId();
        event = Http.withId(event, id);
        String now = isoNow();
        if (!event.has("timestamp")) event.addProperty("timestamp", now);
        if (!event.has("event_real_time")) event.addProperty("event_real_time", now);
        if (!event.has("created")) event.addProperty("created", now);
        a.guardian.events.add(0, event);
        return id;
    }

    /** An event from one of the account's alarm centrals, shaped as LocalEvent. */
    static JsonObject alarmEvent(CloudServer server, Account a, int alarmCentralId, int eventCode, String name,
                                 int zoneIndex) {
        JsonObject alarm = find(a.guardian.alarms, String.valueOf(alarmCentralId), 4041, "Alarm central");
        JsonObject event = Http.obj(
                "event", Http.obj("id", server.nextId(), "name", name, "event_id", String.valueOf(eventCode)),
                "alarm_central", Http.obj("id", alarmCentralId, "description", Http.str(alarm, "description") == null
                        ? "" : Http.str(alarm, "description"), "central_mac", Http.str(alarm, "central_mac"),
                        "model", alarm.get("alarm_model")),
                "notification", Http.obj("title", name, "body", name));
        if (zoneIndex >= 0) {
            for (JsonElement z : Http.array(alarm, "zones")) {
                if (Integer.valueOf(zoneIndex).equals(Http.integer(z.getAsJsonObject(), "index"))) {
                    event.add("zone", z.deepCopy());
                }
            }
            event.addProperty("zone_code", zoneIndex);
        }
        return event;
    }

    static String isoNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ------------------------------------------------------------ bookmarks

    private Res createBookmark(Req req) {
        Data d = auth(req).guardian;
        JsonObject bookmark = req.jsonObject();
        if (Http.str(bookmark, "name") == null) throw error(400, 4000, "name is required");
        bookmark = Http.withId(bookmark, server.nextId());
        Http.array(bookmark, "cameras");
        d.bookmarks.add(bookmark);
        return Res.json(201, bookmark.deepCopy());
    }

    private Res updateBookmark(Req req) {
        Data d = auth(req).guardian;
        JsonObject bookmark = find(d.bookmarks, req.group(1), 4045, "Bookmark");
        Http.merge(bookmark, req.jsonObject(), Map.of(), server::nextId);
        return Res.ok(bookmark.deepCopy());
    }

    private Res deleteBookmark(Req req) {
        Data d = auth(req).guardian;
        d.bookmarks.remove(find(d.bookmarks, req.group(1), 4045, "Bookmark"));
        return Res.noContent();
    }

    // ------------------------------------------------------------ groups

    private Res getGroups(Req req) {
        Data d = auth(req).guardian;
        return Res.ok(Http.obj("count", d.groups.size(), "results", Http.arrayOf(d.groups)));
    }

    private Res createGroup(Req req) {
        Data d = auth(req).guardian;
        JsonObject group = req.jsonObject();
        if (Http.str(group, "name") == null) throw error(400, 4000, "name is required");
        group = Http.withId(group, server.nextId());
        d.groups.add(group);
        return Res.json(201, group.deepCopy());
    }

    private Res updateGroup(Req req) {
        Data d = auth(req).guardian;
        JsonObject group = find(d.groups, req.group(1), 4099, "Group");
        Http.merge(group, req.jsonObject(), Map.of(), server::nextId);
        return Res.ok(group.deepCopy());
    }

    private Res deleteGroup(Req req) {
        Data d = auth(req).guardian;
        JsonObject group = find(d.groups, req.group(1), 4099, "Group");
        d.groups.remove(group);
        for (List<JsonObject> devices : List.of(d.alarms, d.videos)) {
            for (JsonObject device : devices) {
                if (req.group(1).equals(Http.str(device, "group"))) device.remove("group");
            }
        }
        return Res.noContent();
    }

    private Res linkGroup(Req req, boolean link) {
        Data d = auth(req).guardian;
        JsonObject group = find(d.groups, req.group(1), 4099, "Group");
        JsonObject body = req.jsonObject();
        List<JsonObject> devices = new ArrayList<>();
        for (JsonElement id : Http.array(body, "alarm_centrals")) devices.add(find(d.alarms, id.getAsString(), 4041, "Alarm central"));
        for (JsonElement id : Http.array(body, "video_devices")) devices.add(find(d.videos, id.getAsString(), 4042, "Video device"));
        for (JsonObject device : devices) {
            if (link) device.add("group", group.get("id"));
            else if (req.group(1).equals(Http.str(device, "group"))) device.remove("group");
        }
        return Res.ok(Http.obj("message", link ? "Linked" : "Unlinked"));
    }

    // ------------------------------------------------------------ association rules

    private Res createRule(Req req) {
        Data d = auth(req).guardian;
        JsonObject rule = req.jsonObject();
        String video = nested(rule, "video_device", "id");
        String alarm = nested(rule, "alarm_central", "id");
        if (video == null || alarm == null) throw error(400, 4000, "video_device and alarm_central are required");
        find(d.videos, video, 4042, "Video device");
        find(d.alarms, alarm, 4041, "Alarm central");
        for (JsonObject o : d.rules) {
            if (o.get("video_device").equals(rule.get("video_device")) && o.get("alarm_central").equals(rule.get("alarm_central"))) {
                throw error(409, 4101, "This rule already exists");
            }
        }
        int id = server.nextId();
        d.rules.add(Http.withId(rule, id));
        return Res.json(201, Http.obj("message", "Rule created", "track", Http.obj("id", id)));
    }

    private Res updateRule(Req req) {
        Data d = auth(req).guardian;
        JsonObject rule = find(d.rules, req.group(1), 4044, "Rule");
        Http.merge(rule, req.jsonObject(), Map.of(), server::nextId);
        return Res.ok(one(rule));
    }

    private Res deleteRule(Req req) {
        Data d = auth(req).guardian;
        d.rules.remove(find(d.rules, req.group(1), 4044, "Rule"));
        return Res.noContent();
    }
}
