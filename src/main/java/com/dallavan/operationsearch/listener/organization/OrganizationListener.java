package com.dallavan.operationsearch.listener.organization;

/**
 * 机构信息监听器
 */
public interface OrganizationListener {
}
