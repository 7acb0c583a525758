/*
 * Shared 2D geometry helpers for the walkable-area code: dot products, the absolute cross product,
 * a sign test with a small tolerance, and vector or point-to-point lengths. The PstPoint overloads
 * read x and y and delegate to the plain-double forms. A regex also pulls the first and last
 * integer coordinate pairs out of a bracketed path string.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable;

import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model.PstPoint;

import java.util.List;
import java.util.regex.Pattern;

/**
 * util of position query.
 *
 */
public interface PstUtil {
    int GROUP_2 = 2;
    int GROUP_3 = 3;
    int GROUP_4 = 4;

    /**
     * Matches text like [[1,2],[3,4]]. Groups 1 and 2 are the first pair and groups 3 and 4 the
     * last pair. The lazy middle needs at least one character, so [[1,2]] alone does not match.
     */
    Pattern PATH_PATTERN = Pattern.compile("\\[\\[([0-9]+),([0-9]+)\\]"
            + ".+?\\[([0-9]+),([0-9]+)\\]\\]");

    double DOUBLE_MIN_STEP = 0.000001;

    static boolean isEmpty(List<?> list) {
        return null == list || list.isEmpty();
    }

    static double calcVectorDot(PstPoint vector1, PstPoint vector2) {
        return calcVectorDot(vector1.getPointX(), vector1.getPointY(),
                vector2.getPointX(), vector2.getPointY());
    }

    static double calcVectorDot(double vector1x, double vector1y,
            double vector2x, double vector2y) {
        return vector1x * vector2x + vector1y * vector2y;
    }

    static double calcAbsVectorCross(PstPoint vector1, PstPoint vector2) {
        return Math.abs(vector1.getPointX() * vector2.getPointY()
                - vector1.getPointY() * vector2.getPointX());
    }
    /**
     * Returns the sign of a dot product and treats anything within 1e-6 of zero as 0; for example
     * 0.0000005 gives 0 and -0.01 gives -1.
     */
    static int vectorProjection(double vectorDot) {
        return Math.abs(vectorDot) > DOUBLE_MIN_STEP ? ((vectorDot > 0) ? 1 : -1) : 0;
    }

    static double vectorLength(PstPoint vector) {
        return Math.sqrt(calcVectorDot(
                vector.getPointX(), vector.getPointY(),
                vector.getPointX(), vector.getPointY()));
    }

    /**
     * Distance between two points, found as the length of the difference vector; for example (0,0)
     * to (3,4) gives sqrt(9+16) = 5.
     */
    static double vectorLength(
            double point1x, double point1y, double point2x, double point2y) {
        return Math.sqrt(calcVectorDot(
                point2x - point1x, point2y - point1y,
                point2x - point1x, point2y - point1y));
    }
}
