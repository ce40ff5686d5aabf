/*
 * Describes a logic like Logic but without package or class names, adding an overridable flag and
 * a list of type parameters. Its params, returns and typeParams lists start empty and are filled
 * through their getters, since none has a setter.
 */
package com.netease.lowcode.core.nasl.v2_22.logic;

import com.netease.lowcode.core.nasl.logic.Param;
import com.netease.lowcode.core.nasl.logic.Return;
import com.netease.lowcode.core.nasl.type.TypeParam;
import java.util.ArrayList;
import java.util.List;

/**
 * A logic from 2.22 on; its package and class go into the Java declaration instead.
 */
public class LogicV222 {

    /**
     * Same concept string as Logic, so both forms carry the value "Logic".
     */
    String concept = "Logic";

    String name;

    String description;

    /**
     * A Boolean object: null until setOverridable is called.
     */
    Boolean overridable;

    List<Param> params = new ArrayList<>();

    List<Return> returns = new ArrayList<>();

    List<TypeParam> typeParams = new ArrayList<>();

    public String getConcept() {
        return concept;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getOverridable() {
        return overridable;
    }

    public void setOverridable(Boolean overridable) {
        this.overridable = overridable;
    }

    public List<Param> getParams() {
        return params;
    }

    public List<Return> getReturns() {
        return returns;
    }

    public List<TypeParam> getTypeParams() {
        return typeParams;
    }
}
