package com.evdazo.android.common.util.rfid.config;

/**
 * Names the tag operations, each with a string code. Every code equals the constant's name except
 * BLOCK_PERMALOCK, whose code is BLOCKPERMALOCK with no underscore.
 */
public enum AccessOperation {
    START("START"),
    STOP("STOP"),
    READ("READ"),
    WRITE("WRITE"),
    LOCK("LOCK"),
    KILL("KILL"),
    ACCESS("ACCESS"),
    BLOCK_WRITE("BLOCK_WRITE"),
    BLOCK_ERASE("BLOCK_ERASE"),
    BLOCK_PERMALOCK("BLOCKPERMALOCK"),
    CONNECT("CONNECT"),
    DISCONNECT("DISCONNECT"),
    LOCATE("LOCATE"),
    CONFIGURE_REGULATORY_REGION("CONFIGURE_REGULATORY_REGION");

    public String getMclCode() {
        return mclCode;
    }

    AccessOperation(String mclCode) {
        this.mclCode = mclCode;
    }

    private String mclCode;

    /**
     * True for exactly eight operations, READ through BLOCK_PERMALOCK. START, STOP, CONNECT,
     * DISCONNECT, LOCATE and CONFIGURE_REGULATORY_REGION all return false.
     */
    public boolean isSynchronous() {
        return (this == READ || this == WRITE || this == LOCK || this == KILL || this == ACCESS || this == BLOCK_WRITE || this == BLOCK_ERASE || this == BLOCK_PERMALOCK);
    }

}
