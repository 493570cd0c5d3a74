package com.fenlelio.core.Data.Location;

/**
 * Great-circle distance in kilometres by the haversine formula on a sphere of radius 6371 km. Null
 * arguments throw NullPointerException on unboxing.
 */
public class CLocationUtils {

    public static Double getDistance(Double dbStartLat, Double dbStartLon, Double dbEndLat, Double dbEndLon) {

        final int R = 6371;  // Radius of the earth

        Double latDistance = Math.toRadians(dbEndLat - dbStartLat);
        Double lonDistance = Math.toRadians(dbEndLon - dbStartLon);
        Double dbA = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(dbStartLat)) * Math.cos(Math.toRadians(dbEndLat))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // Example: from (0,0) to (0,1), lonDistance is 0.017453 rad, so dbA is about 7.615e-5 and
        // dbC about 0.017453; times 6371 that gives roughly 111.19 km.
        Double dbC = 2 * Math.atan2(Math.sqrt(dbA), Math.sqrt(1 - dbA));
        Double dbDistance = R * dbC; // in km


        return dbDistance;
    }
}
