/*
 * Fills fields of a service with other services from the container before the service is handed
 * out. Each declared field whose type is a BaizeService subtype and that carries AutoRegister is
 * set to the container's instance of that type.
 */
package com.huawei.baize.framework.base.processor;

import com.huawei.baize.framework.base.BaizeService;
import com.huawei.baize.framework.base.BaizeServiceContainer;
import com.huawei.baize.framework.base.annotation.AutoRegister;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动注册注解处理器
 * <p>
 * 自动注册服务
 * </p>
 *
 */
public class AutoRegisterAnnotationProcessor implements BaizeServiceProcessor {
    private static final Logger log = LoggerFactory.getLogger(AutoRegisterAnnotationProcessor.class);

    @Override
    public void postProcessBeforeGetService(BaizeService service, BaizeServiceContainer context) {
        processAutoRegisterAnnotation(service, context);
    }

    private void processAutoRegisterAnnotation(BaizeService service, BaizeServiceContainer context) {
        Field[] fields = service.getClass().getDeclaredFields();
        for (Field field : fields) {
            Class<?> serviceClass = field.getType();

            // Only the class's own declared fields are scanned, not inherited ones, and fields of
            // non-service types are skipped.
            if (!BaizeService.class.isAssignableFrom(serviceClass)) {
                continue;
            }

            if (field.isAnnotationPresent(AutoRegister.class)) {
                try {
                    field.setAccessible(true);
                    // Opening access allows private fields to be written, and if the container has
                    // no such service the field is set to null.
                    field.set(service, context.getService(serviceClass.asSubclass(BaizeService.class)).orElse(null));
                } catch (IllegalAccessException e) {
                    // A failed write is only logged, and the loop carries on with the remaining
                    // fields.
                    log.error("Fail to set value of field {}", field.getName());
                }
            }
        }
    }
}
