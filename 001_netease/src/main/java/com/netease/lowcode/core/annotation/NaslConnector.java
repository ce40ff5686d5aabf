/*
 * Source-level type annotation declaring a logic connector of a given kind, with an optional
 * preview image and collector class. It also nests four method-targeted markers, for a connection
 * tester, an external event trigger, a complex-parameter creator and connector logic. A fifth
 * nested marker is type-targeted and flags a refreshable connector.
 */
package com.netease.lowcode.core.annotation;

import com.netease.lowcode.core.NaslCollector;
import com.netease.lowcode.core.SupportedVersionRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>定义逻辑连接器
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
@SupportedVersionRange("[3.1, *)")
public @interface NaslConnector {

    /**
     * Annotation members cannot be null, so the NaslCollector interface type itself serves as the
     * default.
     */
    Class<? extends NaslCollector> collector() default NaslCollector.class;


    /** @return 连接器种类，例如：kafka、mysql */
    String connectorKind();

    /**
     * An empty string is used when no preview image is given.
     */
    String previewImage() default "";

    /**
     * 测试连接
     *
     * <pre>
     *
     *     {@code @Tester}
     *     Response test(Request data)
     *
     * </pre>
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.METHOD)
    @interface Tester {}

    /**
     * 触发注册外部的事件
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.METHOD)
    @interface Trigger {}

    /**
     * 适用于构造复杂的参数（列表）
     *
     * <pre>
     *
     *     {@code @Creator}
     *     Param createParam(TypeExp type)
     *
     * </pre>
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.METHOD)
    @interface Creator {}

    /**
     * 连接器下的逻辑
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.METHOD)
    @interface Logic {
        NaslLogic value() default @NaslLogic;
    }

    /**
     * 标记可刷新的连接器
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.SOURCE)
    @interface Refreshed {
    }

}
