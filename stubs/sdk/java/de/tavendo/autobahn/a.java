/*
 * Stand-in for an unidentified obfuscated class of the Autobahn WebSocket library
 * (de.tavendo.autobahn.a), which no registry serves in this form: only the event type that
 * ForumAttentionFragment receives and logs. Nothing here posts it.
 */
package de.tavendo.autobahn;

public class a {
}
