package com.example.demo;

import com.netease.lowcode.core.annotation.NaslStructure;

/**
 * A user of the demo library.
 */
@NaslStructure
public class DemoUser {

    /**
     * The user's name.
     */
    public String name = "guest";

    /**
     * The user's age.
     */
    public Long age = 18L;

    public DemoUser() {
    }
}
