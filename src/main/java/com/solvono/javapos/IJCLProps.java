package com.solvono.javapos;

/**
 * Marks a service that takes its settings from a JCL (jpos.xml) entry.
 */
public interface IJCLProps
{
}
