/*
 * Stand-in for the consent SDK's Consent, which no registry serves here.
 */
package com.explorestack.consent;

public class Consent {
}
