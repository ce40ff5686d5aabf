/*
 * Spring component marked for config hot reloading, whose text field takes example.greeting, or
 * "none" when unset.
 */
package com.netease.lowcode.example;

import com.netease.cloud.codewave.config.manager.ConfigHotReloading;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@ConfigHotReloading
public class GreetingBean {

    @Value("${example.greeting:none}")
    String text;
}
