package com.netease.lowcode.core.util;

import java.util.List;

/**
 * A filter built from a mutable list of IOFileFilter members; each implementation decides how the
 * members combine.
 */
public interface ConditionalFileFilter {

    /**
     * 将此过滤器添加到条件过滤器列表中。
     *
     * @param ioFileFilter 要添加的文件过滤器
     */
    void addFileFilter(IOFileFilter ioFileFilter);

    /**
     * 返回条件文件过滤器列表。
     *
     * @return 定义为的过滤器列表 {@link IOFileFilter}
     */
    List<IOFileFilter> getFileFilters();

    /**
     * 从条件文件过滤器列表中删除文件过滤器。
     *
     * @param ioFileFilter 要删除的过滤器
     * @return <code>true</code> 如果实际上删除了某些内容，否则 <code>false</code>
     */
    boolean removeFileFilter(IOFileFilter ioFileFilter);

    /**
     * 设置条件文件过滤器列表。
     *
     * @param fileFilters 要使用的过滤器列表
     */
    void setFileFilters(List<IOFileFilter> fileFilters);
}
