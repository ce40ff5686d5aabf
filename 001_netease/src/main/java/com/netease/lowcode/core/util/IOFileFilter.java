package com.netease.lowcode.core.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Adds a parent-directory-plus-name overload next to the single-File check from FileFilter.
 */
public interface IOFileFilter extends FileFilter {

    /**
     * 根据此对象的抽象路径名检查是否应包含或排除文件或目录。
     *
     * @param file 要检查的文件 (File)
     * @return <code>true</code> 如果文件符合过滤条件，否则 <code>false</code>
     */
    @Override
    boolean accept(File file);

    /**
     * 根据此过滤器的父目录路径名和文件名检查是否应包含或排除文件或目录。
     *
     * @param dir  父目录 (文件)
     * @param name 文件名
     * @return <code>true</code> 如果文件符合过滤条件，否则 <code>false</code>
     */
    boolean accept(File dir, String name);
}
