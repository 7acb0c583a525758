/*
 * Wraps a java.nio.file.Path built from string segments that must start at "/". Each operation
 * normalizes, dropping "." and ".." and turning backslashes into "/". Each derived path comes back
 * through Paths.get as a new DefaultPath, so it meets the same leading-slash check.
 */
package com.huawei.baize.servicecenter.base.registry;

import com.huawei.baize.base.common.Conditions;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * 配置中心的节点类
 */
class DefaultPath implements Path {
    private static final String SEPARATOR = "/";

    private final java.nio.file.Path systemPath;

    /**
     * <p>构造函数</p>
     *
     * @param first  字符路径的第一个部分
     * @param more   字符路径的其他部分
     */
    DefaultPath(@Nonnull String first, String... more) {
        // Only absolute paths are accepted: "a" fails this check, while "/a" passes.
        Conditions.requireArgument(StringUtils.startsWith(first, SEPARATOR));
        systemPath = java.nio.file.Paths.get(first, more);
    }

    @Override
    public String toNormalizedString() {
        String normPath = normalize(systemPath);
        // The check is repeated because normalization can change the string the constructor
        // checked.
        Conditions.requireArgument(StringUtils.startsWith(normPath, SEPARATOR));
        return normPath;
    }

    private static String normalize(java.nio.file.Path path) {
        String normPath = path.normalize().toString();
        // On Windows the nio path prints with backslashes; this makes "\a\b" read "/a/b" on every
        // platform.
        return normPath.replace('\\', '/');
    }

    @Override
    public boolean isRoot() {
        String normPath = normalize(systemPath);
        // Compares the normalized form, so "/a/.." also counts as the root.
        return StringUtils.equals(SEPARATOR, normPath);
    }

    @Override
    public boolean isParent(@Nonnull String path) {
        // Compares this path as built, not normalized, with the parent of the argument: "/a" is
        // the parent of "/a/b".
        return systemPath.equals(java.nio.file.Paths.get(path).getParent());
    }

    @Override
    public boolean isParent(@Nonnull Path path) {
        // The Path argument is normalized to a string first.
        return isParent(path.toNormalizedString());
    }

    @Override
    public Path resolve(@Nonnull Path other) {
        // The other path is always absolute, so it is resolved without its leading "/" to land
        // below this node: "/a" and "/b/c" give "/a/b/c".
        return Paths.get(normalize(systemPath.resolve(StringUtils.removeStart(other.toNormalizedString(), SEPARATOR))));
    }

    @Override
    public Path resolve(@Nonnull String other) {
        // nio resolve appends a relative segment ("/a" with "b" gives "/a/b") but returns an
        // absolute argument unchanged ("/a" with "/c" gives "/c").
        return Paths.get(normalize(systemPath.resolve(other)));
    }

    @Override
    public boolean startsWith(@Nonnull Path other) {
        // nio matches whole name elements, not characters, so "/ab" does not start with "/a".
        return systemPath.startsWith(other.toNormalizedString());
    }

    @Override
    public boolean startsWith(@Nonnull String other) {
        return systemPath.startsWith(other);
    }

    @Override
    public Path getParent() {
        java.nio.file.Path parentPath = systemPath.getParent();
        // Only a path with no parent, such as "/", reaches this null return.
        if (parentPath == null) {
            return null;
        }
        return Paths.get(normalize(parentPath));
    }
}
