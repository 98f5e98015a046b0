package com.lorvinor.customer.app;

/**
 * Marks a retry screen that, once its booking is confirmed, starts the background location
 * updates the track answer's "bg" config asks for (LocationTaskService.schedule).
 */
public interface BackgroundLocationConfig {
}
