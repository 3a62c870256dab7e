// Stand-in for the app's backend server (local testing only): the in-memory data it works on.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** All state lives here; callers hold the store's lock while they use it. */
final class Store {
    static final class User {
        String id, firstName = "", lastName = "", email = "", username = "", password = "", fbId = "";
        String image = "", about = "", website = "", location = "", deviceId = "", deviceType = "";
        String notifyStatus = "1", created;
    }

    static final class Flyer {
        String id, userId, title, description, location, date, website, image, created;
        double lat, lng;
        long seq;
    }

    /** A like, a flag or a follow: who did it to what, and when. */
    static final class Mark {
        final String actor, target;
        final long seq;
        Mark(String actor, String target, long seq) { this.actor = actor; this.target = target; this.seq = seq; }
    }

    static final class Comment {
        String id, flyerId, userId, text, date;
        long seq;
    }

    static final class Message {
        String id, senderId, receiverId, text, date;
        long seq;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Flyer> flyers = new LinkedHashMap<>();
    final List<Mark> likes = new ArrayList<>();    // actor = user, target = flyer
    final List<Mark> flags = new ArrayList<>();    // actor = user, target = flyer
    final List<Mark> follows = new ArrayList<>();  // actor = follower, target = followed user
    final List<Comment> comments = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    private long seq, userIds, flyerIds, commentIds, messageIds;

    long nextSeq() { return ++seq; }
    String nextUserId() { return String.valueOf(++userIds); }
    String nextFlyerId() { return String.valueOf(++flyerIds); }
    String nextCommentId() { return String.valueOf(++commentIds); }
    String nextMessageId() { return String.valueOf(++messageIds); }

    /** Dates are shown as-is by the app; this is the app's own "dd/MMM/yy hh:mm AM" look. */
    static String now() { return new SimpleDateFormat("dd/MMM/yy hh:mm a", Locale.US).format(new Date()); }

    User user(String id) { return id == null ? null : users.get(id); }

    User userByUsername(String name) {
        for (User u : users.values()) if (!u.username.isEmpty() && u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User userByFbId(String fbId) {
        for (User u : users.values()) if (!u.fbId.isEmpty() && u.fbId.equals(fbId)) return u;
        return null;
    }

    static Mark find(List<Mark> marks, String actor, String target) {
        for (Mark m : marks) if (m.actor.equals(actor) && m.target.equals(target)) return m;
        return null;
    }

    /** Adds (on) or removes (off) the mark; idempotent. */
    void set(List<Mark> marks, String actor, String target, boolean on) {
        Mark m = find(marks, actor, target);
        if (on && m == null) marks.add(new Mark(actor, target, nextSeq()));
        if (!on && m != null) marks.remove(m);
    }

    static int countTarget(List<Mark> marks, String target) {
        int n = 0;
        for (Mark m : marks) if (m.target.equals(target)) n++;
        return n;
    }

    static int countActor(List<Mark> marks, String actor) {
        int n = 0;
        for (Mark m : marks) if (m.actor.equals(actor)) n++;
        return n;
    }

    /** Flyers sorted newest first. */
    List<Flyer> newestFirst(java.util.function.Predicate<Flyer> keep) {
        List<Flyer> out = new ArrayList<>();
        for (Flyer f : flyers.values()) if (keep.test(f)) out.add(f);
        out.sort((a, b) -> Long.compare(b.seq, a.seq));
        return out;
    }

    List<Comment> commentsOf(String flyerId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.flyerId.equals(flyerId)) out.add(c); // kept oldest first
        return out;
    }

    /** Removes the flyer with its likes, flags and comments (the activity feed is derived from those). */
    void deleteFlyer(String id) {
        flyers.remove(id);
        likes.removeIf(m -> m.target.equals(id));
        flags.removeIf(m -> m.target.equals(id));
        comments.removeIf(c -> c.flyerId.equals(id));
    }

    static boolean between(Message m, String a, String b) {
        return (m.senderId.equals(a) && m.receiverId.equals(b)) || (m.senderId.equals(b) && m.receiverId.equals(a));
    }
}
