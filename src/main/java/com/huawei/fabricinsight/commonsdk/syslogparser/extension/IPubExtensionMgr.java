package com.huawei.fabricinsight.commonsdk.syslogparser.extension;

import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

import java.util.List;
import java.util.Map;

/**
 * IPubExtensionMgr
 *
 */
public interface IPubExtensionMgr {

    /**
     * acquire all the extension keyword as a map of String to ExtensionModel.<br>
     *
     * @return the map that all the extension keyword as a map of String to ExtensionModel.
     */
    Map<String, ExtensionModel> getExtensions();

    /**
     * update the extensions from the passed file paths.<br>
     *
     * @param extendFilePaths the passed file paths.
     */
    void putExtensions(List<String> extendFilePaths);

    /**
     * acquire extension.<br>
     *
     * @param keyword the keyword.
     * @return ExtensionModel the ExtensionModel.
     */
    ExtensionModel getExtension(String keyword);
}
