/*
 * Matches only on a case-sensitive name suffix, so A.GROOVY is refused, while a folder named
 * x.groovy passes.
 */
package net.belvalio.gozer.groovy;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts Groovy source files.
 */
public class GroovyFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".groovy");
    }
}
