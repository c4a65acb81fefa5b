package com.galvotix.palabradiaria;

/**
 * Provider of Bible passages. RandomActivity only declares a field of it.
 */
public class Provider {
}
