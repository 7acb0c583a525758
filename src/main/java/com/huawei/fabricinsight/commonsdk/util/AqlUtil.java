/*
 * Reads query results held as JSON trees. parse2Node turns the text into a Jackson tree, and
 * getData and getColumnIndex then read the "data" rows or the "schema" columns from the first
 * entry of the top-level "data" array. Each reader returns null or -1 when a level is missing
 * instead of throwing. getGranularity copies two numbers from the top level into a fastjson
 * object. transferSpecial escapes quotes and brackets in a string before it is placed in query
 * text.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.Iterator;

// CHECKSTYLE:OFF
public final class AqlUtil {
  private static final ICLog LOGGER = ICLogFactory.getLog(AqlUtil.class);
  /**
   * All replacements are literal text, not regex. A single quote is doubled, a double quote gains
   * one backslash and each bracket gains two backslashes.
   */
  private static final String STR_QUOTE = "'";
  private static final String STR_QUOTE_CONVERT = "''";
  private static final String STR_DOUBLEQUOTE = "\"";
  private static final String STR_DOUBLEQUOTE_CONVERT = "\\\"";
  private static final String STR_LEFT_PAREN_ONE = "(";
  private static final String STR_LEFT_PAREN_ONE_CONVERT = "\\\\(";
  private static final String STR_LEFT_PAREN_TWO = "{";
  private static final String STR_LEFT_PAREN_TWO_CONVERT = "\\\\{";
  private static final String STR_LEFT_PAREN_THREE = "[";
  private static final String STR_LEFT_PAREN_THREE_CONVERT = "\\\\[";
  private static final String STR_RIGHT_PAREN_ONE = ")";
  private static final String STR_RIGHT_PAREN_ONE_CONVERT = "\\\\)";
  private static final String STR_RIGHT_PAREN_TWO = "}";
  private static final String STR_RIGHT_PAREN_TWO_CONVERT = "\\\\}";
  private static final String STR_RIGHT_PAREN_THREE = "]";
  private static final String STR_RIGHT_PAREN_THREE_CONVERT = "\\\\]";
  /**
   * The same key names the outer result array and the row array inside its first entry.
   */
  private static final String STR_DATA = "data";

  private AqlUtil() {
  }

  /**
   * Returns the elements of data[0].data. An empty outer array or a missing inner "data" gives
   * null, and the missing inner case is not logged.
   */
  public static Iterator<JsonNode> parseResult(JsonNode resultNode) {
    if (null == resultNode) {
      LOGGER.error("resultNode is null.");
      return null;
    }
    if (null == resultNode.get(STR_DATA)) {
      LOGGER.error("data is null.");
      return null;
    }
    Iterator<JsonNode> resultDataIterator = resultNode.get(STR_DATA).elements();
    if (null == resultDataIterator) {
      LOGGER.error("resultDataIterator is null.");
      return null;
    }
    // Only the first entry of the outer array is read; any later entries are ignored.
    if (resultDataIterator.hasNext()) {
      JsonNode resultDataNode = resultDataIterator.next();
      if (null == resultDataNode) {
        LOGGER.error("resultDataNode is null.");
        return null;
      }
      if (null == resultDataNode.get(STR_DATA)) {
        return null;
      }
      return resultDataNode.get(STR_DATA).elements();
    }
    return null;
  }

  /**
   * Returns the elements of data[0].<param>, or null when any level is missing. getData and
   * getColumnIndex read "data" or "schema" from that same first entry.
   */
  private static Iterator<JsonNode> parseResult(JsonNode resultNode, String param) {
    if (null == resultNode) {
      LOGGER.error("resultNode is null.");
      return null;
    }
    if (null == resultNode.get(STR_DATA)) {
      LOGGER.error("data is null.");
      return null;
    }
    Iterator<JsonNode> iterator = resultNode.get(STR_DATA).elements();

    // Unlike the one-argument version, an empty outer array is logged as an error here.
    if (null == iterator || !iterator.hasNext()) {
      LOGGER.error("resultData iterator is null.");
      return null;
    }
    JsonNode resultDataNode = iterator.next();
    if (null == resultDataNode) {
      LOGGER.error("resultData iterator is null.");
      return null;
    }
    if (null == resultDataNode.get(param)) {
      LOGGER.error("{} is null.", param);
      return null;
    }
    return resultDataNode.get(param).elements();
  }

  public static JsonNode parse2Node(String aqlResult) {
    // A new ObjectMapper is built on each call, and a JSON syntax error is logged and turned into
    // a null return.
    ObjectMapper objMapper = new ObjectMapper();
    JsonNode jsonAll = null;
    try {
      jsonAll = objMapper.readTree(aqlResult);
    } catch (JsonProcessingException e) {
      LOGGER.error("JsonHelper##toMap new jsonobject parse json error JsonProcessingException.");
    }
    return jsonAll;
  }

  /**
   *
   * @param resultNode node
   * @return iterator
   */
  public static Iterator<JsonNode> getData(JsonNode resultNode) {
    // Gives the same rows as the one-argument parseResult, but logs each missing level.
    return parseResult(resultNode, STR_DATA);
  }

  /**
   *
   * @param resultNode node
   * @param columnName column name
   * @return column index
   */
  public static int getColumnIndex(JsonNode resultNode, String columnName) {
    // The schema comes from the same first entry as getData. For example, with schema
    // [{columnName:"a"},{columnName:"b"}], the name "b" gives 1 and "c" gives -1.
    Iterator<JsonNode> schemaIterator = parseResult(resultNode, "schema");
    return getColumnIndex(schemaIterator, columnName);
  }

  private static int getColumnIndex(Iterator<JsonNode> schemaIterator, String columnName) {
    if (schemaIterator == null) {
      LOGGER.error("schemaIterator is null");
      return -1;
    }
    // Counts the schema entries passed before the match, so the result is the zero-based position
    // of the first match.
    int num = 0;
    while (schemaIterator.hasNext()) {
      JsonNode node = schemaIterator.next();
      // Each schema entry must carry a columnName field, and the match is exact and
      // case-sensitive.
      if (node.get("columnName").asText().equals(columnName)) {
        return num;
      } else {
        num = num + 1;
      }
    }
    return -1;
  }

  /**
   *
   * @param resultNode node
   * @return json object
   */
  public static JSONObject getGranularity(JsonNode resultNode) {
    // Reads "granularity" at the top level of the node, not inside "data"; resultNode must be
    // non-null.
    JsonNode granularityNode = resultNode.get("granularity");
    if (granularityNode == null) {
      return null;
    }
    JSONObject json = new JSONObject();
    // asLong converts each value to a long before it is stored under the same key names.
    json.put("duration", granularityNode.get("duration").asLong());
    json.put("origin", granularityNode.get("origin").asLong());
    return json;
  }

  /**
   * transferSpecial.
   * @param str str
   * @return str
   */
  public static String transferSpecial(String str) {
    // str must be non-null. No replacement adds a character that a later one targets, so the order
    // does not change the result. For example, f("x") becomes f\\(\"x\"\\).
    return str.replace(STR_DOUBLEQUOTE, STR_DOUBLEQUOTE_CONVERT)
        .replace(STR_LEFT_PAREN_ONE, STR_LEFT_PAREN_ONE_CONVERT)
        .replace(STR_LEFT_PAREN_THREE, STR_LEFT_PAREN_THREE_CONVERT)
        .replace(STR_LEFT_PAREN_TWO, STR_LEFT_PAREN_TWO_CONVERT)
        .replace(STR_QUOTE, STR_QUOTE_CONVERT)
        .replace(STR_RIGHT_PAREN_ONE, STR_RIGHT_PAREN_ONE_CONVERT)
        .replace(STR_RIGHT_PAREN_THREE, STR_RIGHT_PAREN_THREE_CONVERT)
        .replace(STR_RIGHT_PAREN_TWO, STR_RIGHT_PAREN_TWO_CONVERT);
  }
}
// CHECKSTYLE:ON
