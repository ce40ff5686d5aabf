/*
 * Generates proxy error structures for version 3.12 onward. Five JDK exceptions are redirected to
 * predefined System*Error classes. generateProxyStructure returns the mapped system error name
 * when the thrown symbol is one of those exceptions or is already a system error. Any other symbol
 * is passed to the inherited generator. The remaining overrides write the generated class's
 * package, imports, annotations, BaseError superclass, public fields and two constructors.
 * ERROR_TYPE_MAPPING is also read by NaslLogicCollectorV312 to tell the system errors apart.
 */
package com.netease.lowcode.core.collector.v3_12;

import com.netease.codewave.nasl.java.definition.error.SystemArithmeticError;
import com.netease.codewave.nasl.java.definition.error.SystemArrayIndexOutOfBoundsError;
import com.netease.codewave.nasl.java.definition.error.SystemClassCastError;
import com.netease.codewave.nasl.java.definition.error.SystemIllegalArgumentError;
import com.netease.codewave.nasl.java.definition.error.SystemNullPointerError;
import com.netease.lowcode.core.SupportedVersionRange;
import com.netease.lowcode.core.collector.v2_21.NaslProxyStructureGenerator;
import org.apache.commons.lang3.ArrayUtils;
import com.sun.tools.javac.tree.JCTree;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;

@SupportedVersionRange("[3.12, *)")
public class NaslProxyStructureGeneratorV312 extends NaslProxyStructureGenerator {

    /**
     * Keys are JDK exception class names and values are system error class names. The map is an
     * unmodifiable view over a LinkedHashMap, so iteration follows the insertion order below.
     */
    public static final Map<String, String> ERROR_TYPE_MAPPING = Collections.unmodifiableMap(getErrorTypeMapping());

    public NaslProxyStructureGeneratorV312(ProcessingEnvironment processingEnv) {
        super(processingEnv);
    }

    @Override
    public String generateProxyStructure(JCTree.JCIdent throwIdent, String libraryName) {
        // Checked first, so throwing a system error type directly returns its own qualified name
        // unchanged.
        if (ERROR_TYPE_MAPPING.containsValue(throwIdent.sym.toString())) {
            return throwIdent.sym.toString();
        }

        if (ERROR_TYPE_MAPPING.containsKey(throwIdent.sym.toString())) {
            // For example, java.lang.NullPointerException yields SystemNullPointerError's
            // qualified name, and the inherited generation is skipped.
            return ERROR_TYPE_MAPPING.get(throwIdent.sym.toString());
        }

        // Every other throw type gets a library-specific proxy structure from the inherited
        // generator.
        return super.generateProxyStructure(throwIdent, libraryName);
    }

    @Override
    protected String getPackageName(String libraryName) {
        // For example, library "demo" gives
        // com.netease.lowcode.proxy.demo.nasl_proxy_error_structure.
        return MessageFormat.format("com.netease.lowcode.proxy.{0}.nasl_proxy_error_structure", libraryName);
    }

    @Override
    protected String[] getImport() {
        // Adds the imports that the annotations, superclass and field annotation written below
        // refer to.
        return ArrayUtils.addAll(super.getImport(), new String[]{
                "com.fasterxml.jackson.annotation.JsonTypeName",
                "com.netease.codewave.nasl.java.definition.error.BaseError",
                "com.netease.lowcode.core.annotation.Required",
                "com.netease.codewave.nasl.java.definition.common.ExposeHttpStatus",
                "com.netease.codewave.nasl.java.definition.common.HttpStatus"});
    }

    @Override
    protected String[] getAnnotation(JCTree.JCIdent throwIdent, String libraryName) {
        return new String[]{
                "@NaslStructure(typeNamespaceAlias = \"errors\")",
                "@JsonTypeName(\"extensions." + libraryName + ".errors." + throwIdent.getName().toString() + "\")",
                "@ExposeHttpStatus(HttpStatus.INTERNAL_SERVER_ERROR)"
        };
    }

    @Override
    protected String appendExtends() {
        return " extends BaseError";
    }

    @Override
    protected void appendFields(PrintWriter writer, JCTree.JCIdent throwIdent, String libraryName) {
        writer.println("    public String " + ERROR_MSG_FIELD + ";");
        // Marks the type field as required. Its initializer holds the namespaced type name.
        writer.println("    @Required");
        writer.println("    public String " + ERROR_TYPE_FIELD + " = \""
                + "extensions." + libraryName + ".errors." + throwIdent.getName().toString() + "\";");
    }

    @Override
    protected void appendConstructor(PrintWriter writer, JCTree.JCIdent throwIdent) {
        writer.println("    public " + throwIdent.getName().toString() + "() {");
        // The constructors assign this.errorType literally, so ERROR_TYPE_FIELD has to name that
        // field for the generated source to compile. The typeName() result overwrites the
        // initializer.
        writer.println("        this.errorType = typeName();");
        writer.println("    }");
        writer.println();
        writer.println("    public " + throwIdent.getName().toString() + "("
                + "String " + ERROR_MSG_FIELD + ") {");
        // The message is handed to the BaseError constructor.
        writer.println("        super(" + ERROR_MSG_FIELD + ");");
        writer.println("        this.errorType = typeName();");
        writer.println("    }");
    }

    @Override
    protected void appendGetterAndSetters(PrintWriter writer) {
        // ignore
    }

    /**
     * Builds a new map on each call. The constant above wraps a single result.
     */
    protected static Map<String, String> getErrorTypeMapping() {
        Map<String, String> errorTypeMapping = new LinkedHashMap<>();
        errorTypeMapping.put(ArithmeticException.class.getName(), SystemArithmeticError.class.getName());
        errorTypeMapping.put(ArrayIndexOutOfBoundsException.class.getName(), SystemArrayIndexOutOfBoundsError.class.getName());
        errorTypeMapping.put(IllegalArgumentException.class.getName(), SystemIllegalArgumentError.class.getName());
        errorTypeMapping.put(NullPointerException.class.getName(), SystemNullPointerError.class.getName());
        errorTypeMapping.put(ClassCastException.class.getName(), SystemClassCastError.class.getName());

        return errorTypeMapping;
    }

}
