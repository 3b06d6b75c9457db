/*
 * Declares no members, so it carries no state or behaviour.
 */
package com.welvaza.handleservice;

public class ServerConnection {
}
