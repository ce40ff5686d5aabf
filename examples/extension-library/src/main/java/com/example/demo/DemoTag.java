/*
 * Logic annotation declared by the library, carrying one string property titled "Tag", with a
 * public no-argument constructor.
 */
package com.example.demo;

import com.netease.lowcode.annotation.LCAPLogicAnnotation;
import com.netease.lowcode.core.annotation.NaslAnnotation;

/**
 * Tags a logic.
 */
@NaslAnnotation
public class DemoTag extends LCAPLogicAnnotation {

    /**
     * The tag.
     */
    @NaslAnnotation.Property(title = "Tag")
    public String tag;

    public DemoTag() {
    }
}
