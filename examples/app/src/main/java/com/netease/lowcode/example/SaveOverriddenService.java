package com.netease.lowcode.example;

import org.springframework.stereotype.Service;

/**
 * The logic "save" of library "my-lib" as overridden in the app, under the names
 * OverriddenFrameworkHelper builds.
 */
@Service("saveOverriddenMy_libCustomizeService")
public class SaveOverriddenService {

    public String saveOverriddenMy_lib(String name) {
        return "saved " + name + " by the app's overriding logic";
    }
}
