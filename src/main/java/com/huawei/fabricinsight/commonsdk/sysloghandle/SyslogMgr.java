/*
 * Connects a syslog consumer to the database DAO and passes query and aging requests through to
 * that DAO. init reads the sink config from jobFile under the application root. If that config
 * names a service, init starts a consumer whose callback inserts each received model through
 * SysLogDao. destroy stops that consumer if one was started, then calls the DAO's close hook.
 * Query conditions arrive as JSON and results are returned as JSON. Because init reads jobFile,
 * setJobFile has to run before init.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.sysloghandle.config.ConfigurationLoader;
import com.huawei.fabricinsight.commonsdk.sysloghandle.config.model.SinkConfig;
import com.huawei.fabricinsight.commonsdk.sysloghandle.dao.SysLogDao;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.GeneralRequest;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.SyslogModel;
import com.huawei.fabricinsight.commonsdk.sysloghandle.sink.SyslogConsumer;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SyslogMgr {

    private static final ICLog LOGGER = ICLogFactory.getLog(SyslogMgr.class);

    @Autowired
    private SysLogDao sysLogDao;

    /**
     * Path of the sink config relative to the app root. It is appended to the root with no
     * separator added, so it must carry its own leading separator if the root has no trailing one.
     */
    private String jobFile;

    /**
     * The consumer init started, stopped by destroy.
     */
    private SyslogConsumer syslogConsumer;

    /**
     * 初始化
     */
    public void init() {
        LOGGER.info("SyslogMgr-init");
        SinkConfig sinkConfig = loadConfig();
        // Every failure path in loadSinkConfig returns a SinkConfig whose service defaults to "".
        // A missing, unreadable or unparsable config therefore starts nothing and leaves
        // syslogConsumer null.
        if (StringUtils.isEmpty(sinkConfig.getService())) {
            return;
        }

        // The consumer name is the service plus a fixed suffix. SQL failures on insert are logged
        // inside insertSyslog and never reach the consumer.
        syslogConsumer = new SyslogConsumer(sinkConfig.getService() + "syslogHandel",
                sinkConfig.getTopic(),
                syslogModel -> {
                    sysLogDao.insertSyslog(syslogModel);
                });
        syslogConsumer.startConsume();
    }

    /**
     * 销毁
     */
    public void destroy() {
        LOGGER.info("SyslogMgr-destroy");
        // The null check covers an init that returned early or never ran.
        if (syslogConsumer != null) {
            syslogConsumer.stopConsume();
        }

        // This runs whether or not a consumer was started.
        sysLogDao.closeConn();
    }

    private SinkConfig loadConfig() {
        return ConfigurationLoader.getInstance().loadSinkConfig(DefaultEnvUtil.getAppRoot(),
                jobFile);
    }

    /**
     * 查询日志
     *
     * @param filterCondition 查询条件（JSON）
     * @return 查询结果（JSON）
     */
    public String querySyslog(String filterCondition) {
        GeneralRequest generalRequest = JsonUtils.parse2Object(filterCondition, GeneralRequest.class);
        List<SyslogModel> list = new ArrayList<>();
        // An unparsable condition is logged, and the empty list is serialized instead of querying
        // the database.
        if (generalRequest == null) {
            LOGGER.error("generalRequest for querySyslog is null, condition is {}", filterCondition);
        } else {
            list = sysLogDao.querySyslog(generalRequest);
        }
        return JsonUtils.parse2String(list);
    }

    /**
     * 老化日志按时间
     *
     * @param time 时间
     * @param size 每次删除的条数
     * @return 删除的条数
     */
    public int agingSyslog(long time, int size) {
        // Deletes only by age. The size value is the batch size handed to each delete run.
        return sysLogDao.agingSyslogByTime(time, size);
    }

    /**
     * 老化日志
     *
     * @param time 时间
     * @param maxCount 保留的最大条数
     * @param size 每次删除的条数
     * @return 删除的条数
     */
    public int agingSyslog(long time, long maxCount, int size) {
        // Ages by time first, then trims the count down to maxCount. The result is the sum of rows
        // removed by both steps.
        return sysLogDao.agingSyslog(time, maxCount, size);
    }

    public void setJobFile(String jobFile) {
        this.jobFile = jobFile;
    }

    public String getJobFile() {
        return jobFile;
    }
}
