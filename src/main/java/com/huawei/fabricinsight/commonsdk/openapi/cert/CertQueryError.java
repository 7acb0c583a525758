package com.huawei.fabricinsight.commonsdk.openapi.cert;

/**
 * One entry of the error list in the cert query reply. No field is read; unknown properties are
 * ignored when the reply is parsed.
 */
public class CertQueryError {
}
