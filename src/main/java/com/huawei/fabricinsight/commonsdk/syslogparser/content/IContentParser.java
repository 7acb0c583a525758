package com.huawei.fabricinsight.commonsdk.syslogparser.content;

import com.huawei.fabricinsight.commonsdk.syslogparser.model.BaseSyslog;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

/**
 * parse syslog content oriDetail part.<br>
 *
 */
public interface IContentParser {

    /**
     * parse detail from un processed text string<br>
     *
     * @param syslogModel syslogModel
     * @param extensionModel extensionModel
     */
    void parseContent(BaseSyslog syslogModel, ExtensionModel extensionModel);

}
