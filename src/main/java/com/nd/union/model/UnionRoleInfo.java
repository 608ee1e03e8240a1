package com.nd.union.model;

/**
 * A game role as reported to the platform (BaseSDK.platformPostRoleInfo). No member is read in
 * this tree.
 */
public class UnionRoleInfo {
}
