package com.lorvinor.customer.share.models;

/**
 * The part of a shared ride's track response that tells of a cancellation by the driver. Nothing
 * reads its content yet.
 */
public class ShareDriverCancellation {
}
