package com.huawei.fabricinsight.campusrtlsproservice.service.privacy;

import lombok.Data;

/**
 * A client as the privacy rules leave it. Lombok declares the accessors on this class itself,
 * which PrivacyStaUtil needs because it looks them up with getDeclaredMethod.
 */
@Data
public class ShieldClientModel {
    /**
     * The MAC as queried, kept unchanged when userMac is masked.
     */
    private String originalUserMac;
    private String userMac;
    private String userName;
}
