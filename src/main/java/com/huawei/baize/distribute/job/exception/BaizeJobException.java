/*
 * Checked exception for job failures, with constructors mirroring BaizeException's message and
 * cause forms; JobScheduler throws it for an invalid job configuration.
 */
package com.huawei.baize.distribute.job.exception;

import com.huawei.baize.base.exception.BaizeException;

public class BaizeJobException extends BaizeException {
    /**
     * SerialVersion ID.
     */
    private static final long serialVersionUID = -2488713452343580433L;

    /**
     * Class Constructor.
     */
    public BaizeJobException() {

    }
    
    public BaizeJobException(String msg) {
        super(msg);
    }
    
    public BaizeJobException(Throwable cause) {
        super(cause);
    }
    
    public BaizeJobException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
