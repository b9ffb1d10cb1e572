package net.belvalio.gozer.groovy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import java.io.FilenameFilter;

import net.belvalio.gozer.DynamicCodeCompiler;

/**
 * Guice Module for setting up Gozer Groovy Compiler
 *
 * @see com.google.inject.AbstractModule
 * @see net.belvalio.gozer.DynamicCodeCompiler
 */
public class GroovyCompilerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DynamicCodeCompiler.class).to(GroovyCompiler.class).in(Singleton.class);
        // No scope is given, so each injection point gets its own GroovyFileFilter instance.
        bind(FilenameFilter.class).to(GroovyFileFilter.class);
    }
}
