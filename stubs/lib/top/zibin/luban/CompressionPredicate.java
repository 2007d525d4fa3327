/*
 * Stand-in for Luban (top.zibin.luban), which no registry serves: decides which files are
 * compressed; a path for which it answers false is handed back as it is.
 */
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
