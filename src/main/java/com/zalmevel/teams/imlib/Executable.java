/*
 * A unit of work whose run may throw any exception.
 */
package com.zalmevel.teams.imlib;

public interface Executable {
    void run() throws Exception;
}
