/*
 * Base for the common actions; it holds the type that each subclass reports through getType.
 */
package com.telnodex.zyagcommonapi;

abstract class ZYAGCommonApiCommonAction implements ZYAGCommonApiAction {
    ZYAGCommonApiActionType _type;

    @Override
    public ZYAGCommonApiActionType getType() {
        return _type;
    }
}
