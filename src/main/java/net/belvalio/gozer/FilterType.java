/*
 * Phase constants; TestGateway.groovyFilter prints one by name into Groovy source.
 */
package net.belvalio.gozer;

/**
 * The phases a filter can run in.
 */
public enum FilterType {
    PRE, ROUTE, POST, ERROR
}
