/*
 * Describes one connector trigger: a name, a type string that defaults to "msg", and a
 * MsgTriggerEvent payload. Every setter returns the instance, so a trigger can be built in one
 * chained expression.
 */
package com.netease.lowcode.core.nasl.v3_1.connector;

public class ConnectorTrigger {

    /**
     * Fixed tag "ConnectorTrigger" on each new instance unless setConcept replaces it.
     */
    String concept = "ConnectorTrigger";

    String name;

    //消息触发器
    String triggerType = "msg";

    /**
     * Null until setTriggerEvent is called; the default "msg" type does not create one.
     */
    MsgTriggerEvent triggerEvent;

    public String getConcept() {
        return concept;
    }

    public ConnectorTrigger setConcept(String concept) {
        this.concept = concept;
        return this;
    }

    public String getName() {
        return name;
    }

    public ConnectorTrigger setName(String name) {
        this.name = name;
        return this;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public ConnectorTrigger setTriggerType(String triggerType) {
        this.triggerType = triggerType;
        return this;
    }

    public MsgTriggerEvent getTriggerEvent() {
        return triggerEvent;
    }

    public ConnectorTrigger setTriggerEvent(MsgTriggerEvent triggerEvent) {
        this.triggerEvent = triggerEvent;
        return this;
    }
}
