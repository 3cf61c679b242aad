/*
 * Its single constant makes REST the only transport that can be chosen.
 */
package io.zennenex.guardian.client.impl;

/**
 * The transport of a client or admin, chosen by guardian.connection.client.impl.
 */
public enum ClientImpl {
    REST
}
