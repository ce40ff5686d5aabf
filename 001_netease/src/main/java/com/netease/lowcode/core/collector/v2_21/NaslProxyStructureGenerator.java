/*
 * During annotation processing, writes Java source for a small structure class that stands in for
 * a thrown exception type. generateProxyStructure builds a qualified name from a fixed package
 * plus the exception's simple name. Through a static cache, each name's file is created at most
 * once for all generator instances. flushClassDecl emits the class text in this order: package,
 * imports, annotations, class header, the errorMsg and errorType String fields, a no-arg and a
 * two-arg constructor, then getters and setters. Package, imports, annotations and superclass each
 * come from a protected hook, so a subclass can change them without rewriting the emitter.
 */
package com.netease.lowcode.core.collector.v2_21;

import com.netease.lowcode.core.SupportedVersionRange;
import org.apache.commons.lang3.StringUtils;
import com.sun.tools.javac.tree.JCTree;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

@SupportedVersionRange("[2.21, 3.12)")
public class NaslProxyStructureGenerator {

    /**
     * Public so that other code can refer to the generated field names without repeating the
     * strings.
     */
    public static final String ERROR_MSG_FIELD = "errorMsg";

    public static final String ERROR_TYPE_FIELD = "errorType";

    protected static final String THIS = "this.";

    protected static final String BRACE = "}";

    /**
     * Static, keyed by qualified class name. A Filer refuses to create the same file twice in one
     * run, so later throws of the same exception reuse the first result.
     */
    protected static final Map<String, String> STRUCTURE_CACHE = new LinkedHashMap<>();

    protected final Filer filer;

    protected final Messager messager;

    public NaslProxyStructureGenerator(ProcessingEnvironment processingEnv) {
        this.filer = processingEnv.getFiler();
        this.messager = processingEnv.getMessager();
    }

    public String generateProxyStructure(JCTree.JCIdent throwIdent, String libraryName) {
        // The key and the cached value are both the qualified name. On any exception an ERROR
        // diagnostic is printed, and the empty string is the value cached and returned for that
        // name.
        return STRUCTURE_CACHE.computeIfAbsent(getFileName(throwIdent, libraryName), k -> {
            try {
                JavaFileObject sourceFile = filer.createSourceFile(getFileName(throwIdent, libraryName));
                messager.printMessage(Diagnostic.Kind.NOTE,
                        "Creating " + throwIdent + " proxy structure " + sourceFile.toUri());
                // flushClassDecl closes this writer when it finishes, which completes the file.
                flushClassDecl(throwIdent, sourceFile.openWriter(), libraryName);
                return getFileName(throwIdent, libraryName);
            } catch (Exception e) {
                messager.printMessage(Diagnostic.Kind.ERROR, "Create " + throwIdent + " proxy structure failed.");
            }
            return "";
        });
    }

    protected String getFileName(JCTree.JCIdent throwIdent, String libraryName) {
        // Only the simple identifier name is used. Two exceptions with the same simple name but
        // different packages therefore share one file name and one cache entry.
        return StringUtils.joinWith(".", getPackageName(libraryName), throwIdent.getName().toString());
    }

    protected void flushClassDecl(JCTree.JCIdent throwIdent, Writer w, String libraryName) {
        // Closing the PrintWriter also closes the Writer it wraps.
        try (PrintWriter writer = new PrintWriter(w)) {
            writer.println("package " + getPackageName(libraryName) + ";");
            writer.println();
            appendImport(writer);
            writer.println();
            appendAnnotation(writer, throwIdent, libraryName);
            // The hook's text is placed right after the class name. An override must therefore
            // include its own leading " extends ".
            writer.println("public class " + throwIdent.getName().toString() + appendExtends() + " {");
            appendFields(writer, throwIdent, libraryName);
            writer.println();
            appendConstructor(writer, throwIdent);
            appendGetterAndSetters(writer);
            writer.println(BRACE);
            writer.flush();
        }
    }

    protected String getPackageName(String libraryName) {
        // libraryName is not used here, so the proxies of every library share one package.
        return "com.netease.lowcode.proxy.nasl_proxy_error_structure";
    }

    protected void appendImport(PrintWriter writer) {
        for (String anImport : getImport()) {
            writer.println("import " + anImport + ";");
        }
    }

    protected String[] getImport() {
        // Must stay in step with getAnnotation, because the generated @NaslStructure only compiles
        // with this import.
        return new String[] { "com.netease.lowcode.core.annotation.NaslStructure", };
    }

    protected void appendAnnotation(PrintWriter writer, JCTree.JCIdent throwIdent, String libraryName) {
        for (String annotation : getAnnotation(throwIdent, libraryName)) {
            writer.println(annotation);
        }
    }

    protected String[] getAnnotation(JCTree.JCIdent throwIdent, String libraryName) {
        return new String[] { "@NaslStructure", };
    }

    protected String appendExtends() {
        return "";
    }

    protected void appendFields(PrintWriter writer, JCTree.JCIdent throwIdent, String libraryName) {
        // Both fields are public Strings with no initial value, so the no-arg constructor leaves
        // them null.
        writer.println("    public String " + ERROR_MSG_FIELD + ";");
        writer.println("    public String " + ERROR_TYPE_FIELD + ";");
    }

    protected void appendConstructor(PrintWriter writer, JCTree.JCIdent throwIdent) {
        // 无参构造
        writer.println("    public " + throwIdent.getName().toString() + "() {");
        writer.println("    " + BRACE);
        // 全参构造
        writer.println();
        // The parameter order is message first, then type. This matches the arguments
        // NaslUnionEnhance passes: e.getMessage() and then e.getClass().getName().
        writer.println("    public " + throwIdent.getName().toString() + "(String " + ERROR_MSG_FIELD + ", String "
                + ERROR_TYPE_FIELD + ") {");
        writer.println("        this." + ERROR_MSG_FIELD + " = " + ERROR_MSG_FIELD + ";");
        writer.println("        this." + ERROR_TYPE_FIELD + " = " + ERROR_TYPE_FIELD + ";");
        writer.println("    " + BRACE);
    }

    protected void appendGetterAndSetters(PrintWriter writer) {
        appendGetterAndSetter(writer, ERROR_MSG_FIELD);
        appendGetterAndSetter(writer, ERROR_TYPE_FIELD);
    }

    /**
     * capitalize turns errorMsg into getErrorMsg and setErrorMsg, following the bean naming
     * pattern.
     */
    protected void appendGetterAndSetter(PrintWriter writer, String fieldName) {
        writer.println();
        writer.println("    public String get" + StringUtils.capitalize(fieldName) + "() {");
        writer.println("        return " + fieldName + ";");
        writer.println("    " + BRACE);
        writer.println();
        writer.println("    public void set" + StringUtils.capitalize(fieldName) + "(String " + fieldName + ") {");
        writer.println("        this." + fieldName + " = " + fieldName + ";");
        writer.println("    " + BRACE);
    }
}
