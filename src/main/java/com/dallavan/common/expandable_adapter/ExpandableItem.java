/*
 * Empty base type that ExpandableGroup extends.
 */
package com.dallavan.common.expandable_adapter;

public abstract class ExpandableItem {}
