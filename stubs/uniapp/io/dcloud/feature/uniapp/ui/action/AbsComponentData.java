package io.dcloud.feature.uniapp.ui.action;

/**
 * Stand-in for the uni-app runtime's description of a component placed on a page.
 */
public class AbsComponentData {
}
