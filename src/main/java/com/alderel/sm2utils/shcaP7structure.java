package com.alderel.sm2utils;

/**
 * The parts of a digital envelope: the recipient's certificate, the asymmetric algorithm
 * (0 RSA, 1 SM2), the symmetric algorithm, the encrypted symmetric key and the encrypted data.
 */
public class shcaP7structure {
    public int retcode;
    public byte[] cert;
    public int aymAlgoID;
    public int symAlgoID;
    public byte[] symkeyCipher;
    public byte[] cipherText;
}
