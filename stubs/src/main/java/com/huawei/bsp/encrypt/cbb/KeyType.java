// Stand-in for the platform's KeyType: where a cipher key is kept (LOCAL: a key file under the app root).
package com.huawei.bsp.encrypt.cbb;

public enum KeyType {
    LOCAL
}
