/*
 * An empty interface; implementing it requires writing no methods.
 */
package jp.welvovan.karte;

public interface DiseasesLevelLastHeaderBindingModelBuilder { }
