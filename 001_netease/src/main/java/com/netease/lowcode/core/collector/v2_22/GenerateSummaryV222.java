/*
 * Builds a summary from the name, title, version and description already in the collected map,
 * plus each collected logic's name and description, and stores it under "summary".
 */
package com.netease.lowcode.core.collector.v2_22;

import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.GenerateSummary;
import com.netease.lowcode.core.nasl.v2_22.logic.LogicV222;
import com.netease.lowcode.core.nasl.v3_4.SummaryV34;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * GenerateSummaryV222 是summary为2.22值得带出类。其中，logics部分读取logics参数
 *
 **/
@SupportedVersionRange("[2.22, *)")
public class GenerateSummaryV222 extends GenerateSummary {
    @Override
    public void beforeWritten(Map<String, Object> collected) {
        SummaryV34 summary = new SummaryV34();
        // getOrDefault falls back to an empty string only when the key is absent; a key that is
        // present with a null value yields null.
        summary.setName((String) collected.getOrDefault("name", ""));
        summary.setTitle((String) collected.getOrDefault("title", ""));
        summary.setVersion((String) collected.getOrDefault("version", ""));
        summary.setDescription((String) collected.getOrDefault("description", ""));
        // Logic entries follow the set's iteration order; with no logics the list is empty.
        summary.setLogics(((Set<LogicV222>) collected.getOrDefault("logics", Collections.emptySet()))
                .stream()
                .map(logic -> new SummaryV34.SummaryLogic(logic.getName(), logic.getDescription()))
                .collect(Collectors.toList()));
        collected.put("summary", summary);
    }


}
