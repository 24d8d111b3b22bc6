/*
 * Single entry point that receives raw OBD frame bytes for processing.
 */
package com.rennovex.obdapi.logic;

/**
 * OBD指令接收分配
 */
public interface OBDAssembler {
    void processData(byte[] datas);
}
