package com.huawei.baize.web.https.bsp;

import com.huawei.baize.web.https.bsp.bean.ParamCollectionType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Locale;

/**
 * Static helpers that append URL-encoded query parameters to a path. The path must not be null,
 * and neither may the name, since URLEncoder.encode rejects null.
 */
public final class RestParamUtils {
    private RestParamUtils() {}
    
   /** 
    * add parameter to path 
    * @param path original path 
    * @param collectFormat collection format type, can be null 
    * @param name URL parameter name 
    * @param value URL parameter value , can be null
    * @return the URL after add parameter */
    public static String addParameterToPath(String path, ParamCollectionType collectFormat, String name, Object value) throws ServiceException {
        // Only a Collection is expanded per collectFormat. Any other value, including null, is
        // converted once by HttpUtil.parameterToString.
        if (value instanceof Collection) {
            Collection<?> valueCollection = (Collection<?>) value;
            // empty collection adds nothing
            if (valueCollection.isEmpty()) {
                return path;
            }

            // MULTI repeats the name for every item, e.g. name ids with [1, 2] gives ?ids=1&ids=2.
            if (ParamCollectionType.MULTI == collectFormat) {
                // add parameter one by one
                String multiPath = path;
                for (Object item : valueCollection) {
                    multiPath = addSingleParamToPath(multiPath, name, HttpUtil.parameterToString(item));
                }
                return multiPath;
            }

            String delimiter;

            // get the delimiter
            if (ParamCollectionType.SSV == collectFormat) {
                delimiter = " ";
            } else if (ParamCollectionType.TSV == collectFormat) {
                delimiter = "\t";
            } else if (ParamCollectionType.PIPES == collectFormat) {
                delimiter = "|";
            } else {
                // A null or unlisted format falls back to commas.
                delimiter = ",";
            }

            StringBuilder sb = new StringBuilder();
            for (Object item : valueCollection) {
                sb.append(delimiter);
                sb.append(HttpUtil.parameterToString(item));
            }

            // Each item is preceded by the delimiter, so substring(1) drops the first one. This
            // needs a one-character delimiter and a non-empty collection, which the early return
            // ensures. For example, [a, b] with PIPES builds "|a|b", then "a|b", which is sent as
            // a%7Cb.
            return addSingleParamToPath(path, name, sb.substring(1));
        } else {
            //add the single value
            return addSingleParamToPath(path, name, HttpUtil.parameterToString(value));
        }

    }
    
   /** 
    * add single parameter to path 
    * @param path original path 
    * @param name URL parameter name 
    * @param value URL parameter value , can be null
    * @return the path with the encoded parameter appended */
    public static String addSingleParamToPath(String path, String name, String value) throws ServiceException {
        boolean hasQuery = false;
        // A '?' anywhere in the path makes the new parameter start with '&' instead of '?'.
        if (path.contains("?")) {
            hasQuery = true;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(path);
        String valueStr = value;
        // value is null return ""
        if (null == valueStr) {
            valueStr = "";
        }
        
        String param;
        try {
            if (hasQuery) {
                // URLEncoder uses form encoding, so a space becomes '+', e.g. the SSV value "a b"
                // is sent as a+b.
                param = String.format(Locale.ROOT,"&%s=%s",
                        URLEncoder.encode(name, UTF_8),
                        URLEncoder.encode(valueStr, UTF_8));
            } else {
                param = String.format(Locale.ROOT,"?%s=%s",
                        URLEncoder.encode(name, UTF_8),
                        URLEncoder.encode(valueStr, UTF_8));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception.
            throw new ServiceException("Broken VM does not support UTF-8");
        }

        sb.append(param);
        return sb.toString();
    }

    private static final String UTF_8 = "UTF-8";
    
}
