package com.ironsource.mediationsdk.model;

/*
 * Stand-in for the ironSource mediation SDK's Placement, which the Maven registry does not serve.
 * The app only receives it in listener callbacks and reads nothing from it, so it has no members.
 */
public class Placement {
}
