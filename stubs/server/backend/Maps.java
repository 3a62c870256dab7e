// Stand-in for the Google Maps web services the app calls (place autocomplete and geocoding),
// part of the local stand-in for the app's backend server; answers from stubs/server/places.tsv.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Maps {
    static final class Place {
        final String name;
        final double lat, lng;
        Place(String name, double lat, double lng) { this.name = name; this.lat = lat; this.lng = lng; }
    }

    final List<Place> places = new ArrayList<>();

    /** Reads name TAB lat TAB lng lines; a missing file leaves the list empty. */
    Maps(Path tsv) {
        try {
            for (String line : Files.readAllLines(tsv, StandardCharsets.UTF_8)) {
                String[] c = line.split("\t");
                if (c.length < 3 || line.startsWith("#")) continue;
                try {
                    places.add(new Place(c[0].trim(), Double.parseDouble(c[1].trim()), Double.parseDouble(c[2].trim())));
                } catch (NumberFormatException ignored) { }
            }
        } catch (IOException e) {
            System.out.println("backend: no places file at " + tsv.toAbsolutePath() + " (" + e + ")");
        }
    }

    static String compact(String s) {
        return s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /** maps/api/place/autocomplete/json?input=...: places whose name (spaces removed) contains the input. */
    Map<String, Object> autocomplete(String input) {
        String q = compact(input);
        List<Object> predictions = new ArrayList<>();
        if (!q.isEmpty())
            for (Place p : places) if (compact(p.name).contains(q)) predictions.add(Json.obj("description", p.name));
        return Json.obj("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    /** maps/api/geocode/json?address=...: the named place (exact name first, else the first name containing it). */
    Map<String, Object> geocode(String address) {
        String q = compact(address);
        Place hit = null;
        if (!q.isEmpty()) {
            for (Place p : places) if (compact(p.name).equals(q)) { hit = p; break; }
            if (hit == null) for (Place p : places) if (compact(p.name).contains(q)) { hit = p; break; }
        }
        List<Object> results = new ArrayList<>();
        if (hit != null)
            results.add(Json.obj("formatted_address", hit.name,
                    "geometry", Json.obj("location", Json.obj("lat", hit.lat, "lng", hit.lng))));
        return Json.obj("status", hit == null ? "ZERO_RESULTS" : "OK", "results", results);
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
