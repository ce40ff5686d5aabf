/*
 * Spring component holding the library's greeting setting. Spring injects it from the greeting
 * property, and NaslConfiguration declares per-environment defaults: "hello dev" for DEV and
 * "hello" for ONLINE.
 */
package com.example.demo;

import com.netease.lowcode.core.EnvironmentType;
import com.netease.lowcode.core.annotation.Environment;
import com.netease.lowcode.core.annotation.NaslConfiguration;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DemoConfig {

    /**
     * The greeting the app shows.
     */
    @NaslConfiguration(defaultValue = {
            @Environment(type = EnvironmentType.DEV, value = "hello dev"),
            @Environment(type = EnvironmentType.ONLINE, value = "hello")})
    @Value("${greeting}")
    public String greeting;
}
