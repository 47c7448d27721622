// Stand-in for the maps utility library's PolyUtil: the encoded-polyline format (points at 1e-5
// degrees, each delta zig-zagged into 5-bit chunks offset by 63).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolyUtil {
    public static String encode(List<LatLng> path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (LatLng point : path) {
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    public static List<LatLng> decode(String encoded) {
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        long lat = 0, lng = 0;
        while (index < encoded.length()) {
            long[] lat1 = decodeValue(encoded, index);
            long[] lng1 = decodeValue(encoded, (int) lat1[1]);
            index = (int) lng1[1];
            lat += lat1[0];
            lng += lng1[0];
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    /** Returns the decoded value and the index after it. */
    private static long[] decodeValue(String encoded, int index) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return new long[]{(result & 1) != 0 ? ~(result >> 1) : result >> 1, index};
    }
}
