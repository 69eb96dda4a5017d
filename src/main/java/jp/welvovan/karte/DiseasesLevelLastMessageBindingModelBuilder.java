/*
 * No methods are declared, so any class may implement it.
 */
package jp.welvovan.karte;

public interface DiseasesLevelLastMessageBindingModelBuilder { }
