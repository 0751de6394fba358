package cern.nxcals.common.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.Arrays;
import java.util.List;

/**
 * In case Object Mapper need to be changed then it can be done here
 * so it will be reflected everywhere.
 */
public enum GlobalObjectMapperProvider {
    /**
     * The enum singleton is built once, on first access, under class-initialisation locking.
     */
    INSTANCE;

    private final List<Module> modules = Arrays.asList(new JavaTimeModule(), new CustomJacksonModule(),
            new Jdk8Module());
    private final ObjectMapper mapper = new ObjectMapper();

    {
        // The instance initializer runs after the field initializers above, so modules and mapper
        // are already set.
        mapper.registerModules(modules);
        // the null key serializer is also set directly on the serializer provider
        mapper.getSerializerProvider().setNullKeySerializer(new CustomJacksonModule.NullKeySerializer(Object.class));
        // Unknown JSON properties are ignored instead of failing deserialization.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Every caller shares this mapper, so reconfiguring it affects all users.
     */
    public static ObjectMapper get() {
        return INSTANCE.mapper;
    }
}
