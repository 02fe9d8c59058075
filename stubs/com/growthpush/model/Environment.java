/*
 * Stand-in for Growth Push's environment: which of the service's environments the app registers in.
 */
package com.growthpush.model;

public enum Environment {
    development,
    production
}
