package com.alderel.JShcaCciStd;

/**
 * Result of making a key pair: return code (0 success), the key's container and its public key (Base64).
 */
public class shcaCciStdGenKeyPairRes {
    public int retcode;
    public String containerID;
    public String pubkey;
}
