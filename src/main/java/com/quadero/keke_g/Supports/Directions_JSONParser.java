package com.quadero.keke_g.Supports;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions answer into one list of points per route; each point is a map
 * with "lat" and "lng" as decimal text.
 */
public class Directions_JSONParser {

    /**
     * Decodes every route of the answer: the polylines of its steps, leg after leg, or, when
     * the route has no steps, its overview polyline. An unreadable answer gives the routes
     * read so far.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONObject route = jRoutes.getJSONObject(i);
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

                JSONArray jLegs = route.optJSONArray("legs");
                if (jLegs != null) {
                    for (int j = 0; j < jLegs.length(); j++) {
                        JSONArray jSteps = jLegs.getJSONObject(j).optJSONArray("steps");
                        if (jSteps == null) {
                            continue;
                        }
                        for (int k = 0; k < jSteps.length(); k++) {
                            String points = jSteps.getJSONObject(k)
                                    .getJSONObject("polyline").getString("points");
                            path.addAll(decodePoly(points));
                        }
                    }
                }
                if (path.isEmpty()) {
                    JSONObject overview = route.optJSONObject("overview_polyline");
                    if (overview != null) {
                        path.addAll(decodePoly(overview.getString("points")));
                    }
                }
                routes.add(path);
            }
        } catch (Exception e) {
            System.out.println("Directions parse error " + e.getMessage());
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline (Google's format: 5-bit chunks, 1e-5 degrees, deltas from
     * the previous point) into points.
     */
    private List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> poly = new ArrayList<HashMap<String, String>>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            if (index >= len) {
                break;
            }
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            HashMap<String, String> point = new HashMap<String, String>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            poly.add(point);
        }
        return poly;
    }
}
