package com.huawei.cloudsop.odaehelper.plugin.serialization;

import java.io.OutputStream;

/**
 * Adds an init overload taking an output stream to the inherited input-stream contract.
 */
public interface ISocketDeserializer extends IStreamDeserializer {

    /**
     * init the deserializer with an output stream
     *
     * @param outputStream output stream
     */
    void init(OutputStream outputStream);
}
