/*
 * Declares a lookup that returns a flow's fragment list by its name.
 */
package com.melriro.core.draft;

public interface IFlowFactory {
    IFlowList getFlow(String flowName);
}
