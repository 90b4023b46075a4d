/*
 * Replacement of the app's PHP backend (MANAGEonboarding.php, MANAGEprofile.php,
 * MANAGEmsgsAcomments.php, MANAGEimg.php, testflickr.php, MANAGEbaewatch.php,
 * testhandleusernameZEROs.php), written from the app's callers. It keeps users, media, follows,
 * blocks, conversations, comments, topic choices, the contact inbox and password reminders in
 * memory and answers every script by its file name, whatever the host and path before it, on
 * 127.0.0.1 port 80 (HTTP) and 443 (HTTPS, certificate in stubs/backend.p12). The app's host names
 * reach it through stubs/hosts (-Djdk.net.hosts.file).
 *
 * Blocks: a blocked user's messages no longer reach the blocker, the blocker's conversation list
 * and feed leave the blocked user out.
 *
 * Run: java stubs/Backend.java  (standard library only)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final String SEP = "4oCh76yC";
    static final String BASE = "http://media.example/media/";
    static final Path DIR = Paths.get(System.getProperty("backend.dir", "stubs"));

    public static class User {
        public String id, email, pwd, name, about = "", pic, topics = "", pridbw = "", storePics = "";
    }
    public static class Media {
        public int id;
        public String owner, type, url, farm, title, tags, width, height, nsfw = "SFW";
    }
    public static class Msg {
        public String sender, text, date, time;
    }
    public static class Conversation {
        public String a, b;
        public List<Msg> msgs = new ArrayList<>();
        public Set<String> hiddenFor = new HashSet<>();
    }
    public static class Comment {
        public int cid, mid;
        public String author, text, date, time;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Media> media = new ArrayList<>();
    public final Set<String> follows = new HashSet<>(), blocks = new HashSet<>();
    public final List<Conversation> conversations = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    final List<String[]> topics = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    public final List<String> inbox = new ArrayList<>(), reminders = new ArrayList<>(), usernameChecks = new ArrayList<>();
    int seq = 0;
    private final List<HttpServer> servers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        new Backend().start();
        System.out.println("Backend listening on 127.0.0.1:80 and :443");
    }

    /** Starts the backend unless one already answers on port 80; returns null in that case. */
    public static Backend startIfNotRunning() throws Exception {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", 80)) {
            return null;
        } catch (IOException notRunning) {
            Backend b = new Backend();
            b.start();
            return b;
        }
    }

    public void start() throws Exception {
        files.put("default.png", png(64, 64, 0x607D8B));
        files.put("placeholder.png", png(96, 96, 0x9E9E9E));
        int n = 0;
        topics.clear(); // started again after stop(): the catalogue is read anew, the rest kept
        for (String line : Files.readAllLines(DIR.resolve("topics.txt"), StandardCharsets.UTF_8)) {
            String[] t = line.split("\\|");
            if (t.length < 4 || line.startsWith("#")) continue;
            String picture = "topic" + t[0] + ".png";
            files.put(picture, png(96, 96, Integer.parseInt(t[3], 16)));
            topics.add(new String[] {t[0], t[1], t[2], t[1], BASE + picture});
            n++;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR.resolve("backend.p12").toFile())) {
            ks.load(in, "belrefen".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "belrefen".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", this::handle);
            s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            servers.add(s);
        }
    }

    public void stop() {
        servers.forEach(s -> s.stop(0));
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.contains("/media/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(script);
                }
                if (data == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, type(script), data);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.contains("x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.ISO_8859_1), ct.contains("UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1, p);
            }
            StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rsp stat=\"ok\">\n");
            synchronized (this) {
                answer(script, p, out);
            }
            send(ex, 200, "text/xml; charset=utf-8", out.append("</rsp>\n").toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "text/xml", "<rsp/>".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void parse(String query, Charset cs, Map<String, String> p) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs);
            p.put(k, v);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": case "3gp": return "video/" + ext;
            case "mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }

    /** A request value, or null where the app sent nothing or the text "null". */
    static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null || s.equals("null") ? null : s;
    }

    static String clean(String s) {
        return s == null ? "" : s.replace(SEP, "").replaceAll("[<\"\\p{Cntrl}]", "");
    }

    static String attrs(String tag, Object... kv) {
        StringBuilder b = new StringBuilder("  <").append(tag);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) b.append(' ').append(kv[i]).append("=\"").append(String.valueOf(kv[i + 1]).replaceAll("[<\"\\p{Cntrl}]", "")).append('"');
        }
        return b.append(" />\n").toString();
    }

    void answer(String script, Map<String, String> p, StringBuilder out) {
        String option = String.valueOf(v(p, "getOption"));
        String u = v(p, "getUSERUN"), o = v(p, "getOtherUSERUN");
        User me = u == null ? null : users.get(u);
        switch (script + ":" + option) {
            case "MANAGEonboarding.php:10": register(p, out); break;
            case "MANAGEonboarding.php:12": login(p, out); break;
            case "MANAGEonboarding.php:13":
                reminders.add("To: " + v(p, "getUSEREMAIL") + " - your Belrefen password reminder");
                System.out.println("[mail] " + reminders.get(reminders.size() - 1));
                break;
            case "MANAGEprofile.php:2":
                List<String> chosen = me == null ? List.of() : Arrays.asList(me.pridbw.split(SEP));
                for (String[] t : topics) {
                    out.append(attrs("preference", "id", t[0], "preferenceid", t[0], "preferencename", t[1], "preferencetopic", t[2],
                            "preferencesubtopic", t[3], "preferencepicture", t[4], "preferenceisselected", chosen.contains(t[0])));
                }
                break;
            case "MANAGEprofile.php:3":
                if (me != null) chooseTopics(me, v(p, "getUSERPREFERENCETOPICS"), v(p, "getUSERPREFERENCEPRIDBW"));
                break;
            case "MANAGEprofile.php:5": if (me != null && v(p, "getUSERPWD") != null) me.pwd = v(p, "getUSERPWD"); break;
            case "MANAGEprofile.php:6":
                if (me != null && users.containsKey(o)) (p.containsKey("getUSERDISPLAYNAME") ? follows : blocks).add(u + ">" + o);
                break;
            case "MANAGEprofile.php:7": if (me != null) deleteUser(me); break;
            case "MANAGEprofile.php:8":
                String ft = v(p, "getFILETYPE");
                list(out, u, m -> m.owner.equals(u) && (ft == null || ft.equals(m.type)));
                break;
            case "MANAGEprofile.php:9":
                for (Media m : media) {
                    if (me != null && m.owner.equals(u) && String.valueOf(m.id).equals(v(p, "getMEDIAMIDBW"))) me.pic = m.url;
                }
                break;
            case "MANAGEprofile.php:10":
                String name = clean(v(p, "getUSERDISPLAYNAME"));
                if (me != null && !name.isEmpty() && byName(name) == null) me.name = name;
                break;
            case "MANAGEprofile.php:11": case "MANAGEbaewatch.php:11":
                if (me != null && v(p, "getUSERABOUT") != null) me.about = clean(v(p, "getUSERABOUT"));
                if (me != null && script.startsWith("MANAGEbaewatch") && v(p, "getUSERPROFPIC") != null) me.storePics = v(p, "getUSERPROFPIC");
                break;
            case "MANAGEprofile.php:13": blocks.remove(u + ">" + o); break;
            case "MANAGEprofile.php:14": follows.remove(u + ">" + o); break;
            case "MANAGEprofile.php:15": userRows(out, u, x -> follows.contains(x.id + ">" + u)); break;
            case "MANAGEprofile.php:16": userRows(out, u, x -> follows.contains(u + ">" + x.id)); break;
            case "MANAGEprofile.php:17":
                media.removeIf(m -> m.owner.equals(u) && String.valueOf(m.id).equals(v(p, "getMEDIAMIDBW")));
                break;
            case "MANAGEmsgsAcomments.php:2":
                if (v(p, "getFILEURL") != null) {
                    if (me != null) addLink(u, v(p, "getFILEURL"), v(p, "getFILETYPE"), v(p, "getFILEEXT"), v(p, "getUComment"), v(p, "getFILETAGS"));
                } else if (me != null && users.containsKey(o) && !blocks.contains(o + ">" + u) && v(p, "getUMessage") != null) {
                    message(u, o, p);
                }
                break;
            case "MANAGEmsgsAcomments.php:3": conversations(out, u); break;
            case "MANAGEmsgsAcomments.php:4":
                for (Conversation c : conversations) if (c.a.equals(u) && c.b.equals(o) || c.a.equals(o) && c.b.equals(u)) c.hiddenFor.add(u);
                break;
            case "MANAGEmsgsAcomments.php:6":
                for (Comment c : comments) {
                    if (!String.valueOf(c.mid).equals(v(p, "getMEDIAMIDBW"))) continue;
                    User a = users.get(c.author);
                    out.append(attrs("comment", "id", c.cid, "cidbw", c.cid, "midbw", c.mid, "usernames", c.author, "displaynames", a.name,
                            "profilepictures", a.pic, "comments", c.text, "commentdates", c.date, "commenttimes", c.time,
                            "commentprivacy", "public", "commentnsfw", "SFW"));
                }
                break;
            case "MANAGEmsgsAcomments.php:7":
                if (me != null && mediaById(v(p, "getMEDIAMIDBW")) != null && v(p, "getUComment") != null) {
                    Comment c = new Comment();
                    c.cid = ++seq;
                    c.mid = Integer.parseInt(v(p, "getMEDIAMIDBW"));
                    c.author = u;
                    c.text = clean(v(p, "getUComment"));
                    c.date = String.valueOf(v(p, "getUCommentDate"));
                    c.time = String.valueOf(v(p, "getUCommentTime"));
                    comments.add(c);
                }
                break;
            case "MANAGEmsgsAcomments.php:8":
                Media src = mediaById(v(p, "getMEDIAMIDBW"));
                if (me != null && src != null) {
                    Media m = newMedia(u, src.type, clean(v(p, "getUComment")), src.tags);
                    m.url = src.url;
                    m.farm = src.farm;
                    m.width = src.width;
                    m.height = src.height;
                }
                break;
            case "MANAGEmsgsAcomments.php:9":
                String line = (u != null ? "user " + u : "email " + v(p, "getUSEREMAIL")) + " (" + v(p, "getUSERDISPLAYNAME") + "): " + v(p, "getUMessage");
                inbox.add(line);
                System.out.println("[contact] " + line);
                break;
            case "MANAGEimg.php:2": if (me != null) upload(u, p); break;
            case "MANAGEimg.php:4":
                if (me != null) newMedia(u, "text", clean(v(p, "getFILEDESCRIPTION")), clean(v(p, "getFILETAGS")));
                break;
            case "testflickr.php:1":
                String text = v(p, "text");
                if (u != null) {
                    list(out, u, m -> follows.contains(u + ">" + m.owner) && !blocks.contains(u + ">" + m.owner));
                } else {
                    list(out, null, m -> text == null || matches(m, text));
                }
                break;
            case "testflickr.php:2": list(out, null, m -> m.owner.equals(o) && (v(p, "text") == null || matches(m, v(p, "text")))); break;
            case "testflickr.php:3":
                List<String> words = Arrays.stream(String.valueOf(v(p, "text")).split(SEP)).filter(w -> !w.isEmpty() && !w.equals("null")).collect(Collectors.toList());
                boolean any = media.stream().anyMatch(m -> words.stream().anyMatch(w -> matches(m, w)));
                list(out, null, m -> !any || words.stream().anyMatch(w -> matches(m, w)));
                break;
            case "testhandleusernameZEROs.php:null":
                usernameChecks.add(u);
                out.append(attrs("user", "id", u, "known", users.containsKey(u)));
                break;
            default:
        }
    }

    void register(Map<String, String> p, StringBuilder out) {
        String email = clean(v(p, "getUSEREMAIL")), name = clean(v(p, "getUSERDISPLAYNAME"));
        boolean emailTaken = byEmail(email) != null, nameTaken = byName(name) != null;
        String id = v(p, "getUSERUN");
        boolean idTaken = id == null || users.containsKey(id);
        if (idTaken) id = UUID.randomUUID().toString();
        User user = null;
        if (!emailTaken && !nameTaken && !email.isEmpty() && !name.isEmpty()) {
            user = new User();
            user.id = id;
            user.email = email;
            user.name = name;
            user.pwd = String.valueOf(v(p, "getUSERPWD"));
            user.pic = BASE + "default.png";
            users.put(id, user);
        }
        String pic = user == null ? BASE + "default.png" : user.pic;
        out.append(attrs("photo", "id", id, "owner", id, "secret", emailTaken ? "Yes" : "No", "ownername", nameTaken ? "Yes" : "No",
                "title", idTaken ? "Yes" : "No", "url_s", pic, "server", pic, "farm", pic, "media", "photo", "isfriend", "NotFollowing", "isfamily", "SFW"));
    }

    void login(Map<String, String> p, StringBuilder out) {
        User x = byEmail(v(p, "getUSEREMAIL"));
        if (x == null) {
            out.append(attrs("photo", "id", "", "owner", "", "secret", "No", "url_s", "", "ownername", "", "width_s", "", "height_s", "",
                    "title", "", "media", "", "media_status", "", "isfriend", "NotFollowing", "farm", ""));
        } else {
            out.append(attrs("photo", "id", x.id, "owner", x.id, "secret", "Yes", "url_s", x.email, "ownername", x.name, "width_s", x.pwd,
                    "height_s", x.about, "title", x.pic, "server", x.pic, "media", "SFW", "media_status", x.topics, "isfriend", "NotFollowing",
                    "farm", x.pic));
        }
    }

    void chooseTopics(User me, String names, String ids) {
        LinkedHashMap<String, String> chosen = new LinkedHashMap<>();
        String[] n = String.valueOf(names).split(SEP), i = String.valueOf(ids).split(SEP);
        for (int k = 0; k < Math.min(n.length, i.length); k++) {
            if (!i[k].isEmpty() && !i[k].equals("null")) chosen.put(i[k], clean(n[k]));
        }
        me.pridbw = String.join(SEP, chosen.keySet());
        me.topics = String.join(SEP, chosen.values());
    }

    void deleteUser(User me) {
        String u = me.id;
        users.remove(u);
        media.removeIf(m -> m.owner.equals(u));
        follows.removeIf(f -> f.startsWith(u + ">") || f.endsWith(">" + u));
        blocks.removeIf(f -> f.startsWith(u + ">") || f.endsWith(">" + u));
        comments.removeIf(c -> c.author.equals(u) || mediaById(String.valueOf(c.mid)) == null);
        conversations.removeIf(c -> c.a.equals(u) || c.b.equals(u));
    }

    void message(String u, String o, Map<String, String> p) {
        Conversation conv = null;
        for (Conversation c : conversations) if (c.a.equals(u) && c.b.equals(o) || c.a.equals(o) && c.b.equals(u)) conv = c;
        if (conv == null) {
            conv = new Conversation();
            conv.a = u;
            conv.b = o;
            conversations.add(conv);
        }
        Msg m = new Msg();
        m.sender = u;
        m.text = clean(v(p, "getUMessage"));
        m.date = clean(String.valueOf(v(p, "getUMessageDate")));
        m.time = clean(String.valueOf(v(p, "getUMessageTime")));
        if (m.text.isEmpty()) return;
        conv.msgs.add(m);
        conv.hiddenFor.clear();
        conversations.remove(conv);
        conversations.add(conv);
    }

    void conversations(StringBuilder out, String u) {
        for (int k = conversations.size() - 1; k >= 0; k--) {
            Conversation c = conversations.get(k);
            if (!(c.a.equals(u) || c.b.equals(u)) || c.hiddenFor.contains(u) || c.msgs.isEmpty()) continue;
            User other = users.get(c.a.equals(u) ? c.b : c.a);
            if (blocks.contains(u + ">" + other.id)) continue;
            Msg last = c.msgs.get(c.msgs.size() - 1);
            out.append(attrs("message", "id", k + 1, "oun", other.id, "otherdisplayname", other.name, "otherprofilepicture", other.pic,
                    "usernames", join(c, m -> m.sender), "displaynames", join(c, m -> users.get(m.sender).name),
                    "profilepictures", join(c, m -> users.get(m.sender).pic), "messages", join(c, m -> m.text),
                    "messagedates", join(c, m -> m.date), "messagetimes", join(c, m -> m.time),
                    "lastmessage", last.text, "lastmessagedate", last.date, "lastmessagetime", last.time,
                    "messageprivacy", "public", "messagensfw", "SFW"));
        }
    }

    static String join(Conversation c, java.util.function.Function<Msg, String> f) {
        return c.msgs.stream().map(f).map(Backend::clean).map(s -> s.isEmpty() ? "-" : s).collect(Collectors.joining(SEP));
    }

    void upload(String u, Map<String, String> p) {
        String b64 = v(p, "getFILESRC");
        if (b64 == null) {
            addLink(u, v(p, "getFILEURL"), v(p, "getFILETYPE"), v(p, "getFILEEXT"), v(p, "getFILEDESCRIPTION"), v(p, "getFILETAGS"));
            return;
        }
        byte[] data = Base64.getMimeDecoder().decode(b64);
        String ext = String.valueOf(v(p, "getFILEEXT")).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        Media m = newMedia(u, mediaType(v(p, "getFILETYPE"), ext), clean(v(p, "getFILEDESCRIPTION")), clean(v(p, "getFILETAGS")));
        String file = m.id + "." + (ext.isEmpty() ? "bin" : ext);
        files.put(file, data);
        if (m.type.equals("photo")) {
            m.url = m.farm = BASE + file;
            int[] size = imageSize(data);
            if (size != null) {
                m.width = String.valueOf(size[0]);
                m.height = String.valueOf(size[1]);
            }
        } else {
            m.farm = BASE + file;
        }
    }

    void addLink(String u, String url, String type, String ext, String title, String tags) {
        try {
            if (url == null || url.contains("flickr") || url.contains("<") || url.contains("\"")) return;
            new java.net.URI(url).toURL();
        } catch (Exception invalid) {
            return;
        }
        if (ext == null) ext = url.contains(".") ? url.substring(url.lastIndexOf('.') + 1) : "";
        Media m = newMedia(u, mediaType(type, ext.toLowerCase(Locale.ROOT)), clean(title), clean(tags));
        if (m.type.equals("photo")) m.url = url;
        m.farm = url;
    }

    static String mediaType(String type, String ext) {
        if (List.of("photo", "video", "audio", "text").contains(type)) return type;
        if (List.of("mp4", "3gp", "webm", "mkv", "gif").contains(ext)) return "video";
        if (List.of("mp3", "wav", "ogg", "m4a", "aac", "amr").contains(ext)) return "audio";
        return "photo";
    }

    Media newMedia(String owner, String type, String title, String tags) {
        Media m = new Media();
        m.id = ++seq;
        m.owner = owner;
        m.type = type;
        m.title = title;
        m.tags = tags == null ? "" : tags;
        m.url = m.farm = BASE + "placeholder.png";
        media.add(m);
        return m;
    }

    Media mediaById(String id) {
        for (Media m : media) if (String.valueOf(m.id).equals(id)) return m;
        return null;
    }

    User byEmail(String email) {
        for (User x : users.values()) if (x.email.equalsIgnoreCase(String.valueOf(email))) return x;
        return null;
    }

    User byName(String name) {
        for (User x : users.values()) if (x.name.equals(name)) return x;
        return null;
    }

    boolean matches(Media m, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        return (m.title + " " + m.tags + " " + users.get(m.owner).name).toLowerCase(Locale.ROOT).contains(t);
    }

    /** Media, newest first; isfriend is relative to the viewer where the request names one. */
    void list(StringBuilder out, String viewer, Predicate<Media> which) {
        for (int k = media.size() - 1; k >= 0; k--) {
            Media m = media.get(k);
            if (!which.test(m)) continue;
            User owner = users.get(m.owner);
            out.append(attrs("photo", "id", m.id, "owner", m.owner, "ownername", owner.name, "secret", owner.about, "title", m.title,
                    "tags", m.tags, "url_s", m.url, "server", owner.pic, "width_s", m.width, "height_s", m.height, "media", m.type,
                    "ispublic", "1", "isfriend", viewer != null && follows.contains(viewer + ">" + m.owner) ? "Following" : "NotFollowing",
                    "isfamily", m.nsfw, "media_status", "", "farm", m.farm));
        }
    }

    void userRows(StringBuilder out, String u, Predicate<User> which) {
        for (User x : users.values()) {
            if (!which.test(x)) continue;
            out.append(attrs("photo", "id", x.id, "owner", x.id, "ownername", x.name, "secret", x.about, "url_s", x.pic, "server", x.pic,
                    "farm", x.pic, "media", "photo", "isfriend", follows.contains(u + ">" + x.id) ? "Following" : "NotFollowing",
                    "isfamily", "SFW", "title", "", "tags", ""));
        }
    }

    /** Width and height of a PNG or JPEG, or null. */
    static int[] imageSize(byte[] d) {
        if (d.length > 24 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return new int[] {be(d, 16, 4), be(d, 20, 4)};
        }
        for (int i = 2; i + 9 < d.length && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8; ) {
            int marker = d[i + 1] & 0xff;
            if (marker >= 0xC0 && marker <= 0xC3) return new int[] {be(d, i + 7, 2), be(d, i + 5, 2)};
            i += 2 + be(d, i + 2, 2);
        }
        return null;
    }

    static int be(byte[] d, int at, int n) {
        int r = 0;
        for (int i = 0; i < n; i++) r = (r << 8) | (d[at + i] & 0xff);
        return r;
    }

    /** A solid-colour PNG, for the placeholder, default-profile and topic pictures. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int at = y * (1 + 3 * w) + 1 + 3 * x;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        for (long n : new long[] {data.length}) out.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
