package com.mellador.stat.core.data.bean;

/**
 * The data object of the stat server's uuid answer.
 */
public class Uuid {
    public String uuid;
}
