/*
 * Runs before output is written: it builds a SummaryV34 from the shared collected map and stores
 * it back under "summary". It reads name, title, version and description, and reduces each
 * collected Logic to just its name and description.
 */
package com.netease.lowcode.core.collector;

import com.netease.lowcode.core.NaslBeforeWritten;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.nasl.logic.Logic;
import com.netease.lowcode.core.nasl.v3_4.SummaryV34;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@SupportedVersionRange("[2.14, 2.22)")
public class GenerateSummary implements NaslBeforeWritten {

    @Override
    public void beforeWritten(Map<String, Object> collected) {

        final SummaryV34 summary = new SummaryV34();

        // Missing keys become ""; each cast throws ClassCastException if a non-String value was
        // stored under that key.
        summary.setName((String) collected.getOrDefault("name", ""));
        summary.setTitle((String) collected.getOrDefault("title", ""));
        summary.setVersion((String) collected.getOrDefault("version", ""));
        summary.setDescription((String) collected.getOrDefault("description", ""));
        // The "logics" key matches NaslLogicCollector.LOGIC_MODULARITY_NAME. With no logics
        // collected, the empty set gives an empty summary list.
        summary.setLogics(((Set<Logic>) collected.getOrDefault("logics", Collections.<Logic>emptySet())).stream()
                .map(logic -> new SummaryV34.SummaryLogic(logic.getName(), logic.getDescription()))
                .collect(Collectors.toList()));

        collected.put("summary", summary);
    }

}
