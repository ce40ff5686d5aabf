package com.netease.lowcode.core.json;

import org.json.JSONWriter;

import java.io.StringWriter;

/**
 * A JSON serialization engine that writes into a string.
 */
public class JSONStringer extends JSONWriter {

    /**
     * Make a fresh serialization engine.
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * Return the JSON text written so far once the writer is done.
     * @return The JSON text, or null if writing is not finished.
     */
    @Override
    public String toString() {
        // Text is returned only in mode 'd'. In every other mode this gives null, so writing must
        // be finished first.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
