package net.belvalio.gozer;

import java.io.File;

/**
 * Turns filter source, given as a name and code or as a file, into a filter class.
 */
public interface DynamicCodeCompiler {

  Class<? extends GozerFilter> compile(String name, String sCode) throws Exception;

  Class<? extends GozerFilter> compile(File file) throws Exception;
}
