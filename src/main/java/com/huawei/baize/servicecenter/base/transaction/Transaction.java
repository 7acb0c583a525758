/*
 * Declares a transaction whose commit returns a collection of results describing its operations.
 */
package com.huawei.baize.servicecenter.base.transaction;

import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;

import java.util.Collection;

public interface Transaction {
    Collection<TransactionResult> commit() throws BaizeServiceCenterException;
}
