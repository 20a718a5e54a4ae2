package com.ironsource.mediationsdk.logger;

/*
 * Stand-in for the ironSource mediation SDK's IronSourceError, which the Maven registry does not
 * serve. The app only receives it in a listener callback and reads nothing from it, so it has no
 * members.
 */
public class IronSourceError {
}
