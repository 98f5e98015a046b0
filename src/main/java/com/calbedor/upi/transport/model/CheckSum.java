package com.calbedor.upi.transport.model;

/** A response whose fields are checked against a checksum: getInput is the text the checksum covers. */
public interface CheckSum {
    String getInput();
}
