/*
 * Turns each method element carrying the logic annotation into a Logic model and adds it to the
 * ordered set kept under "logics" in the shared collected map. resolveAndPut first calls
 * initCollector, which caches the processing context in instance fields, marks the element
 * processed and checks its modifiers. constructLogic and its helpers then read those fields to
 * fill in the name, description, package, parameters and return. Because that per-element state
 * lives in fields, initCollector must run before every other step for the same element. The
 * validateReturn and validateParam hooks are empty here, so they reject nothing unless overridden.
 */
package com.netease.lowcode.core.collector;

import com.netease.lowcode.core.NaslCollection;
import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.NaslEnvironment;
import com.netease.lowcode.core.NaslTypeElementMembers;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.nasl.logic.Logic;
import com.netease.lowcode.core.nasl.logic.Param;
import com.netease.lowcode.core.nasl.logic.Return;
import com.netease.lowcode.core.nasl.type.TypeAnnotation;
import org.apache.commons.collections4.IterableUtils;
import com.netease.lowcode.core.util.MapUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.Trees;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.tree.JCTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.util.Elements;

/**
 * <p>Descriptions: 处理带有 Logic 注解的逻辑方法
 */
@SupportedVersionRange("[2.14, 2.19)")
public class NaslLogicCollector implements NaslCollector {

  /**
   * Key for the Set<Logic> in collected; GenerateSummary reads the same key.
   */
  public static final String LOGIC_MODULARITY_NAME = "logics";

  /**
   * Taken from the "name" entry of collected and passed to every type-annotation lookup for
   * parameters and return.
   */
  protected String libraryName;
  protected RoundEnvironment roundEnv;
  protected Trees trees;
  /**
   * Source tree of the current method; its modifiers, parameters and return type are read from
   * here.
   */
  protected MethodTree tree;
  protected Elements elements;
  protected Element element;
  protected NaslEnvironment naslEnvironment;
  protected NaslCollection naslCollection;
  protected NaslTypeElementMembers naslTypeElementMembers;

  @Override
  public void resolveAndPut(
      RoundEnvironment roundEnv,
      ProcessingEnvironment processingEnv,
      NaslCollection naslCollection,
      Element element,
      Map<String, Object> collected) {
    initCollector(roundEnv, processingEnv, naslCollection, element, collected);
    // The first logic creates an insertion-ordered set, so later logics keep processing order. The
    // unchecked cast assumes only a Set<Logic> is ever stored under this key.
    Set<Logic> logics = (Set<Logic>) collected.computeIfAbsent(LOGIC_MODULARITY_NAME, k -> new LinkedHashSet<>());
    Logic logic = constructLogic();
    // Checks against the logics collected so far, so the second method with an already-seen name
    // throws instead of being added.
    validateLogicIsLegal(logics, logic);
    logics.add(logic);
    collected.put(LOGIC_MODULARITY_NAME, logics);
  }

  @Override
  public boolean isSupportElement(Element element) {
    // Only methods pass, which is what makes initCollector's cast to ExecutableElement hold.
    return element.getKind() == ElementKind.METHOD;
  }

  protected void initCollector(
      RoundEnvironment roundEnv,
      ProcessingEnvironment processingEnv,
      NaslCollection naslCollection,
      Element element,
      Map<String, Object> collected) {
    elements = processingEnv.getElementUtils();
    trees = Trees.instance(processingEnv);
    // Reads the method's source tree, whose modifiers and parameters drive both validateElement
    // and resolveParams.
    tree = trees.getTree((ExecutableElement) element);
    this.roundEnv = roundEnv;
    this.element = element;
    this.naslCollection = naslCollection;
    this.naslEnvironment = naslCollection.getNaslEnvironment();
    this.naslTypeElementMembers = naslCollection.getNaslTypeElementMembers();
    this.libraryName = MapUtils.getString(collected, "name");
    // Marking happens before validateElement, so an element that fails the modifier check is still
    // recorded as processed.
    this.naslCollection.markAsProcessed(element);
    validateElement();
  }

  protected void validateElement() {
    // Both flags are required; for example, a public instance method or a private static method
    // fails here.
    if (!(tree.getModifiers().getFlags()
        .containsAll(SetUtils.unmodifiableSet(Modifier.STATIC, Modifier.PUBLIC)))) {
      throw new IllegalStateException(naslEnvironment.getLogicAnnotation(element) + " must be marked on public static methods.");
    }
  }

  protected Logic constructLogic() {
    Logic logic = new Logic();
    // The logic name is the method's simple name after it passes naslEnvironment's name check.
    logic.setName(naslEnvironment.validateNameIsIllegal(element.getSimpleName().toString()));
    logic.setDescription(naslEnvironment.getClassComment(element));
    // Records the package together with the simple name of the owning class, read from the javac
    // MethodSymbol's owner. The cast relies on javac's implementation of Element.
    logic.addPackage(elements.getPackageOf(element).toString(), ((Symbol.MethodSymbol) element).owner.name.toString());
    // Parameters are resolved in declaration order and appended to the Logic's existing list.
    logic.getParams().addAll(resolveParams(tree));
    logic.getReturns().addAll(resolveReturn());
    return logic;
  }

  protected List<Return> resolveReturn() {
    // Unlike parameters, the return uses getTypeAnnotation, whose null result is handled in the
    // branch below.
    TypeAnnotation returnType =
        naslTypeElementMembers.getTypeAnnotation(roundEnv, tree.getReturnType(), libraryName);
    // A null type gives the logic no Return at all, and validateReturn receives an empty list.
    if (Objects.isNull(returnType)) {
      validateReturn(Collections.emptyList());
      return Collections.emptyList();
    }

    Return result = new Return();
    result.setTypeAnnotation(returnType);
    // The return description comes from the method's comment on its return value.
    result.setDescription(naslEnvironment.getMethodReturnComment(element));
    validateReturn(Collections.singletonList(result));
    return Collections.singletonList(result);
  }

  /**
   * Empty hook that receives the final return list in both branches of resolveReturn.
   */
  protected void validateReturn(List<Return> returns) {}

  /**
   * Public, and takes an explicit tree, yet resolveParam still reads the cached element and
   * environment fields, so initCollector must have run first.
   */
  public List<Param> resolveParams(MethodTree methodTree) {
    List<Param> result = new ArrayList<>();
    for (VariableTree parameter : methodTree.getParameters()) {
      result.add(resolveParam(parameter));
    }
    return result;
  }

  protected Param resolveParam(VariableTree parameter) {
    Param param = new Param();
    param.setName(naslEnvironment.validateNameIsIllegal(parameter.getName().toString()));
    // Parameters use getRequiredTypeAnnotation, with no null branch like the one resolveReturn
    // has.
    param.setTypeAnnotation(naslTypeElementMembers.getRequiredTypeAnnotation(roundEnv, parameter.getType(), libraryName));
    // The description is looked up in the method's comment by the parameter's name.
    param.setDescription(naslEnvironment.getMethodParameterComment(element, parameter.getName().toString()));
    // Required-ness comes from the javac symbol of the parameter declaration; the cast relies on
    // javac trees.
    param.setRequired(naslTypeElementMembers.isNASLRequired(((JCTree.JCVariableDecl) parameter).sym));
    validateParam(param);
    return param;
  }

  /**
   * Empty hook called once per parameter, after all of its fields are set.
   */
  protected void validateParam(Param param) {}

  protected void validateLogicIsLegal(Set<Logic> logics, Logic logic) {
    // Names compare case-sensitively, so logics named "sum" and "Sum" both pass.
    if (IterableUtils.matchesAny(logics, e -> StringUtils.equals(e.getName(), logic.getName()))) {
      throw new IllegalStateException("There is already an logic definition with the same name " + logic.getName() + ".");
    }
    // Methods in the default package are rejected, but only after the duplicate-name check has
    // passed.
    if (elements.getPackageOf(element).isUnnamed()) {
      throw new IllegalStateException("Move this file [" + element.toString() + "] to a named package.");
    }
  }
}
