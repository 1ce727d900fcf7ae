package com.calvovex.batterysave.international;

/**
 * The second widget, with the flower that shows the level; BatteryChangeService.updateView fills
 * both widgets, so it is started the same way as the first.
 */
public class BatterySavewidget2 extends BatterySavewidget1 {
}
