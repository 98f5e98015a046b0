/*
 * An empty class with no fields, methods or behaviour.
 */
package com.lorvinor.communicationhub;

public class CommunicationHubUrlKeys {
}
