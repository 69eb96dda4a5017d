/*
 * Empty interface with no methods, used only as a type.
 */
package jp.welvovan.karte;

public interface DiseasesLevelBindingModelBuilder { }
