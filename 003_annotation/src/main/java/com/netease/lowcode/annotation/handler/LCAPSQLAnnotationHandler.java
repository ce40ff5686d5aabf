package com.netease.lowcode.annotation.handler;

import com.netease.lowcode.annotation.LCAPSQLAnnotation;
import com.netease.lowcode.annotation.context.EntityContext;
import com.netease.lowcode.annotation.exception.LCAPAnnotationSQLHandlerException;
import com.netease.lowcode.annotation.javabean.BuildAssignmentArgs;
import com.netease.lowcode.annotation.javabean.BuildSelectExprArgs;
import com.netease.lowcode.annotation.javabean.BuildWhereConditionArgs;
import com.netease.lowcode.annotation.javabean.IsFilterableArgs;

import java.util.List;
import java.util.Map;

/**
 * 字段扫描器处理类
 *
 * @param <T> 自定义注解
 */
public interface LCAPSQLAnnotationHandler<T extends LCAPSQLAnnotation> extends LCAPAnnotationHandler {

    /**
     * 字段上打的自定义注解
     * 此方法返回布尔值
     * 返回true时，表示处理成功
     * 返回false时，表示处理失败
     */
    Boolean report(List<EntityContext<T>> entityContexts) throws LCAPAnnotationSQLHandlerException;

    /**
     * 获取SQL相关处理方法参数值
     *
     * @param key           参数名称
     * @param entityContext 字段上下文
     * @return 处理后的参数值
     */
    Map<String, Object> listParamValues(String key, EntityContext<T> entityContext);

    /**
     * 构建where条件表达式
     *
     * @param entityContext 字段上下文
     */
    String buildWhereCondition(BuildWhereConditionArgs args, EntityContext<T> entityContext) throws LCAPAnnotationSQLHandlerException;


    /**
     * 构建select表达式
     *
     * @param entityContext 字段上下文
     */
    String buildSelectExpr(BuildSelectExprArgs args, EntityContext<T> entityContext) throws LCAPAnnotationSQLHandlerException;


    /**
     * 判断字段是否可过滤
     *
     * @param entityContext 字段上下文
     */
    boolean isFilterable(IsFilterableArgs args, EntityContext<T> entityContext) throws LCAPAnnotationSQLHandlerException;

    /**
     * 构建赋值表达式
     *
     * @param entityContext 字段上下文
     */
    String buildAssignment(BuildAssignmentArgs args, EntityContext<T> entityContext) throws LCAPAnnotationSQLHandlerException;

}
