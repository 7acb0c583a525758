package com.huawei.cloudsop.odaehelper.plugin.stage;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface IPipelineExecutionContext extends Serializable {
    /**
     * @return Task name
     */
    String getTaskName();

    /**
     * @return Pipeline name
     */
    String getPipelineName();

    /**
     * @return Application name
     */
    String getAppName();

    /**
     * @return Application version
     */
    String getAppVersion();

    /**
     * Pipeline properties are String-valued and separate from the user-defined ones below, which
     * hold Object values.
     */
    String getProperty(String name);

    Set<String> getPropertyKeys();

    /**
     * 返回用户通过 addUserDefineProperty / addUserDefineProperties 添加的属性.
     */
    Object getUserDefineProperty(String name);

    /**
     * 返回用户通过 addUserDefineProperty / addUserDefineProperties 添加的属性名称集合.
     */
    Set<String> getUserDefinePropertyKeys();

    /**
     * 添加用户计算属性.
     */
    void addUserDefineProperty(String name, Object value);

    /**
     * 添加用户计算属性,支持批量添加.
     */
    void addUserDefineProperties(Map<String, Object> properties);
}
