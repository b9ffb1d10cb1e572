/*
 * Turns Groovy source, given as a string or as a file, into a Class returned as a GozerFilter
 * subtype. Each compile call creates a fresh GroovyClassLoader. Classes compiled in separate calls
 * therefore live in separate loaders, and compiling the same name again yields a new, distinct
 * Class.
 */
package net.belvalio.gozer.groovy;

import groovy.lang.GroovyClassLoader;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import net.belvalio.gozer.DynamicCodeCompiler;
import net.belvalio.gozer.GozerFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link DynamicCodeCompiler} that compiles Groovy code
 *
 * @see DynamicCodeCompiler
 */
public class GroovyCompiler implements DynamicCodeCompiler {

    private static final Logger LOG = LoggerFactory.getLogger(GroovyCompiler.class);

    @Inject
    public GroovyCompiler() {
    }

    /**
     * Compiles Groovy string into {@link Class} of type GozerFilter
     *
     * @param sName Name of class
     * @param sCode Groovy Code
     * @return Returns an instance of Class<? extends GozerFilter>
     */
    @Override
    public Class<? extends GozerFilter> compile(final String sName, final String sCode) {

        final GroovyClassLoader loader = getGroovyClassLoader();
        LOG.warn("Compiling filter: " + sName);
        // sName is passed as the file name Groovy uses for the compiled source; compile errors
        // propagate out of parseClass.
        return loader.parseClass(sCode, sName);
    }

    /**
     * Creates the GroovyClassLoader.
     */
    GroovyClassLoader getGroovyClassLoader() {
        // Package-private so that code in this package can supply a different loader; each call
        // makes a new loader.
        return new GroovyClassLoader();
    }

    /**
     * Compiles Groovy File into Class of type GozerFilter
     *
     * @param file Groovy file to compile
     * @return Class of type GozerFilter
     * @throws IOException
     */
    @Override
    public Class<? extends GozerFilter> compile(final File file) throws IOException {

        final GroovyClassLoader loader = getGroovyClassLoader();
        return  loader.parseClass(file);
    }
}
