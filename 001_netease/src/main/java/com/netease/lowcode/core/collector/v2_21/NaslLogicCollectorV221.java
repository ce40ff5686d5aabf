/*
 * Collects a logic and can widen its return into a union type. resolveAndPut first sets the shared
 * collector state, then builds the Logic, validates it against those already collected, and
 * applies enhance when the element's NaslLogic annotation asks for it. Last, it stores the logic
 * in an insertion-ordered set under LOGIC_MODULARITY_NAME. Enhancing adds the nasl.ui Error
 * reference to the return type. It then has NaslUnionEnhance append a wrapper method and, for each
 * proxy structure that call names, registers a hook that adds that structure's type to the return
 * once its element is seen.
 */
package com.netease.lowcode.core.collector.v2_21;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.annotation.NaslLogic;
import com.netease.lowcode.core.collector.v2_19.NaslLogicCollectorV219;
import com.netease.lowcode.core.nasl.logic.Logic;
import com.netease.lowcode.core.nasl.logic.Return;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

@SupportedVersionRange("[2.21, 2.21]")
public class NaslLogicCollectorV221 extends NaslLogicCollectorV219 {

    @Override
    @SuppressWarnings("unchecked")
    public void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv,
            NaslCollection naslCollection, Element element, Map<String, Object> collected) {
        // 统一初始化信息
        initCollector(roundEnv, processingEnv, naslCollection, element, collected);

        // Reuses the set already stored for earlier logics, so every logic in one collection ends
        // up in one set.
        Set<Logic> logics = (Set<Logic>) collected.computeIfAbsent(LOGIC_MODULARITY_NAME, k -> new LinkedHashSet<>());
        Logic logic = constructLogic();
        // Runs before enhance, so validation sees the declared return, not the widened union.
        validateLogicIsLegal(logics, logic);
        enhance(logic, element.getAnnotation(NaslLogic.class).enhance());
        logics.add(logic);
        collected.put(LOGIC_MODULARITY_NAME, logics);
    }

    @Override
    protected void validateReturn(List<Return> returns) {
        // An empty list passes the parent check untouched and is rejected here, so a void logic
        // always fails in this version.
        super.validateReturn(returns);
        if (CollectionUtils.isEmpty(returns)) {
            throw new IllegalArgumentException("The void return type is not supported for now.");
        }
    }

    protected void enhance(Logic logic, boolean enhance) {
        if (!enhance) {
            return;
        }
        upgradeReturnToUnionType(logic.getReturns(), naslTypeElementMembers.getNaslReferenceType("nasl.ui", "Error"));
        // Each name returned is the qualified name of a generated proxy class. Its type can only
        // be resolved once that element exists, so the union is widened later inside the hook.
        for (String proxyStructure : naslCollection.getNaslUnionEnhance().appendUnionMethod(tree, libraryName)) {
            naslCollection.addElementHook(proxyStructure, e -> {
                TypeAnnotation typeAnnotation = naslTypeElementMembers
                        .getReferenceTypeAnnotation(e, StringUtils.substringAfterLast(proxyStructure, "."), libraryName);
                upgradeReturnToUnionType(logic.getReturns(), typeAnnotation);
                return true;
            });
        }
    }

    /**
     * Example: a return of String becomes union<String, Error>. A later hook call with
     * FooException appends to it, giving union<String, Error, FooException>.
     */
    protected void upgradeReturnToUnionType(List<Return> returns, TypeAnnotation typeAnnotation) {
        // With no returns, a single Return holding only the new type is added. This requires the
        // list to be mutable.
        if (CollectionUtils.isEmpty(returns)) {
            Return result = new Return();
            result.setTypeAnnotation(typeAnnotation);
            returns.add(result);
            return;
        }

        Return returnConcept = IterableUtils.first(returns);
        if (StringUtils.equals(returnConcept.getTypeAnnotation().getTypeKind(), "union")) {
            // An existing union is extended in place rather than nested inside another union.
            returnConcept.getTypeAnnotation().getTypeArguments().add(typeAnnotation);
            return;
        }

        TypeAnnotation returnType = TypeAnnotation.constructUnionType();
        returnType.setTypeArguments(
                new ArrayList<>(Arrays.asList(SerializationUtils.clone(returnConcept.getTypeAnnotation()),
                        typeAnnotation)));
        returnConcept.setTypeAnnotation(returnType);
    }
}
