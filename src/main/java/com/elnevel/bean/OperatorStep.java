package com.elnevel.bean;

/**
 * How far the key must be opened: its application, or also the container with the certificate.
 */
public enum OperatorStep {
    OpenApp, ReadCert
}
