/*
 * Pairs an AdUnit, passed up to AdBase, with a string id.
 */
package io.tormera.sdk

class IdentifiedAd(val id: String, ad: AdUnit) : AdBase(ad)
