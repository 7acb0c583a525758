package com.huawei.fabricinsight.commonsdk.syslogparser.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.sink.Sink;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy.AbstractStrategy;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy.KVStrategy;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy.RegStrategy;

import java.util.Iterator;
import java.util.List;

/**
 * Binds a keyword and source topic to a parse strategy and sinks. Messages that miss the parse
 * rule go to defaultTopic.
 */
public class ExtensionModel
{
  private static final ICLog LOGGER = ICLogFactory.getLog(ExtensionModel.class);

  private String keyword;

  private String sourceTopic;

  private AbstractStrategy strategy;

  private List<Sink> sinks;

  private String defaultTopic;

  /**
   * constructor for extension model.
   * @param keyword is to filter syslog message.
   * @param sourceTopic is a source topic to recv syslog message.
   * @param parseStrategy is the config from which the parse strategy is built.
   * @param sinks is to save real syslog message after parse and filter process.
   * @param defaultTopic is to save syslog messages which do not match parse rule.
   */
  public ExtensionModel(String keyword, String sourceTopic,
                        JsonNode parseStrategy, List<Sink> sinks, String defaultTopic)
  {
    // keyword must be set before generateStrategy runs, because the REGModel branch reads this
    // field.
    this.keyword = keyword;
    this.sourceTopic = sourceTopic;
    // Null when the config is null, empty or names an unknown model, so users of getStrategy must
    // check for it.
    this.strategy = generateStrategy(parseStrategy);
    this.sinks = sinks;
    this.defaultTopic = defaultTopic;
  }

  /**
   * builds the strategy named by the first field of the config.
   * @param parseStrategy is to create this instance.
   * @return a AbstractStrategy instance, or null if unsupported or illegal
   */
  private AbstractStrategy generateStrategy(final JsonNode parseStrategy)
  {
    // Only the first field name selects the strategy, matched case-sensitively; the whole node is
    // still passed to build. Example: {"REGModel":{...},"KVModel":{...}} builds a RegStrategy.
    if (null != parseStrategy && 0 != parseStrategy.size())
    {
      Iterator<String> keys = parseStrategy.fieldNames();
      if (keys.hasNext())
      {
        String key = keys.next();

        if (key.equals("KVModel"))
        {
          return new KVStrategy().build(parseStrategy);
        }
        else if (key.equals("REGModel"))
        {
          return new RegStrategy().build(parseStrategy, keyword);
        }

        LOGGER.error("do not support {} strategy! can not create this strategy", key);
      }

      return null;
    }
    LOGGER.error("parseStrategy is illegal, can not generate correct strategy!");
    return null;
  }

  public String getKeyword()
  {
    return keyword;
  }

  public String getSourceTopic()
  {
    return sourceTopic;
  }

  public AbstractStrategy getStrategy()
  {
    return strategy;
  }

  public List<Sink> getSinks()
  {
    return sinks;
  }

  public String getDefaultTopic()
  {
    return defaultTopic;
  }

  /**
   * The strategy is not rebuilt here, even though the REGModel strategy was built using the
   * keyword.
   */
  public void setKeyword(final String keyword)
  {
    this.keyword = keyword;
  }

  public void setSourceTopic(final String sourceTopic)
  {
    this.sourceTopic = sourceTopic;
  }

  public void setStrategy(final AbstractStrategy strategy)
  {
    this.strategy = strategy;
  }

  public void setSinks(final List<Sink> sinks)
  {
    this.sinks = sinks;
  }

  public void setDefaultTopic(final String defaultTopic)
  {
    this.defaultTopic = defaultTopic;
  }
}
