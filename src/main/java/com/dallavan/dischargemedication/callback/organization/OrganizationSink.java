/*
 * Marker interface with no methods, accepted by OrganizationProvider.setSink.
 */
package com.dallavan.dischargemedication.callback.organization;

public interface OrganizationSink {
}
