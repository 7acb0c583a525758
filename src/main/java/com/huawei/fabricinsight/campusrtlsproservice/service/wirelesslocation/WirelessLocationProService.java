/*
 * Answers client-location queries by building an AQL query from a template name and the caller's
 * parameter map, parsing the JSON rows, and passing the per-client result through gdpr, which
 * drops shielded clients. queryLastLocation keeps the newest row for each client and caps the
 * result size. queryClientPath snaps each track point onto the nearest walkable segment, read from
 * a Redis hash for the map. It then builds trajectories with TrackCalc over paths from
 * WalkableAreaService. A missing response or unparseable content yields an empty map rather than
 * an exception.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.fabricinsight.campusrtlsproservice.model.Point;
import com.huawei.fabricinsight.campusrtlsproservice.model.PositionModel;
import com.huawei.fabricinsight.campusrtlsproservice.service.map.WalkablePath;
import com.huawei.fabricinsight.campusrtlsproservice.service.privacy.ClientShieldService;
import com.huawei.fabricinsight.campusrtlsproservice.service.privacy.ShieldClientModel;
import com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc.PathResult;
import com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc.TrackCalc;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.PstUtil;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.WalkableAreaService;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model.PstLocModel;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model.PstNearestModel;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model.PstPath;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model.PstPoint;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model.WalkableAreaModel;
import com.huawei.fabricinsight.campusrtlsproservice.util.RedisUtil;
import com.huawei.fabricinsight.campusrtlsproservice.util.aql.AqlUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * pro接口业务逻辑处理
 **/
@Component
public class WirelessLocationProService {
    private static final ICLog LOGGER = ICLogFactory.getLog(WirelessLocationProService.class);

    /**
     * Redis hash whose field is the map id and whose value is a string of path segments matched by
     * PstUtil.PATH_PATTERN.
     */
    private static final String PATH_REDIS_KEY = "campus_rtls_walkablepath";

    @Autowired
    private ClientShieldService clientShieldService;

    @Autowired
    private WalkableAreaService walkableAreaService;

    /**
     * 查询客户端定位数据列表
     *
     * @param aqlInfoMap aql语句信息
     * @return Map
     */
    public Map<String, PositionModel> queryClients(Map<String, String> aqlInfoMap) {
        // Keyed by client MAC; when rows repeat a MAC, the later row overwrites the earlier one.
        Map<String, PositionModel> map = new HashMap<>();
        String aql = AqlUtil.geneAql("wireless.location.client.scope", aqlInfoMap);
        RestfulResponse response = AqlUtil.queryByAql(aql);
        if (null == response || null == response.getResponseContent()) {
            LOGGER.error("queryClients failed.");
            return map;
        }
        Iterator<JsonNode> dataIterator = AqlUtil.parseResult(response.getResponseContent());
        if (null == dataIterator) {
            LOGGER.error("queryClients:dataIterator is null.");
            return map;
        }
        while (dataIterator.hasNext()) {
            JsonNode node = dataIterator.next();
            PositionModel model = new PositionModel();
            model.setClientMac(node.get(0).asText());
            // Replacing "Z" with " UTC" lets the trailing zone letter match the pattern's Z token,
            // so a value ending ".123Z" is parsed as ".123 UTC".
            model.setTimestamp(DateUtil.parseDateFormatStr("yyyy-MM-dd'T'HH:mm:ss.SSS Z",
                    node.get(1).asText().replace("Z", " UTC")));
            map.put(model.getClientMac(), model);
        }
        // Boolean.valueOf yields false for a missing flag or any text other than "true" (any
        // case).
        return gdpr(map, aqlInfoMap.get("tenantId"), Boolean.valueOf(aqlInfoMap.get("hasClientFilterPrivilege")));
    }

    /**
     * 查询客户端最新定位数据
     *
     * @param aqlInfoMap aql语句信息
     * @return Map
     */
    public Map<String, PositionModel> queryLastLocation(Map<String, String> aqlInfoMap) {
        Map<String, PositionModel> map = new HashMap<>();
        String aql = AqlUtil.geneAql("wireless.location.client.last", aqlInfoMap);
        RestfulResponse response = AqlUtil.queryByAql(aql);
        if (null == response || null == response.getResponseContent()) {
            LOGGER.error("queryLastLocation failed.");
            return map;
        }
        Iterator<JsonNode> dataIterator = AqlUtil.parseResult(response.getResponseContent());
        if (null == dataIterator) {
            LOGGER.error("queryLastLocation:dataIterator is null.");
            return map;
        }
        List<PositionModel> list = new LinkedList<>();
        while (dataIterator.hasNext()) {
            JsonNode node = dataIterator.next();
            PositionModel model = new PositionModel();
            model.setTimestamp(DateUtil.parseDateFormatStr("yyyy-MM-dd'T'HH:mm:ss.SSS Z",
                    node.get(0).asText().replace("Z", " UTC")));
            // JsonNode.intValue returns 0 for non-numeric nodes, so a missing coordinate becomes 0
            // instead of failing.
            model.setX(node.get(1).intValue());
            model.setY(node.get(2).intValue());
            model.setClientMac(node.get(3).asText());
            model.setDevType(node.get(4).asText());
            model.setApMac(node.get(5).asText());
            model.setProbeInfo(node.get(6).asText());
            // The association column is parsed from text; a non-numeric value throws
            // NumberFormatException out of this method.
            model.setAsso(Integer.parseInt(node.get(7).asText()));
            model.setSsid(node.get(8).asText());
            model.setIp(node.get(9).asText());
            list.add(model);
        }

        Map<String, List<PositionModel>> groupInfo =
                list.stream().collect(Collectors.groupingBy(PositionModel::getClientMac));
        groupInfo.forEach((clientMac, positions) -> {
            // Sorting newest-first makes index 0 the latest row: for timestamps 100, 300, 200 the
            // row at 300 is kept. The stable sort keeps the earliest-listed row on ties.
            positions.sort((model1, model2) -> Long.compare(model2.getTimestamp(), model1.getTimestamp()));
            map.put(clientMac, positions.get(0));
        });

        // Shielded clients are removed before the size cap, so the cap counts only visible
        // clients.
        Map<String, PositionModel> origin = gdpr(map, aqlInfoMap.get("tenantId"),
                Boolean.valueOf(aqlInfoMap.get("hasClientFilterPrivilege")));
        return limitOriginMap(origin);
    }

    /**
     * 查询客户端轨迹
     *
     * @param aqlInfoMap aql语句信息
     * @return Map
     */
    public Map<String, List<PathResult>> queryClientPath(Map<String, String> aqlInfoMap) {
        Map<String, List<PathResult>> resp = new HashMap<>();
        String aql = AqlUtil.geneAql("wireless.location.client.path", aqlInfoMap);
        RestfulResponse response = AqlUtil.queryByAql(aql);
        if (null == response || null == response.getResponseContent()) {
            LOGGER.error("queryClientPath failed.");
            return resp;
        }

        Iterator<JsonNode> dataIterator = AqlUtil.parseResult(response.getResponseContent());

        if (null == dataIterator) {
            LOGGER.error("queryClientPath:dataIterator is null.");
            return resp;
        }
        List<Point> list = new LinkedList<>();
        while (dataIterator.hasNext()) {
            JsonNode node = dataIterator.next();
            // Columns 1 and 2 are the x and y coordinates; the other columns are not read.
            Point model = new Point(node.get(1).intValue(), node.get(2).intValue());
            list.add(model);
        }
        LOGGER.error("Point list size, {}", list.size());
        Map<String, List<Point>> map = new HashMap<>();
        // Every returned point belongs to the single client named in the parameters.
        map.put(aqlInfoMap.get("clientMac"), list);

        // The cache is created per request, so the Redis hash is read once per call.
        Map<String, List<PstPath>> pathMap = new HashMap<>();
        List<PstPath> paths = this.queryPathsByMap(pathMap, aqlInfoMap.get("id"));

        // Points are updated in place, so the snapped coordinates are what gdpr and TrackCalc
        // receive through the same list.
        for (Point point : list) {
            PstLocModel curData = new PstLocModel();
            curData.setMapId(aqlInfoMap.get("id"));
            curData.update(point.getX(), point.getY());
            this.bindNearestPoint(curData, paths);
            // The cast truncates toward zero, so 12.75 becomes 12.
            point.setX((int)curData.getX());
            point.setY((int)curData.getY());
        }
        // If the requested client is shielded the map becomes empty, and no trajectory is
        // calculated.
        map = gdpr(map, aqlInfoMap.get("tenantId"), Boolean.valueOf(aqlInfoMap.get("hasClientFilterPrivilege")));
        return getTrajectoryPath(map, aqlInfoMap);
    }

    /**
     * 将当前坐标绑定到最近的可行路径点
     *
     * @param curData 当前坐标点信息
     * @param paths   路径数组
     */
    private void bindNearestPoint(PstLocModel curData, List<PstPath> paths) {
        // The origin point travels with the snapped point so the unsnapped position stays
        // available on curData.
        PstPoint nearestPoint = this.calcNearestPoint(paths, curData);
        curData.update(doubleRegular(nearestPoint.getPointX()), doubleRegular(nearestPoint.getPointY()));
        curData.updateOriginPoint(nearestPoint.getOriginPointX(), nearestPoint.getOriginPointY());
    }

    /**
     * 数字精度规则化
     *
     * @param dNum 传入数字
     * @return 精度化后数字
     */
    private double doubleRegular(double dNum) {
        // Going through String.valueOf rounds the printed decimal: 2.675 becomes 2.68, whereas new
        // BigDecimal(2.675) would round to 2.67.
        BigDecimal bNum = new BigDecimal(String.valueOf(dNum));
        return bNum.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Above 2000 entries, the first 2001 in HashMap iteration order are kept, so which clients
     * survive is not defined. For example, 2500 entries become 2001, and exactly 2000 are returned
     * unchanged.
     */
    private Map<String, PositionModel> limitOriginMap(Map<String, PositionModel> origin) {
        if (origin.entrySet().size() > 2000) {
            int index = 0;
            Map<String, PositionModel> resp = new HashMap<>(2001);
            for (Map.Entry<String, PositionModel> entry : origin.entrySet()) {
                if (++index <= 2001) {
                    resp.put(entry.getKey(), entry.getValue());
                }
            }
            return resp;
        }
        return origin;
    }

    /**
     * 用户数据隐私化 权限处理
     *
     * @param map 存在蔽客户端的原始数据
     * @return 过滤后的用户数据
     */
    private <T> Map<String, T> gdpr(Map<String, T> map, String tenantId, boolean hasClientFilterPrivilege) {
        Map<String, T> resp = new HashMap<>();
        Map<String, String> userNameMap = new HashMap<>();
        map.keySet().forEach(item -> {
            userNameMap.put(item, "");
        });
        Map<String, ShieldClientModel> shieldedMap =
                clientShieldService.getShieldedClients(tenantId, userNameMap, hasClientFilterPrivilege);

        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey();
            if (shieldedMap.containsKey(key) && !shieldedMap.get(key).getUserMac().equalsIgnoreCase(key)) {
                continue;
            }
            resp.put(entry.getKey(), entry.getValue());
        }
        return resp;
    }

    /**
     * 计算客户端轨迹路径
     *
     * @param map 存入数据
     * @return Map数据
     */
    private Map<String, List<PathResult>> getTrajectoryPath(Map<String, List<Point>> map,
            Map<String, String> aqlInfoMap) {
        // Walkable paths are queried once, and one TrackCalc instance serves every client entry.
        List<WalkablePath> originPaths = selectTrajectoryList(aqlInfoMap);
        TrackCalc trackCalc = new TrackCalc(originPaths);
        Map<String, List<PathResult>> resp = new HashMap<>();

        for (Map.Entry<String, List<Point>> entry : map.entrySet()) {
            List<PathResult> pathResults = trackCalc.getTracePath(entry.getValue());
            resp.put(entry.getKey(), pathResults);
        }
        return resp;
    }

    /**
     * 查询可行走区域获取可用路径
     *
     * @param map 查询参数
     * @return 路径列表
     */
    private List<WalkablePath> selectTrajectoryList(Map<String, String> map) {
        // Each walkable-area row becomes one WalkablePath with its id and start and end points, in
        // the service's order.
        List<WalkableAreaModel> walkableAreaModels = walkableAreaService.queryWalkableArea(map);
        List<WalkablePath> result = new ArrayList<>();
        walkableAreaModels.forEach(item -> {
            WalkablePath walkablePath = new WalkablePath();
            walkablePath.setId(item.getPathId());
            Point start = new Point(item.getStartX(), item.getStartY());
            walkablePath.setStartPoint(start);
            Point end = new Point(item.getEndX(), item.getEndY());
            walkablePath.setEndPoint(end);
            result.add(walkablePath);
        });
        return result;
    }

    /**
     * 获取最近可行路线图点
     *
     * @param paths      所有路径
     * @param curLocData 当前坐标
     * @return 最近可行路径图点
     */
    private PstPoint calcNearestPoint(List<PstPath> paths, PstLocModel curLocData) {
        // With no paths, the current position serves as both the nearest and the origin point, so
        // only the two-decimal rounding changes it.
        if (paths.isEmpty()) {
            return new PstPoint(curLocData.getX(), curLocData.getY(), curLocData.getX(), curLocData.getY());
        }
        PstNearestModel nearestModel = this.calcMinLength(paths, curLocData);
        return nearestModel.calcNearestPoint();
    }

    /**
     * Scans paths in list order, measuring single-point paths to their start and segments through
     * calcNearestVertical. The loop stops early once the model reports a short-enough distance, so
     * later paths may not be examined.
     */
    private PstNearestModel calcMinLength(List<PstPath> paths, PstLocModel curLocData) {
        PstNearestModel nearestModel = new PstNearestModel();
        for (PstPath path : paths) {
            if (path.isOnePint()) {
                double curLength =
                        PstUtil.vectorLength(curLocData.getX(), curLocData.getY(), path.getStartX(), path.getStartY());
                nearestModel.updateMoreNear(curLength, path.getStartX(), path.getStartY());
            } else {
                this.calcNearestVertical(path, curLocData, nearestModel);
            }
            // 距离已足够近时不再继续计算
            if (nearestModel.isShortEnough()) {
                break;
            }
        }
        return nearestModel;
    }

    /**
     * With A the segment start, B the end and P the current point, the first branch handles P
     * lying behind A and uses the distance to A. The second handles P beyond B and uses the
     * distance to B. Otherwise the perpendicular distance is |AB × AP| / |AB|. For A(0,0),
     * B(10,0), P(4,3) the dot products are 40 and -60, giving 30 / 10 = 3.
     */
    private void calcNearestVertical(PstPath path, PstLocModel curData, PstNearestModel nearestModel) {
        double diffPathX = path.getEndX() - path.getStartX();
        double diffPathY = path.getEndY() - path.getStartY();
        double diffAPX = curData.getX() - path.getStartX();
        double diffAPY = curData.getY() - path.getStartY();
        PstPoint vectorAB = new PstPoint(diffPathX, diffPathY, diffPathX, diffPathY);
        PstPoint vectorAP = new PstPoint(diffAPX, diffAPY, diffAPX, diffAPY);
        if (PstUtil.vectorProjection(PstUtil.calcVectorDot(vectorAB, vectorAP)) < 0) {
            double curLength =
                    PstUtil.vectorLength(curData.getX(), curData.getY(), path.getStartX(), path.getStartY());
            nearestModel.updateMoreNear(curLength, path.getStartX(), path.getStartY());
        } else {
            double diffBPX = curData.getX() - path.getEndX();
            double diffBPY = curData.getY() - path.getEndY();
            PstPoint vectorBP = new PstPoint(diffBPX, diffBPY, diffBPX, diffBPY);
            if (PstUtil.vectorProjection(PstUtil.calcVectorDot(vectorAB, vectorBP)) > 0) {
                double curLength = PstUtil.vectorLength(curData.getX(), curData.getY(), path.getEndX(), path.getEndY());
                nearestModel.updateMoreNear(curLength, path.getEndX(), path.getEndY());
            } else {
                double curLength = PstUtil.calcAbsVectorCross(vectorAB, vectorAP) / PstUtil.vectorLength(vectorAB);
                nearestModel.updateMoreNear(curLength, path, curData.getX(), curData.getY());
            }
        }
    }

    /**
     * Fills the supplied cache on first use of a map id, so repeat lookups in the same cache skip
     * Redis.
     */
    private List<PstPath> queryPathsByMap(Map<String, List<PstPath>> pathMap, String mapId) {
        List<PstPath> paths;
        if (pathMap.containsKey(mapId)) {
            paths = pathMap.get(mapId);
        } else {
            paths = this.parsePaths(RedisUtil.hget(PATH_REDIS_KEY, mapId));
            pathMap.put(mapId, paths);
        }
        return paths;
    }

    /**
     * A null or empty value yields no paths. Each regex match contributes one segment from its
     * four captured integers, and text between matches is ignored.
     */
    private List<PstPath> parsePaths(String pathString) {
        List<PstPath> paths = new LinkedList<>();
        if (pathString == null || pathString.isEmpty()) {
            return paths;
        }
        Matcher matcher = PstUtil.PATH_PATTERN.matcher(pathString);
        while (matcher.find()) {
            PstPath path = new PstPath(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(PstUtil.GROUP_2)),
                    Integer.parseInt(matcher.group(PstUtil.GROUP_3)), Integer.parseInt(matcher.group(PstUtil.GROUP_4)));
            paths.add(path);
        }
        return paths;
    }

}
