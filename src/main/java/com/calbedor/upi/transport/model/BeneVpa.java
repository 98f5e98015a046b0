package com.calbedor.upi.transport.model;

/** The payee of a payment: its VPA and, when known, its name. */
public class BeneVpa {
    private String name;
    private String vpa;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }
}
