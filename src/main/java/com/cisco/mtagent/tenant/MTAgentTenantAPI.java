package com.cisco.mtagent.tenant;

/**
 * The agent's tenant API; its classes are marked {@link Generated}.
 */
public class MTAgentTenantAPI {

	public @interface Generated {
	}
}
