package com.example.demo;

import com.netease.lowcode.core.annotation.NaslLogic;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logics of the demo library.
 */
public class DemoLogics {

    /**
     * Joins a text and a number.
     *
     * @param text   the text
     * @param count  the number
     * @return the text followed by the number
     */
    @NaslLogic
    public static String join(String text, Long count) {
        return text + count;
    }

    /**
     * Adds up numbers.
     *
     * @param values the numbers
     * @return their sum
     */
    @NaslLogic
    public static Long sum(List<Long> values) {
        return values.stream().mapToLong(Long::longValue).sum();
    }

    /**
     * Copies a map with one more entry.
     *
     * @param map   the map
     * @param key   the new key
     * @param value the new value
     * @return the copy
     */
    @NaslLogic
    public static Map<String, String> tag(Map<String, String> map, String key, String value) {
        Map<String, String> result = new HashMap<>(map);
        result.put(key, value);
        return result;
    }

    /**
     * Reads a text file.
     *
     * @param fileName the file's path
     * @return the file's text
     */
    @NaslLogic
    public static String readText(String fileName) throws DemoException {
        try {
            return new String(Files.readAllBytes(Paths.get(fileName)));
        } catch (Exception e) {
            throw new DemoException("Cannot read " + fileName);
        }
    }
}
