/*
 * Decides whether an HTTP caller may reach given resources or operations. checkResource trusts a
 * token with several resource groups or a user allowed all projects. When given a resource list,
 * it requires every id to be a UUID, groups the ids by resource type and checks network elements
 * and subnets through AuthUtilHelper. checkPermmition validates one operation id and the caller's
 * roles, asks the platform auth REST endpoint and reads the reply body as a boolean. The array
 * forms combine per-id results with AND, and the HttpContext forms unwrap the servlet request and
 * return false for null input.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.biz.rest.TokenHelp;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;
import com.huawei.fabricinsight.commonsdk.auth.helper.AuthUtilHelper;
import com.huawei.fabricinsight.commonsdk.auth.model.AuthResource;
import com.huawei.fabricinsight.commonsdk.auth.model.ResourceType;
import com.huawei.fabricinsight.commonsdk.auth.model.UserManagedObject;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.valid.ValidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Check authentication and authorization.
 *
 */
public final class AuthUtil {
  private static final ICLog LOGGER = ICLogFactory.getLog(AuthUtil.class);

  /**
   * The two placeholders are filled with the escaped op id and then the role list, in that order.
   */
  private static final String PLAT_AUTH_URL = "/rest/plat/priv/v1/operations/auth/global/{}/{}";

  private static final int MAX_OPID_LENGTH = 128;

  /**
   * A first resource id equal to this value sends the request to the token-only check.
   */
  private static final String ROOT_SUBNET = "/";

  /**
   * A token with more resource groups than this passes at once.
   */
  private static final int NORESOURCE_SIZE = 1;

  /**
   * Ids longer than this are rejected before UUID parsing is tried.
   */
  private static final int UUID_LENGTH = 256;

  private AuthUtil() {}

  /**
   * @param context HttpContext
   * @return boolean
   */
  public static boolean checkResource(final HttpContext context) {
    return (context != null) && checkResource(context.getHttpServletRequest());
  }

  /**
   * @param req HttpServletRequest
   * @return boolean
   */
  public static boolean checkResource(final HttpServletRequest req) {
    if (req == null) {
      return false;
    }

    try {
      OMToken token = CommonTokenManager.getInstanse().parserOMToken(req);
      if (token == null) {
        return false;
      }

      // For example, a token with two groups returns true without a project lookup, while one with
      // zero or one group falls through to it.
      if (token.getResourceGroups().size() > AuthUtil.NORESOURCE_SIZE) {
        return true;
      }

      UserManagedObject userManagedObject = AuthUtilHelper.getAccessibleProjects(req);

      // Passes when the user may access all projects or manages at least one object.
      return userManagedObject.getAll() || CollectionUtils.isNotEmpty(userManagedObject.getManagedObject());
    } catch (AuthServiceException e) {
      // A token parse failure is logged and ends in the false return below.
      LOGGER.error("parse token error");
    }

    return false;
  }

  /**
   * @param req            HttpServletRequest
   * @param authResources AuthResource
   * @return boolean
   */
  public static boolean checkResource(final HttpServletRequest req, final List<AuthResource> authResources) {
    // Only the first element's id is compared, so a root first entry hands the whole list to the
    // token-based check.
    if (!CollectionUtil.isEmpty(authResources) && !AuthUtil.ROOT_SUBNET.equals(authResources.get(0).getId())) {
      UserManagedObject userManagedObject = AuthUtilHelper.getAccessibleProjects(req);
      // Users allowed all projects pass before any id is validated.
      if (userManagedObject.getAll()) {
        return true;
      }
      Map<ResourceType, List<String>> managedObject = new HashMap<ResourceType, List<String>>();
      // A single id that is not a valid UUID rejects the whole list.
      if (!checkParamAndConvert(authResources, managedObject)) {
        return false;
      }
      // Network element ids are passed as a set, so duplicate ids are looked up once.
      if (managedObject.containsKey(ResourceType.NETWORKELEMENT)
          && !AuthUtilHelper.queryManagedObjectByNedn(req, new HashSet<>(managedObject.get(ResourceType.NETWORKELEMENT)))) {
        return false;
      }
      // When subnets are present, the subnet check decides the result. Resource types other than
      // network element and subnet are grouped but not checked here.
      if (managedObject.containsKey(ResourceType.SUBNET)) {
        return AuthUtilHelper.recAccessibleSubNet(managedObject.get(ResourceType.SUBNET), userManagedObject);
      }
      return true;
    } else {
      return checkResource(req);
    }
  }

  private static boolean checkParamAndConvert(
      final List<AuthResource> authResources, final Map<ResourceType, List<String>> managedObject) {
    for (AuthResource authResource : authResources) {
      if (!checkUuid(authResource.getId())) {
        return false;
      }
      // Creates the list for a type the first time that type is seen, keeping ids in input order.
      List<String> ids = managedObject.computeIfAbsent(authResource.getResourceType(), key -> new ArrayList<>());
      ids.add(authResource.getId());
    }
    return true;
  }

  private static boolean checkUuid(String id) {
    // Null or empty ids are rejected and logged, while over-long ids are rejected without a log
    // entry.
    if ((null == id) || ("".equals(id))) {
      LOGGER.error("checkUuid error  null or empty");
      return false;
    }
    if (UUID_LENGTH < id.length()) {
      return false;
    }
    try {
      UUID.fromString(id);
    } catch (IllegalArgumentException e) {
      LOGGER.error("checkUuid error");
      return false;
    }
    return true;
  }

  /**
   * The &= operator does not short-circuit, so every op id is checked and each check makes its own
   * REST call. For example, ["a","b"] with "a" denied still queries "b" and returns false.
   */
  public static boolean checkPermmition(final HttpServletRequest request,
      final String[] opIDs) {
    if ((opIDs == null) || (opIDs.length == 0)) {
      return false;
    }

    boolean result = true;
    for (String opID : opIDs) {
      result &= AuthUtil.checkPermmition(request, opID);
    }

    return result;
  }

  /**
   * Check whether user has operation permission.
   *
   * @param request httpServletRequest HttpServletRequest
   * @param opID      operation ID
   * @return boolean
   */
  public static boolean checkPermmition(
      final HttpServletRequest request,
      final String opID) {
    if (request == null) {
      LOGGER.error("checkPermmition failed, request=null");
      return false;
    }
    // Line feeds are escaped first, so the length limit applies to the escaped form.
    String normalOpID = EscapeUtil.escapeLineFeed(opID);
    if (!ValidUtil.isStrMaxLength(normalOpID, MAX_OPID_LENGTH)) {
      LOGGER.error("checkPermmition failed, normalOpID isNumLetter failed");
      return false;
    }
    String roleList = CommonUtils.getRoles(request);
    if (null == roleList) {
      LOGGER.error("checkPermmition failed, roleList=null");
      return false;
    }

    // The roles arrive as one '&'-separated string; for example, "admin&ops" gives two roles, and
    // each must pass isNumLetter.
    String[] roleArr = roleList.split("&");
    for (String role : roleArr) {
      if (!ValidUtil.isNumLetter(role)) {
        LOGGER.error("checkPermmition failed, role isNumLetter failed");
        return false;
      }
    }

    // The full role list, '&' separators included, goes into the URL.
    String authUrl = EscapeUtil.spliceUrl(PLAT_AUTH_URL, normalOpID, roleList);

    RestfulParametes parameters = new RestfulParametes();
    // Token details are attached to the outgoing request parameters before the GET.
    TokenHelp.setTokenInfo(parameters);

    RestfulResponse rsp = RestUtil.get(parameters, authUrl);
    if (null == rsp) {
      LOGGER.error("checkPermmition failed, rsp=null");
      return false;
    }

    if (StringUtils.isEmpty(rsp.getResponseContent())) {
      LOGGER.error("checkPermmition failed, responseContent=null");
      return false;
    }

    // Boolean.valueOf gives true only for "true" in any letter case; any other body gives false.
    return Boolean.valueOf(rsp.getResponseContent());
  }

  public static boolean checkPermmition(final HttpContext context,
        final String[] opIDs) {
    if ((opIDs == null) || (opIDs.length == 0)) {
      return false;
    }

    boolean result = true;
    for (String opID : opIDs) {
      // The same non-short-circuit AND as the request-based array form.
      result &= AuthUtil.checkPermmition(context, opID);
    }

    return result;
  }

  /**
   * Check whether user has operation permission.
   *
   * @param context HttpContext
   * @param opID    opID
   * @return boolean
   */
  public static boolean checkPermmition(
      final HttpContext context, final String opID) {
    if (null == context) {
      LOGGER.error("checkPermmition failed, context=null");
      return false;
    }
    // A context holding a null request is rejected by the request overload.
    return checkPermmition(context.getHttpServletRequest(), opID);
  }
}
