package com.netease.lowcode.auth.util;

import com.netease.lowcode.auth.LibraryAutoScan;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 环境配置
 */
@Configuration
@ComponentScan(basePackageClasses = LibraryAutoScan.class)
public class SpringEnvironmentConfiguration {

}
