package weaver.fw.com.bean;

import java.io.Serializable;

/** The keys that the server hands out for encrypted requests; kept in a file between runs. */
public class EncryptData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String data_encrypt;
    public String key_encrypt;
    public String rsa_publickey;
    public String sm2_publickey;
}
