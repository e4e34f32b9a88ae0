package com.solvono.javapos.config;

/**
 * Constants shared by the configuration program's classes.
 */
public interface MtlgConfigConst
{
}
