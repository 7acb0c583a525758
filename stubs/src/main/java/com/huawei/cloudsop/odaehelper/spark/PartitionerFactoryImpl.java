// Stand-in for the platform's PartitionerFactoryImpl: builds the caller's IPartitioner class, named by the partition type, through the caller's class loader.
package com.huawei.cloudsop.odaehelper.spark;

public class PartitionerFactoryImpl implements PartitionerFactory.IPartitionerFactory {
    public PartitionerFactoryImpl() {
    }

    /**
     * The partitioner is returned new, before init; its class needs a public no-argument
     * constructor.
     */
    @Override
    public IPartitioner getPartitioner(String partitionerName, ClassLoader classLoader) {
        try {
            return Class.forName(partitionerName, true, classLoader).asSubclass(IPartitioner.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Can not create partitioner " + partitionerName, e);
        }
    }
}
