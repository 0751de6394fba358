/*
 * Reflection helpers: one writes a value into an object's id field, the other builds instances
 * through their no-argument constructor, cached per class.
 */
package cern.nxcals.common.utils;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.reflect.FieldUtils;

@UtilityClass
public class ReflectionUtils {

    private Map<Class, Constructor> cache = new ConcurrentHashMap<>();

    @SneakyThrows
    @CanIgnoreReturnValue
    public <T> T enhanceWithId(T object, Long id) {
        // Forced access lets this write a private id field, and inherited fields are searched too.
        FieldUtils.writeField(object, "id", id, true);
        return object;
    }

    @SneakyThrows
    @NonNull
    public <T> T builderInstance(@NonNull Class<T> clazz) {
        // The constructor is looked up and made accessible once per class, so private no-argument
        // constructors also work.
        return clazz.cast(cache.computeIfAbsent(clazz, ReflectionUtils::constructor).newInstance());
    }

    @SneakyThrows
    private <T> Constructor<T> constructor(@NonNull Class<T> clazz) {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor;
    }
}
