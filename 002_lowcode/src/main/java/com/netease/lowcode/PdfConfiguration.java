/*
 * Spring configuration that registers FileUtils and PdfWatermark as beans by importing them.
 */
package com.netease.lowcode;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({FileUtils.class, PdfWatermark.class})
public class PdfConfiguration {

}
