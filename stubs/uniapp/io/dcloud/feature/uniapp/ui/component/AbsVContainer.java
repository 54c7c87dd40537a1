package io.dcloud.feature.uniapp.ui.component;

/**
 * Stand-in for the uni-app runtime's container component that holds other components.
 */
public class AbsVContainer {
}
