package jp.welvovan.karte;

/**
 * Empty builder interface; it declares no members for implementers.
 */
public interface SelectDiseasesStatusBindingModelBuilder { }
