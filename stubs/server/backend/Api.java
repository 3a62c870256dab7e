// Stand-in for the app's backend server (local testing only): the 28 endpoints, working on the Store.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Replies are JSON objects with "status" ("true"/"false") and "Message", worded as the app's handlers compare them. */
final class Api {
    private final Store db = new Store();
    private final Path uploads;
    private final SecureRandom random = new SecureRandom();

    Api(Path uploads) { this.uploads = uploads; }


    /** The reply for endpoint {@code name}, or null when there is no such endpoint. */
    Map<String, Object> call(String name, Forms q) throws IOException {
        synchronized (db) {
            switch (name) {
                case "user_registration": return register(q);
                case "login": return login(q);
                case "fb_login": return fbLogin(q);
                case "forgot_password": return forgotPassword(q);
                case "logout_telnoro": return logout(q);
                case "change_password": return changePassword(q);
                case "notification_settings": return notificationSettings(q);
                case "edit_user": return editUser(q);
                case "user_profile": return userProfile(q);
                case "user_posts": return userPosts(q);
                case "follower_posts": return followerPosts(q);
                case "add_followers": return addFollowers(q);
                case "get_follower_list": return followList(q, true);
                case "get_following_list": return followList(q, false);
                case "user_activities_message": return activities(q);
                case "search_user": return searchUser(q);
                case "delete_conversation": return deleteConversation(q);
                case "get_chat": return getChat(q);
                case "post_chat": return postChat(q);
                case "telnoro_detail": return detail(q);
                case "get_comments": return getComments(q);
                case "add_comments": return addComment(q);
                case "image_like_unlike": return likeUnlike(q);
                case "image_flag": return flag(q);
                case "delete_telnoro": return deleteFlyer(q);
                case "search_telnoro": return searchFlyers(q);
                case "logo_image": return logo(q);
                case "add_flyer": return addFlyer(q);
                default: return null;
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> ok(String message, Object... more) { return reply("true", message, more); }
    static Map<String, Object> fail(String message, Object... more) { return reply("false", message, more); }

    private static Map<String, Object> reply(String status, String message, Object... more) {
        Map<String, Object> m = Json.obj("status", status, "Message", message);
        m.putAll(Json.obj(more));
        return m;
    }

    /** Stored images are upload names (served at /uploads/NAME) or absolute URLs (Facebook pictures). */
    static String url(Forms q, String image) {
        if (image == null || image.isEmpty() || image.startsWith("http://") || image.startsWith("https://")) return image == null ? "" : image;
        return "http://" + q.host + "/uploads/" + image;
    }

    private String save(Forms.Upload up, String prefix) throws IOException {
        String ext = "jpg";
        String fn = up.filename == null ? "" : up.filename.toLowerCase(Locale.ROOT);
        int dot = fn.lastIndexOf('.');
        if (dot >= 0 && fn.substring(dot + 1).matches("png|jpe?g|gif|webp|bmp")) ext = fn.substring(dot + 1);
        String name = prefix + "_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "." + ext;
        Files.write(uploads.resolve(name), up.data);
        return name;
    }

    private static Forms.Upload picture(Forms q) {
        Forms.Upload up = q.files.get("image");
        return up != null && up.data.length > 0 ? up : null;
    }

    private static boolean isOn(String v) { return !v.trim().equals("0") && !v.trim().isEmpty(); }

    private static String flag01(boolean b) { return b ? "1" : "0"; }

    private static int page(Forms q) {
        try { return Math.max(0, Integer.parseInt(q.get("limit").trim())); } catch (NumberFormatException e) { return 0; }
    }

    private static int pageSize() { return Math.max(1, Integer.getInteger("telnoro.page_size", 10)); }

    private static Map<String, Object> authUser(Store.User u) {
        return Json.obj("id", u.id, "username", u.username, "email", u.email);
    }

    private Map<String, Object> embeddedComment(Forms q, Store.Comment c, String idKey) {
        Store.User u = db.user(c.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(idKey, c.id);
        m.put("first_name", u == null ? "" : u.firstName);
        m.put("last_name", u == null ? "" : u.lastName);
        m.put("comment", c.text);
        m.put("comment_date", c.date);
        m.put("image", u == null ? "" : url(q, u.image));
        m.put("cuser_id", c.userId);
        return m;
    }

    /** The 15-key post of the walls and searches; flags are for {@code viewer}. */
    private Map<String, Object> post(Forms q, Store.Flyer f, String viewer) {
        Store.User u = db.user(f.userId);
        List<Object> comments = new ArrayList<>();
        for (Store.Comment c : db.commentsOf(f.id)) comments.add(embeddedComment(q, c, "id"));
        return Json.obj(
                "user_id", f.userId,
                "first_name", u == null ? "" : u.firstName,
                "last_name", u == null ? "" : u.lastName,
                "user_image", u == null ? "" : url(q, u.image),
                "telnoro_id", f.id,
                "image", url(q, f.image),
                "title", f.title,
                "description", f.description,
                "location", f.location,
                "website", f.website,
                "date", f.date,
                "FavouriteCount", Store.countTarget(db.likes, f.id),
                "comments", comments,
                "getFavouriteStatus", flag01(Store.find(db.likes, viewer, f.id) != null),
                "getFlagStatus", flag01(Store.find(db.flags, viewer, f.id) != null));
    }

    /** {countmsg, result} for page {@code page} of {@code all}; countmsg is "Continue" while pages remain after it. */
    private Map<String, Object> pageOf(Forms q, List<Store.Flyer> all, int page, String viewer) {
        int size = pageSize();
        long from = (long) page * size;
        List<Object> result = new ArrayList<>();
        for (long i = from; i < Math.min(all.size(), from + size); i++) result.add(post(q, all.get((int) i), viewer));
        boolean more = from + size < all.size();
        return Json.obj("countmsg", more ? "Continue" : "No more posts", "result", result);
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> register(Forms q) {
        String email = q.get("email").trim(), username = q.get("username").trim(), password = q.get("password");
        if (email.isEmpty() || username.isEmpty() || password.isEmpty()) return fail("Registration failed !");
        if (db.userByEmail(email) != null || db.userByUsername(username) != null) return fail("User already registered !");
        Store.User u = new Store.User();
        u.id = db.nextUserId();
        u.firstName = q.get("first_name").trim();
        u.lastName = q.get("last_name").trim();
        u.email = email;
        u.username = username;
        u.password = password;
        u.deviceId = q.get("device_id");
        u.deviceType = q.get("device_type");
        u.created = Store.now();
        db.users.put(u.id, u);
        return ok("User Registered successfully !", "user_id", authUser(u));
    }

    private Map<String, Object> login(Forms q) {
        Store.User u = db.userByUsername(q.get("user").trim());
        if (u == null || u.password.isEmpty() || !u.password.equals(q.get("pass"))) return fail("Invalid username or password !");
        u.deviceId = q.get("device_id");
        u.deviceType = q.get("device_type");
        return ok("User Login successfully !", "data", authUser(u));
    }

    private Map<String, Object> fbLogin(Forms q) {
        String fbId = q.get("fb_id").trim();
        if (fbId.isEmpty()) return fail("Login failed !");
        Store.User u = db.userByFbId(fbId);
        if (u == null && !q.get("email").trim().isEmpty()) {
            u = db.userByEmail(q.get("email").trim()); // an account registered with the same email is linked
            if (u != null) u.fbId = fbId;
        }
        if (u == null) {
            u = new Store.User();
            u.id = db.nextUserId();
            u.fbId = fbId;
            u.firstName = q.get("first_name").trim();
            u.lastName = q.get("last_name").trim();
            u.email = q.get("email").trim();
            String base = "fb" + fbId;
            u.username = base;
            for (int i = 2; db.userByUsername(u.username) != null; i++) u.username = base + "_" + i;
            u.image = q.get("image").trim();
            u.created = Store.now();
            db.users.put(u.id, u);
        }
        u.deviceId = q.get("device_id");
        u.deviceType = q.get("device_type");
        return ok("Login successfully !", "user_data", authUser(u));
    }

    private Map<String, Object> forgotPassword(Forms q) throws IOException {
        Store.User u = db.userByEmail(q.get("email").trim());
        if (u == null) return fail("Email not registered !");
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append(chars.charAt(random.nextInt(chars.length())));
        u.password = pw.toString();
        String line = "to=" + u.email + " username=" + u.username + " password=" + u.password;
        // No mail is sent: the new password is appended, with the email and username, to the file
        // named by the system property telnoro.mail_log (default target/backend-mail.log) and
        // printed to standard output, even though the reply says it was mailed.
        Path log = Path.of(System.getProperty("telnoro.mail_log", "target/backend-mail.log"));
        if (log.toAbsolutePath().getParent() != null) Files.createDirectories(log.toAbsolutePath().getParent());
        Files.write(log, (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("backend mail: " + line);
        return ok("New Password has been sent to your mail !");
    }

    private Map<String, Object> logout(Forms q) {
        Store.User u = db.user(q.get("user_id"));
        if (u != null) u.deviceId = "";
        return ok("logout succesfully!"); // always: the app only clears its local login on this reply
    }

    private Map<String, Object> changePassword(Forms q) {
        Store.User u = db.user(q.get("id"));
        if (u == null) return fail("information not updated!");
        if (!u.password.equals(q.get("old_pass"))) return fail("Old Password You have Entered is Wrong !");
        if (q.get("new_pass").isEmpty()) return fail("information not updated!");
        u.password = q.get("new_pass");
        return ok("Password updates Successfully!");
    }

    private Map<String, Object> notificationSettings(Forms q) {
        Store.User u = db.user(q.get("user_id"));
        if (u == null) return fail("notification status not changed");
        u.notifyStatus = flag01(isOn(q.get("status")));
        u.deviceId = q.get("device_id");
        return ok("notification status changed successfully ", "notify_status", u.notifyStatus);
    }

    private Map<String, Object> editUser(Forms q) throws IOException {
        Store.User u = db.user(q.get("id"));
        if (u == null) return fail("USER not updated");
        u.firstName = q.get("first_name").trim();
        u.lastName = q.get("last_name").trim();
        u.about = q.get("about");
        u.location = q.get("location");
        u.website = q.get("website").trim();
        Forms.Upload pic = picture(q);
        if (pic != null) u.image = save(pic, "user" + u.id);
        List<Object> data = new ArrayList<>();
        data.add(Json.obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "about", u.about,
                "website", u.website, "location", u.location, "image", url(q, u.image),
                "username", u.username, "email", u.email));
        return ok("USER updated successfully", "user_data", data);
    }

    // ---------------------------------------------------------------- profiles, walls, follows

    private Map<String, Object> userProfile(Forms q) {
        Store.User u = db.user(q.get("id"));
        if (u == null) return fail("user profile info not received");
        String viewer = q.get("fid");
        List<Object> detail = new ArrayList<>();
        detail.add(Json.obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "username", u.username,
                "email", u.email, "website", u.website, "about", u.about, "location", u.location,
                "image", url(q, u.image),
                "user_follow_status", flag01(Store.find(db.follows, viewer, u.id) != null)));
        return ok("user profile info received",
                "follower_count", String.valueOf(Store.countTarget(db.follows, u.id)),
                "following_count", String.valueOf(Store.countActor(db.follows, u.id)),
                "user_detail", detail);
    }

    private Map<String, Object> userPosts(Forms q) {
        String owner = q.get("id"), fid = q.get("fid");
        List<Store.Flyer> all = db.newestFirst(f -> f.userId.equals(owner));
        // Another user's wall (fid set) with no flyers at all: the viewer screen shows its "no posts" view on this.
        if (all.isEmpty() && !fid.isEmpty()) return fail("No telnoro available");
        return ok("user Wallflyers received", "Data", pageOf(q, all, page(q), fid.isEmpty() ? owner : fid));
    }

    private Map<String, Object> followerPosts(Forms q) {
        String me = q.get("id");
        List<Store.Flyer> all = db.newestFirst(f -> Store.find(db.follows, me, f.userId) != null);
        return ok("follower Wallflyers received", "Data", pageOf(q, all, page(q), me));
    }

    private Map<String, Object> addFollowers(Forms q) {
        String uid = q.get("uid"), fid = q.get("fid");
        if (db.user(uid) == null || db.user(fid) == null || uid.equals(fid)) return fail("follow failed !");
        boolean on = isOn(q.get("status"));
        db.set(db.follows, uid, fid, on);
        return ok(on ? "follow successfully !" : "unfollow successfully !");
    }

    private Map<String, Object> followList(Forms q, boolean followers) {
        String me = q.get("user_id");
        List<Store.Mark> marks = new ArrayList<>();
        for (Store.Mark m : db.follows) if ((followers ? m.target : m.actor).equals(me)) marks.add(m);
        marks.sort(Comparator.comparingLong((Store.Mark m) -> m.seq).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.Mark m : marks) {
            Store.User u = db.user(followers ? m.actor : m.target);
            if (u == null) continue;
            rows.add(Json.obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "image", url(q, u.image),
                    "following_status", flag01(Store.find(db.follows, me, u.id) != null)));
        }
        // The list screen reads index 0 of "data" and throws on an empty array; it reports this failure
        // (compared against "status", not "Message") with a toast instead.
        if (rows.isEmpty())
            return Json.obj("status", "followers list failed to receive !", "Message", "followers list failed to receive !");
        return ok(followers ? "followers list received" : "following list received", "data", rows);
    }

    // ---------------------------------------------------------------- activity, users, chat

    private Map<String, Object> activities(Forms q) {
        String me = q.get("user_id");
        Store.User self = db.user(me);
        if (self == null) return fail("user activity and messages not received");
        List<Object[]> acts = new ArrayList<>(); // {seq, kind, actor, postId, date}
        for (Store.Mark m : db.likes) {
            Store.Flyer f = db.flyers.get(m.target);
            if (f != null && f.userId.equals(me) && !m.actor.equals(me)) acts.add(new Object[]{m.seq, "like", m.actor, f.id});
        }
        for (Store.Comment c : db.comments) {
            Store.Flyer f = db.flyers.get(c.flyerId);
            if (f != null && f.userId.equals(me) && !c.userId.equals(me)) acts.add(new Object[]{c.seq, "comment", c.userId, f.id});
        }
        for (Store.Mark m : db.follows)
            if (m.target.equals(me) && !m.actor.equals(me)) acts.add(new Object[]{m.seq, "following", m.actor, ""});
        acts.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> activityRows = new ArrayList<>();
        for (Object[] a : acts) {
            Store.User u = db.user((String) a[2]);
            if (u == null) continue;
            activityRows.add(Json.obj("activity", a[1], "user_id", u.id, "post_id", a[3],
                    "first_name", u.firstName, "last_name", u.lastName, "image", url(q, u.image)));
        }
        // One row per conversation: the latest message with each other user, newest conversation first.
        Map<String, Store.Message> last = new LinkedHashMap<>();
        for (Store.Message m : db.messages) {
            String other = m.senderId.equals(me) ? m.receiverId : m.receiverId.equals(me) ? m.senderId : null;
            if (other == null) continue;
            Store.Message prev = last.get(other);
            if (prev == null || prev.seq < m.seq) last.put(other, m);
        }
        List<Map.Entry<String, Store.Message>> convs = new ArrayList<>(last.entrySet());
        convs.sort((a, b) -> Long.compare(b.getValue().seq, a.getValue().seq));
        List<Object> messageRows = new ArrayList<>();
        for (Map.Entry<String, Store.Message> e : convs) {
            Store.User u = db.user(e.getKey());
            if (u == null) continue;
            messageRows.add(Json.obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName,
                    "message", e.getValue().text, "date_created", e.getValue().date, "image", url(q, u.image)));
        }
        return ok("user activity and messages received successfully",
                "user_activities", activityRows, "user_messages", messageRows);
    }

    private Map<String, Object> searchUser(Forms q) {
        String t = q.get("title").trim().toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        if (!t.isEmpty())
            for (Store.User u : db.users.values()) {
                String first = u.firstName.toLowerCase(Locale.ROOT), lastN = u.lastName.toLowerCase(Locale.ROOT);
                if (first.contains(t) || lastN.contains(t) || (first + " " + lastN).contains(t)
                        || u.username.toLowerCase(Locale.ROOT).contains(t))
                    rows.add(Json.obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName,
                            "username", u.username, "date_created", u.created, "image", url(q, u.image)));
            }
        if (rows.isEmpty()) return fail("search failed");
        return ok("search user successfully", "data", rows);
    }

    private Map<String, Object> getChat(Forms q) {
        String me = q.get("user_id"), other = q.get("fid");
        if (db.user(me) == null || db.user(other) == null) return fail("user chat not received");
        List<Object> rows = new ArrayList<>();
        for (Store.Message m : db.messages) { // kept oldest first
            if (!Store.between(m, me, other)) continue;
            Store.User s = db.user(m.senderId);
            rows.add(Json.obj("id", m.id, "sender_id", m.senderId, "receiver_id", m.receiverId,
                    "sender_first_name", s == null ? "" : s.firstName, "sender_last_name", s == null ? "" : s.lastName,
                    "message", m.text, "message_date", m.date));
        }
        return ok("user chat successfully received", "data", rows);
    }

    private Map<String, Object> postChat(Forms q) {
        String me = q.get("user_id"), other = q.get("friend_id"), text = q.get("message").trim();
        if (db.user(me) == null || db.user(other) == null || text.isEmpty()) return fail("Message not sent");
        Store.Message m = new Store.Message();
        m.id = db.nextMessageId();
        m.senderId = me;
        m.receiverId = other;
        m.text = text;
        m.date = Store.now();
        m.seq = db.nextSeq();
        db.messages.add(m);
        return ok("Message sent successfully");
    }

    private Map<String, Object> deleteConversation(Forms q) {
        String me = q.get("user_id"), other = q.get("friend_id");
        if (db.user(me) == null) return fail("Conversation not deleted");
        db.messages.removeIf(m -> Store.between(m, me, other));
        return ok("Conversation deleted Successfully!");
    }

    // ---------------------------------------------------------------- flyers

    private Map<String, Object> detail(Forms q) {
        Store.Flyer f = db.flyers.get(q.get("telnoro_id"));
        if (f == null) return fail("Telnoro Detail not found");
        return ok("Telnoro Detail Retrieved Successfully", "data", post(q, f, q.get("user_id")));
    }

    private Map<String, Object> getComments(Forms q) {
        Store.Flyer f = db.flyers.get(q.get("post_id"));
        if (f == null) return fail("flyer comments not received");
        List<Object> rows = new ArrayList<>();
        for (Store.Comment c : db.commentsOf(f.id)) rows.add(embeddedComment(q, c, "cid"));
        return ok("flyer comments successfully received!", "comments", rows);
    }

    private Map<String, Object> addComment(Forms q) {
        Store.Flyer f = db.flyers.get(q.get("telnoro_id"));
        String text = q.get("comment").trim();
        if (f == null || db.user(q.get("user_id")) == null || text.isEmpty()) return fail("comment not added !");
        Store.Comment c = new Store.Comment();
        c.id = db.nextCommentId();
        c.flyerId = f.id;
        c.userId = q.get("user_id");
        c.text = text;
        c.date = Store.now();
        c.seq = db.nextSeq();
        db.comments.add(c);
        return ok("comment added successfully !");
    }

    private Map<String, Object> likeUnlike(Forms q) {
        Store.Flyer f = db.flyers.get(q.get("post_id"));
        if (f == null || db.user(q.get("user_id")) == null) return fail("like failed !");
        boolean on = isOn(q.get("status"));
        db.set(db.likes, q.get("user_id"), f.id, on);
        return ok(on ? "like successfully !" : "unlike successfully !", "FavouriteCount", Store.countTarget(db.likes, f.id));
    }

    private Map<String, Object> flag(Forms q) {
        Store.Flyer f = db.flyers.get(q.get("post_id"));
        if (f == null || db.user(q.get("user_id")) == null) return fail("flag failed !");
        boolean on = isOn(q.get("flag_status"));
        db.set(db.flags, q.get("user_id"), f.id, on);
        return ok(on ? "flag successfully !" : "unflag successfully !");
    }

    private Map<String, Object> deleteFlyer(Forms q) {
        Store.Flyer f = db.flyers.get(q.get("telnoro_id"));
        if (f == null) return fail("Telnoro not found");
        db.deleteFlyer(f.id);
        try { Files.deleteIfExists(uploads.resolve(f.image)); } catch (IOException ignored) { }
        return ok("Telnoro Deleted successfully!");
    }

    private Map<String, Object> searchFlyers(Forms q) {
        List<Store.Flyer> all;
        String radius = q.get("radius").trim();
        if (!radius.isEmpty()) {
            double r, lat, lng;
            try {
                r = Double.parseDouble(radius);
                lat = Double.parseDouble(q.get("lat").trim());
                lng = Double.parseDouble(q.get("long").trim());
            } catch (NumberFormatException e) {
                return fail("user searched data failed to receive");
            }
            all = db.newestFirst(f -> Maps.miles(lat, lng, f.lat, f.lng) <= r);
        } else {
            String text = q.get("location").trim().toLowerCase(Locale.ROOT);
            all = db.newestFirst(f -> f.location.toLowerCase(Locale.ROOT).contains(text));
        }
        int page = page(q);
        if (page == 0 && all.isEmpty()) return fail("user searched data failed to receive");
        return ok("user searched data received successfully", "data", pageOf(q, all, page, q.get("uid")));
    }

    private Map<String, Object> logo(Forms q) {
        // The logo is always the fixed upload name logo.png, whatever the request holds.
        return ok("log retrieved successfully!", "logo", Json.obj("logo_image", url(q, "logo.png")));
    }

    private Map<String, Object> addFlyer(Forms q) throws IOException {
        Forms.Upload pic = picture(q);
        if (pic == null) return fail("Please upload the telnoro first !");
        if (db.user(q.get("user_id")) == null) return fail("Telnoro not added !");
        Store.Flyer f = new Store.Flyer();
        f.id = db.nextFlyerId();
        f.userId = q.get("user_id");
        f.title = q.get("title");
        f.description = q.get("description");
        f.location = q.get("location").trim();
        f.date = q.get("date");
        f.website = q.get("website").trim();
        try { f.lat = Double.parseDouble(q.get("lat").trim()); } catch (NumberFormatException e) { f.lat = 0; }
        try { f.lng = Double.parseDouble(q.get("longitute").trim()); } catch (NumberFormatException e) { f.lng = 0; }
        f.image = save(pic, "flyer" + f.id);
        f.created = Store.now();
        f.seq = db.nextSeq();
        db.flyers.put(f.id, f);
        return ok("Telnoro added successfully !", "telnoro_id", f.id);
    }
}
