package com.huawei.fabricinsight.commonsdk.sysloghandle.sink.policy;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Strategy locator, it is a factory class, it is build to get IStrategyPolicy according the strategy in conf
 * when the new strategy is added, please add the PROCESS_POLICY.put to build new strategy
 *
 */
public final class PolicyFactory {

    private static final ICLog LOGGER = ICLogFactory.getLog(PolicyFactory.class);

    /**
     * Filled by the constructor. Keys are case-sensitive, and "contain" is the only one.
     */
    private static final Map<String, IStrategyPolicy> PROCESS_POLICY = new HashMap<>();

    /**
     * Must stay below PROCESS_POLICY and LOGGER. Static fields initialise in textual order, and
     * the constructor writes to the map.
     */
    private static final PolicyFactory INSTANCE = new PolicyFactory();

    private PolicyFactory() {
        PROCESS_POLICY.put("contain", new ContainPolicyImpl());
    }

    /**
     * Get PolicyFactory instance
     * @return The only PolicyFactory instance
     */
    public static PolicyFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Get PolicyFactory by different policy
     * @param type The type of policy
     * @return Different policy's processor
     */
    public IStrategyPolicy getPolicyProcesser(String type) {
        // An unknown type logs an error and returns null. Callers must check for null.
        IStrategyPolicy policy = PROCESS_POLICY.get(type);
        if (policy == null) {
            LOGGER.error("No suitable policy {}!", type);
        }
        return policy;
    }

}
