package com.nd.union.model;

/**
 * Action-type names common to every channel; ChannelActionType adds the channel's own. No name
 * of it is referenced in this tree (the code matches literals).
 */
public interface UnionActionType {
}
