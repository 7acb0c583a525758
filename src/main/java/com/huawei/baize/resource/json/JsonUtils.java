package com.huawei.baize.resource.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.baize.resource.ResourceUtils;
import com.huawei.baize.resource.exception.BaizeResourceException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Loads JSON files.
 */
public final class JsonUtils {
    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils() {
    }

    /**
     * Reads a file holding a JSON array into a list.
     *
     * @param path the file
     * @param clazz the element class
     * @param <T> the element type
     * @return the elements
     * @throws BaizeResourceException the text is not a JSON array of that class
     * @throws IOException the file cannot be read
     */
    public static <T> List<T> loadArray(Path path, Class<T> clazz) throws BaizeResourceException, IOException {
        String json = ResourceUtils.load(path);
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            throw new BaizeResourceException("Invalid JSON array in " + path.getFileName(), e);
        }
    }
}
