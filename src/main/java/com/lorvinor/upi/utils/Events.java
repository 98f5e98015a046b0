package com.lorvinor.upi.utils;

public class Events {
}
