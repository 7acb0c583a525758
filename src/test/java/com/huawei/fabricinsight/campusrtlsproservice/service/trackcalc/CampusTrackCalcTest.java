/*
 * Checks that TrackCalc maps a list of located points onto a small walkable network of three
 * joined paths, a to b to c, and returns the walked segments. Points on a and c, split by one
 * far-off point, must yield a trimmed a, the whole of b as a bridge, and a trimmed c.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.fabricinsight.campusrtlsproservice.model.Point;
import com.huawei.fabricinsight.campusrtlsproservice.service.map.WalkablePath;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * TrackCalc on its own.
 */
class CampusTrackCalcTest {
    /**
     * Builds a WalkablePath from its id and two integer end points, so each network edge fits on
     * one line.
     */
    private static WalkablePath path(String id, int sx, int sy, int ex, int ey) {
        WalkablePath path = new WalkablePath();
        path.setId(id);
        path.setStartPoint(new Point(sx, sy));
        path.setEndPoint(new Point(ex, ey));
        return path;
    }

    @Test
    void unwalkedSegmentBetweenTwoWalkedOnesIsBridged() {
        TrackCalc calc = new TrackCalc(List.of(path("a", 0, 0, 10, 0), path("b", 10, 0, 10, 10),
                path("c", 10, 10, 20, 10)));
        // Three points lie on a, (30,30) lies on none of the paths, and three lie on c; b gets no
        // point at all and must still come back as a bridge.
        List<PathResult> result = calc.getTracePath(List.of(new Point(2, 0), new Point(5, 0), new Point(8, 0),
                new Point(30, 30), new Point(12, 10), new Point(15, 10), new Point(18, 10)));
        // Renders each result as "sx,sy-ex,ey" so that segments are compared by their coordinates,
        // whatever order they come back in.
        Set<String> segments = result.stream().map(r -> r.getStartPoint().getX() + "," + r.getStartPoint().getY()
                + "-" + r.getEndPoint().getX() + "," + r.getEndPoint().getY()).collect(Collectors.toSet());
        // walked ends keep the outermost point seen; ends joined to the bridge take the nominal vertex
        assertEquals(Set.of("2,0-10,0", "10,0-10,10", "10,10-18,10"), segments);
        // The set would hide a duplicated segment, so the count must be checked as well.
        assertEquals(3, result.size());
    }
}
