package com.altero.pugpig.net.auth;

/**
 * The "type" of an AuthorisationUpdated broadcast from a store.
 */
public enum ChangeType {
    /** A product was bought; the broadcast's "identifier" is its SKU. */
    subscribe,
    /** The user's purchases were checked again. */
    access
}
