/*
 * Logging contract with three levels: plain log, error and warning.
 */
package com.telnodex.zyadaggregate;

public interface ZYAGLogger
{
    void log(String content);

    void error(String content);

    void warning(String content);
}
