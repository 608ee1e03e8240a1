/*
 * Package-private class with no members, holding no state or behavior.
 */
package com.nd.analytics.request;

class EmptyHolderG {

}
