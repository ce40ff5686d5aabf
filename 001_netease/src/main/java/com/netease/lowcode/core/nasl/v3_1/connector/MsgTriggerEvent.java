/*
 * Describes a message trigger event: a name defaulting to "msgEvent", a list of Param properties
 * that starts empty, and a callback typed by a TypeAnnotation. ConnectorTrigger holds one of these
 * as its triggerEvent. Setters return the instance, and concept carries the tag "MsgTriggerEvent"
 * unless replaced.
 */
package com.netease.lowcode.core.nasl.v3_1.connector;

import com.netease.lowcode.core.nasl.logic.Param;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;

import java.util.ArrayList;
import java.util.List;

public class MsgTriggerEvent {

    String concept = "MsgTriggerEvent";

    String name = "msgEvent";

    /**
     * Starts empty, so callers can add entries through getProperties without first calling
     * setProperties.
     */
    List<Param> properties = new ArrayList<>();

    /**
     * A TypeAnnotation, so it is built with that class's factories and can be classified with its
     * static predicates; it stays null until set.
     */
    TypeAnnotation callBackLogic;

    public String getConcept() {
        return concept;
    }

    public MsgTriggerEvent setConcept(String concept) {
        this.concept = concept;
        return this;
    }

    public String getName() {
        return name;
    }

    public MsgTriggerEvent setName(String name) {
        this.name = name;
        return this;
    }

    public List<Param> getProperties() {
        return properties;
    }

    public MsgTriggerEvent setProperties(List<Param> properties) {
        this.properties = properties;
        return this;
    }

    public TypeAnnotation getCallBackLogic() {
        return callBackLogic;
    }

    public MsgTriggerEvent setCallBackLogic(TypeAnnotation callBackLogic) {
        this.callBackLogic = callBackLogic;
        return this;
    }
}
