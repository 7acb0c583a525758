/*
 * Builds a map from each client MAC to a ShieldClientModel whose visible MAC and name are masked
 * according to the customer's privacy settings, which PrivacyStaUtil supplies. When the customer
 * treats all clients as private, every entry goes through hideUserInfo. Otherwise only clients
 * listed in the customer's privacy string are fully hidden. The rest keep their details or lose
 * only the name, depending on the name-privacy flag and the caller's filter privilege.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.privacy;

import com.huawei.fabricinsight.campusrtlsproservice.util.PrivacyStaUtil;
import com.huawei.fabricinsight.campusrtlsproservice.util.StringUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 客户端隐私
 */
@Component
public class ClientShieldService {
    private static final ICLog LOGGER = ICLogFactory.getLog(ClientShieldService.class);

    /**
     * 根据customerId 获取客户端屏蔽
     *
     * @param defaultCustomerId        默认customerId
     * @param clientInfoMap            客户端信息
     * @param hasClientFilterPrivilege 是否有客户端过滤权限
     * @return key是终端mac value是终端信息
     */
    public Map<String, ShieldClientModel> getShieldedClients(String defaultCustomerId,
        Map<String, String> clientInfoMap, boolean hasClientFilterPrivilege) {
        Map<String, ShieldClientModel> shieldedMap = new HashMap<>();
        // Spring's isEmpty covers both null and empty input, and either case returns the new
        // mutable empty map rather than null.
        if (CollectionUtils.isEmpty(clientInfoMap)) {
            return shieldedMap;
        }
        if (StringUtils.isEmpty(defaultCustomerId)) {
            LOGGER.error("getShieldedClients error");
        }
        // All-private mode masks every client fully and ignores hasClientFilterPrivilege.
        if (PrivacyStaUtil.checkIsAllPrivacy(defaultCustomerId)) {
            for (Map.Entry<String, String> clientInfoEntry : clientInfoMap.entrySet()) {
                String userMac = clientInfoEntry.getKey();
                String userName = clientInfoEntry.getValue();
                ShieldClientModel shieldClientModel = new ShieldClientModel();
                // The unmasked MAC is stored apart from the visible userMac, so the entry still
                // identifies the client after the hiding helpers alter the visible fields.
                shieldClientModel.setOriginalUserMac(userMac);
                shieldClientModel.setUserMac(userMac);
                shieldClientModel.setUserName(userName);
                PrivacyStaUtil.hideUserInfo(shieldClientModel, ShieldClientModel.class);
                // The map is keyed by the unmasked MAC, so callers look entries up by the real
                // address.
                shieldedMap.put(userMac, shieldClientModel);
            }
            return shieldedMap;
        }
        String privacyStaMacStr = PrivacyStaUtil.getPrivacyStaString(defaultCustomerId);
        // Without a privacy string no client is shielded, so an empty map is returned even though
        // clients were passed in.
        if (StringUtil.isStringEmpty(privacyStaMacStr)) {
            return shieldedMap;
        }
        boolean isNamePrivacy = PrivacyStaUtil.isNamePrivacy(defaultCustomerId);
        for (Map.Entry<String, String> clientInfoEntry : clientInfoMap.entrySet()) {
            String userMac = clientInfoEntry.getKey();
            String userName = clientInfoEntry.getValue();
            ShieldClientModel shieldClientModel = new ShieldClientModel();
            shieldClientModel.setOriginalUserMac(userMac);
            shieldClientModel.setUserMac(userMac);
            shieldClientModel.setUserName(userName);
            // Membership is a substring test on the privacy string. For example, with name privacy
            // on and no filter privilege, an unlisted client keeps its MAC but has its name
            // hidden.
            if (privacyStaMacStr.contains(userMac)) {
                PrivacyStaUtil.hideUserInfo(shieldClientModel, ShieldClientModel.class);
            } else if (!isNamePrivacy || hasClientFilterPrivilege) {
                shieldClientModel.setUserMac(userMac);
                shieldClientModel.setUserName(userName);
            } else {
                PrivacyStaUtil.hideUserName(shieldClientModel, ShieldClientModel.class);
            }
            shieldedMap.put(userMac, shieldClientModel);
        }
        return shieldedMap;
    }
}
