package jp.welvovan.karte;

/**
 * Empty builder interface with no methods to provide.
 */
public interface UserInfoDiseasesDetailBindingModelBuilder { }
