/*
 * Fieldless marker type whose instances carry nothing but their type.
 */
package com.lorvinor.olamoneyrest.core.events;

public class BeneficiariesFetchFailure {
}
