/*
 * Maps a parse strategy type to the content parser that handles it. The single instance builds its
 * table once, holding one KV parser and one regex parser that every caller shares, and callers
 * look up the parser named by an extension's strategy type.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.content;

import com.google.common.collect.Maps;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy.AbstractStrategy;
import com.huawei.fabricinsight.commonsdk.syslogparser.constant.ParseConstant;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

import java.util.Map;

/**
 * ContentParserFactory
 *
 */
public final class ContentParserFactory {

    private static final ICLog LOGGER = ICLogFactory.getLog(ContentParserFactory.class);

    private static final ContentParserFactory INSTANCE = new ContentParserFactory();

    /**
     * Keyed by strategy type string; written only in the constructor and only read afterwards.
     */
    private final Map<String, IContentParser> contentParsers;

    /**
     * private constructor
     */
    private ContentParserFactory() {
        contentParsers = Maps.newHashMap();
        contentParsers.put(ParseConstant.KVParseStrategy.KV_MODEL, new KVContentParser());
        contentParsers.put(ParseConstant.RegParseStrategy.REG_MODEL, new RegContentParser());
    }

    /**
     * getInstance
     *
     * @return ContentParserFactory.INSTANCE
     */
    public static ContentParserFactory getInstance() {
        return ContentParserFactory.INSTANCE;
    }

    /**
     * getContentParser
     *
     * @param extensionModel extensionModel
     * @return IContentParser
     */
    public IContentParser getContentParser(ExtensionModel extensionModel) {
        final AbstractStrategy strategy = extensionModel.getStrategy();
        // Returns null when the strategy or its type is missing, and the map lookup also returns
        // null for any type other than KVModel or REGModel, so callers must check the result.
        if (strategy == null || strategy.getType() == null || strategy.getType().isEmpty()) {
            LOGGER.error("extensionModel's strategy config is null!");
            return null;
        }
        return contentParsers.get(strategy.getType());
    }

}
