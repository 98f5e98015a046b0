/*
 * Holds a token together with its vpa, notification flag, counter and expiry in days. Through
 * CheckSum it offers getInput, built from only the token, the vpa and the notification.
 */
package com.calbedor.upi.transport.model;

public class TokenResponse implements CheckSum {
    public String token;
    public String vpa;
    public int notification;
    public String counter;
    public int tokenexpirydays;

    public String getCounter() {
        return counter;
    }

    @Override
    public String getInput() {
        return token + vpa + notification;
    }

    public int getNotification() {
        return notification;
    }

    public String getToken() {
        return token;
    }

    public int getTokenexpirydays() {
        return tokenexpirydays;
    }

    public String getVpa() {
        return vpa;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenexpirydays(int tokenexpirydays) {
        this.tokenexpirydays = tokenexpirydays;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }


    @Override
    public String toString() {
        return "TokenResponse{" +
                "token='" + token + '\'' +
                ", vpa='" + vpa + '\'' +
                ", notification=" + notification +
                '}';
    }
}
