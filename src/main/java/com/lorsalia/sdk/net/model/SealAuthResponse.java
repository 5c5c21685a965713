/*
 * Carries the answer to getSealUseAuth. Gson fills these fields by name from the result part of
 * the server's JSON, and the classes offer only getters, so parsing is the only way they get
 * values.
 */
package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * The seal server's answer to a seal-use authorisation: the authorisation and the seal.
 */
public class SealAuthResponse implements Serializable {
    private Auth auth;
    private Seal seal;

    public Auth getAuth() {
        return auth;
    }

    public Seal getSeal() {
        return seal;
    }

    /**
     * Fields missing from the JSON keep their defaults: null for strings, 0 for counts and false
     * for the monitoring flag.
     */
    public static class Auth implements Serializable {
        private String id;
        private int count;
        private int leftCount;
        private boolean monitorSealUse;
        private String sealAppendId;

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        public int getLeftCount() {
            return leftCount;
        }

        public boolean isMonitorSealUse() {
            return monitorSealUse;
        }

        public String getSealAppendId() {
            return sealAppendId;
        }
    }

    /**
     * Read from the JSON object named seal, next to auth.
     */
    public static class Seal implements Serializable {
        private String bluetooth;
        private int junctionSealOnceTime;

        public String getBluetooth() {
            return bluetooth;
        }

        /**
         * Seconds that one cross-seal (seal across pages) takes.
         */
        public int getJunctionSealOnceTime() {
            return junctionSealOnceTime;
        }
    }
}
