package com.netease.lowcode.auth;

/**
 * 自动扫描并加入到spring中，用作basePackageClasses指定扫描的包
 */
public class LibraryAutoScan {

}
